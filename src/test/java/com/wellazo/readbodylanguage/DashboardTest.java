/*
 * Robolectric tests of the launcher's dashboard. Each test starts the app through StartApp.launch,
 * which resolves the MAIN/LAUNCHER activity from the manifest and waits until Glide has set every
 * shown image. The tests then read the grid, the options menu and the ad layout. Native graphics
 * mode makes the bitmaps real, so their config can be checked. The tests depend on the packaged
 * resources: one dashboard entry, Html111730, and a span_count of 3.
 */
package com.wellazo.readbodylanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    private RootDashboardActivity dashboard;

    /**
     * Starts the dashboard as the launcher does, and waits for its icons, so that no load of
     * Glide's, which outlives the test, is left half done.
     */
    private RecyclerView recycler() throws Exception {
        // The cast checks that the manifest's launcher activity is RootDashboardActivity. The
        // field is kept so tests can reach the activity after this call.
        dashboard = (RootDashboardActivity) StartApp.launch();
        return dashboard.findViewById(R.id.recyclerView);
    }

    @Test
    public void startsOnTheDashboardWithItsEntriesAndAd() throws Exception {
        RecyclerView recycler = recycler();
        assertEquals("Read Body Language", dashboard.getTitle().toString());
        // Zero in the masked bits means the up arrow is off.
        assertEquals(0, dashboard.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // One row, because activity_000_classes configures a single screen.
        assertEquals(1, recycler.getChildCount());
        assertEquals("Body Language Guide", ((TextView) recycler.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The icon is loaded by Glide, which GlideConfiguration sets to ARGB_8888 (Glide's own
        // default would decode this opaque JPEG as RGB_565).
        ImageView icon = recycler.getChildAt(0).findViewById(R.id.icon);
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) icon.getDrawable().getCurrent()).getBitmap().getConfig());
        // The dashboard answers true to hasContentAd, and its ad layout must hold exactly one
        // view, the AdManager placeholder with the text "Ad".
        LinearLayout ad = dashboard.findViewById(R.id.contentAdLayout);
        assertEquals(1, ad.getChildCount());
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void tappingAnEntryOpensItsScreen() throws Exception {
        recycler().getChildAt(0).performClick();
        // Robolectric records started activities instead of running them, so the click's intent is
        // read back from the shadow.
        assertEquals(Html111730.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareStartsTheShareChooser() throws Exception {
        recycler();
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        shadowOf(dashboard).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Finding the package name shows that the format argument reached share_text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.wellazo.readbodylanguage"));
    }

    @Test
    public void gridKeepsTheRequestedColumnsOnANormalScreen() throws Exception {
        // On a default, normal-size screen the requested span_count is used unchanged.
        assertEquals(3, ((GridLayoutManager) recycler().getLayoutManager()).getSpanCount());
    }

    /**
     * 1700 px wide with a 400 px target column (1200 px reference / 3): 4 columns, applied once
     * the grid, attached at width 0, has been laid out.
     */
    @Test
    @Config(qualifiers = "w850dp-h600dp-large-land-xhdpi")
    public void gridPicksTheColumnsNearestTheReferenceOnALargeScreen() throws Exception {
        RecyclerView recycler = recycler();
        // 850 dp at xhdpi (2 px per dp) gives 1700 px.
        assertEquals(1700, recycler.getWidth());
        // 1700 / 400 = 4.25, and the nearest whole count is 4.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Attached again, the grid computes from the requested 3 columns, not from the applied 4.
        ViewGroup parent = (ViewGroup) recycler.getParent();
        // Removing and adding the view detaches and reattaches it, which runs the grid's attach
        // handling again.
        parent.removeView(recycler);
        parent.addView(recycler);
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    }

    @Test
    public void recyclerDropsItsAdapterWhenDetached() throws Exception {
        RecyclerView recycler = recycler();
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        // The test expects removal from the parent to clear the adapter.
        assertNull(recycler.getAdapter());
    }
}
