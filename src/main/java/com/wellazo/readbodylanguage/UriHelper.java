/*
 * Sorts link URIs by scheme and turns them into the forms that intents and on-screen text need.
 * Every method is static and reads only its argument.
 */
package com.wellazo.readbodylanguage;

import android.net.Uri;

public final class UriHelper {

    private UriHelper() {
    }

    /**
     * Internal URIs name one of the app's own screens.
     */
    public static boolean isInternalUri(Uri uri) {
        // The comparison is exact and case-sensitive, so "ANDROMO" is not treated as internal.
        return "andromo".equals(uri.getScheme());
    }

    public static boolean isWebUri(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    public static Uri toDialUri(Uri uri) {
        // Only the scheme-specific part is kept, so "sms:555123" gives "tel:555123".
        return Uri.parse("tel:" + uri.getSchemeSpecificPart());
    }

    public static String getDisplayText(Uri uri) {
        // Decodes percent escapes; for example, "%20" becomes a space.
        return Uri.decode(uri.toString());
    }

    /**
     * Drops the web scheme and a trailing slash, e.g. "https://example.com/" gives "example.com".
     */
    public static String formatForDisplay(String text) {
        String display = text.replaceFirst("^(?i)https?://", "");
        return display.endsWith("/") ? display.substring(0, display.length() - 1) : display;
    }
}
