// Stand-in for the ad service, which this app does not hold: it shows one plain placeholder that
// says it is an ad, and loads nothing.
package com.wellazo.readbodylanguage;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdManager {

    private AdManager() {
    }

    public static void attachContentAd(Activity activity, LinearLayout layout) {
        loadContentAd(activity, layout, AdPlacement.Slot.DEFAULT);
    }

    /**
     * Replaces what the layout shows with the placeholder.
     */
    public static void loadContentAd(Activity activity, LinearLayout layout, AdPlacement.Slot slot) {
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        layout.removeAllViews();
        layout.addView(placeholder, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    public static void onScreenCreated() {
    }
}
