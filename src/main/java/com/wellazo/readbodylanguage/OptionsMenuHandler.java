/*
 * Static menu handling that every screen shares, plus a lookup of a screen's position among the
 * classes it configures.
 */
package com.wellazo.readbodylanguage;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Handles the options items that every screen shares.
 */
public final class OptionsMenuHandler {

    private OptionsMenuHandler() {
    }

    public static boolean handleItem(Activity activity, MenuItem menuItem) {
        // Up finishes the screen instead of navigating to a parent, which returns the user to
        // whatever screen started this one.
        if (menuItem.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        // Returning false lets AndromoActivity pass the item on to the superclass.
        return false;
    }

    /**
     * The index of the activity's class in its configured list, or -1 when it is not listed.
     */
    public static int findActivityIndex(AndromoActivity activity) {
        String[] classes = activity.getActivityClasses();
        String currentClass = activity.getClass().getName();
        for (int i = 0; i < classes.length; i++) {
            // Full names are compared, so a class from another package never matches. When a name
            // is listed twice, the first match wins.
            if (currentClass.equals(activity.getPackageName() + "." + classes[i])) {
                return i;
            }
        }
        return -1;
    }
}
