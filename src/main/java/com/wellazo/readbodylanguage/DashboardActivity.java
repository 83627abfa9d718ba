/*
 * Base screen for the dashboard. On creation, a root screen hides the Up arrow. Any other screen
 * looks up its own position in the class-name array from getActivityClasses. Both kinds then
 * attach a content ad when the subclass asks for one and notify AdManager that a screen was
 * created. The options menu combines the inflated dashboard menu with a share action. Item
 * selection tries share first, then OptionsMenuHandler, then the framework. Subclasses decide root
 * status and ad presence through the two abstract methods.
 */
package com.wellazo.readbodylanguage;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

public abstract class DashboardActivity extends AndromoRecyclerActivity {
    private ImageView headerImage;
    int activityIndex = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A root screen gets no Up arrow, and the index search below is skipped for it, so
        // activityIndex stays at -1.
        if (isRootScreen()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        } else if (this.activityIndex == -1) {
            // find this activity's position in the configured activity list
            String[] classes = getActivityClasses();
            String currentClass = getClass().getName();
            // Array entries are names relative to the package, so each is prefixed with the
            // package name and a dot before it is compared with the runtime class name. For
            // example, entry "Foo" in package com.x matches class com.x.Foo. If nothing matches,
            // the index stays -1.
            String fullName = getPackageName() + ".";
            int index = -1;
            for (int i = 0; i < classes.length; i++) {
                if (currentClass.equals(fullName + classes[i])) {
                    index = i;
                    break;
                }
            }

            this.activityIndex = index;
        }

        if (hasContentAd()) {
            AdManager.attachContentAd(this, findViewById(R.id.contentAdLayout));
        }

        AdManager.onScreenCreated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }
        // The share item is added after inflation under R.id.share, the id that
        // onOptionsItemSelected checks before anything else.
        MenuItem menuShare = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (menuShare != null) {
            menuShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuShare.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (headerImage != null) {
            headerImage.setImageDrawable(null);
            headerImage.setBackgroundDrawable(null);
            headerImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.share) {
            startActivity(IntentUtils.createShareIntent(this));
            return true;
        } else if (OptionsMenuHandler.handleItem(this, menuItem)) {
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected abstract boolean isRootScreen();
    protected abstract boolean hasContentAd();
}
