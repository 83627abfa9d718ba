/*
 * Hooks for adjusting link URIs before intents are built. Both methods return the URI they
 * receive, so callers see no change.
 */
package com.wellazo.readbodylanguage;

import android.net.Uri;

public final class UriIntentUtils {

    private UriIntentUtils() {
    }

    /**
     * The URI that the intent for a link needs. What the flags mean is not known here, so the URI
     * is handed back as it is.
     */
    public static Uri applyFlags(Uri uri, int flags) {
        return uri;
    }

    /**
     * The URI that another app is given for a link that leaves the app.
     */
    public static Uri toExternalUri(Uri uri) {
        return uri;
    }
}
