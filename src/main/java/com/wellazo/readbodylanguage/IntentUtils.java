/*
 * Builds and starts the intents that screens use to leave the current view: a share chooser, a
 * plain view of a URL, another screen of this app named by an internal URI, and an SMS compose
 * intent. No state is kept. openInternalUri checks that its target resolves before starting it,
 * while openUrl leaves any failure to the caller.
 */
package com.wellazo.readbodylanguage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtils {

    /**
     * The extra through which a screen is told which of its pages to show.
     */
    public static final String NAVIGATION_PAGE = "com.wellazo.readbodylanguage.NAVIGATION_PAGE";

    private IntentUtils() {
    }

    public static Intent createShareIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // share_text is a format string whose first placeholder is filled with the package name;
        // the dashboard test looks for the package in EXTRA_TEXT.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, activity.getPackageName()));
        // The chooser lets the user pick an app every time and is titled with the share menu
        // label.
        return Intent.createChooser(intent, activity.getString(R.string.options_menu_share));
    }

    /**
     * Opens the URL in another app. ActivityNotFoundException reaches the caller.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts the screen that an internal URI names, e.g. andromo://Html111730/page.html, with the
     * path as its page. Returns false when the app has no such screen.
     */
    public static boolean openInternalUri(Activity activity, Uri uri) {
        // setClassName does not check that the class exists, so an unknown host only shows up as a
        // null from resolveActivity.
        Intent intent = new Intent().setClassName(activity, activity.getPackageName() + "." + uri.getHost());
        // Checking first turns a missing screen into a false return instead of an
        // ActivityNotFoundException from startActivity.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        // The path keeps its leading slash, e.g. "/page2.html", and is null when the URI has no
        // path.
        intent.putExtra(NAVIGATION_PAGE, uri.getPath());
        activity.startActivity(intent);
        return true;
    }

    /**
     * The intent that writes a message to the sms or smsto URI.
     */
    public static Intent createMessageIntent(Uri uri, String scheme) {
        return new Intent(Intent.ACTION_SENDTO, uri);
    }
}
