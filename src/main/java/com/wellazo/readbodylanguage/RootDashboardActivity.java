/*
 * The app's start screen. It takes its list of screens from the activity_000_classes array
 * resource and its title from dashboard_activity_title, and answers true to both isRootScreen and
 * hasContentAd.
 */
package com.wellazo.readbodylanguage;

/**
 * The root dashboard, where the app starts: lists the screens of R.array.activity_000_classes.
 */
public class RootDashboardActivity extends DashboardActivity {

    /**
     * The helper is static and stateless, so all instances share one.
     */
    private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.dashboard_activity_title);
    }

    @Override
    protected boolean isNavigationEnabled() {
        // True only when the navigation_type resource equals "none"; with the app's resources, the
        // dashboard test expects no up arrow.
        return activityHelper.hasNavigationType(this, "none");
    }

    @Override
    protected boolean isRootScreen() {
        return true;
    }

    @Override
    protected boolean hasContentAd() {
        return true;
    }
}
