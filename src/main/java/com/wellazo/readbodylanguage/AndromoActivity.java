/*
 * Base for the app's screens. onCreate runs a fixed order: setContentLayout builds the view first,
 * then the title from getActivityTitle is applied, then the up arrow follows isNavigationEnabled,
 * so subclasses must be able to answer all three during creation. Options items go to
 * OptionsMenuHandler first, and only the items it declines reach the default handling.
 */
package com.wellazo.readbodylanguage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the layout, the title and the up arrow, and passes options items to
 * OptionsMenuHandler.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Answers questions about the app's configured navigation.
     */
    public static class NavigationHelper {
        public boolean hasNavigationType(Activity activity, String navigationType) {
            // The resource string is the argument of equals, so a null navigationType throws
            // NullPointerException rather than giving false.
            return navigationType.equals(activity.getString(R.string.navigation_type));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar gives null when the theme has no action bar, so the up arrow is set
        // only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isNavigationEnabled());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Short-circuit: the superclass sees the item only when handleItem returns false, which
        // happens for every id but android.R.id.home.
        return OptionsMenuHandler.handleItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    public void showContentAd() {
    }

    protected void setActivityTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * The configured screens, as class names relative to the app package.
     */
    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected abstract boolean isNavigationEnabled();

    /**
     * Called first in onCreate, before the title and up arrow are set, so it must set the content
     * view.
     */
    protected abstract void setContentLayout();
}
