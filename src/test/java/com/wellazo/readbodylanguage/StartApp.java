/*
 * Launches the app's launcher activity under Robolectric the way the system would, then waits for
 * its images. launch finds this package's MAIN/LAUNCHER activity through the PackageManager, sets
 * it up and idles the main looper until every shown ImageView has a drawable; DashboardTest reuses
 * it. The start test walks the view tree with collect, prints each shown non-empty text and
 * renders the decor view into a PNG.
 */
package com.wellazo.readbodylanguage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, under Robolectric: the activity that the manifest marks
 * MAIN/LAUNCHER. Prints what its screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        // The decor view is the window's root, so walking from it covers the action bar title as
        // well as the content.
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getTitle());
        List<View> views = new ArrayList<>();
        collect(decor, views);
        for (View view : views) {
            // isShown requires the view and all of its ancestors to be visible and attached to a
            // window.
            if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
                System.out.println("  shows: " + ((TextView) view).getText());
            }
        }
        // The bitmap takes its size from the decor view, which setup has laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException when target is missing. try-with-resources closes the file even if
        // compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Starts the launcher activity and waits until Glide has loaded every image on its screen.
     */
    static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match, so a manifest with no launcher activity throws
        // IndexOutOfBoundsException here.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo;
        // The explicit component makes the intent match what a launcher sends.
        intent.setClassName(info.packageName, info.name);
        // The class is loaded by name, so the test names no activity itself.
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                .setup().get();
        // At most 100 tries of 50 ms, about 5 s in all. Glide posts its results to the main
        // looper, so each idle delivers what has finished. After the last try, the activity is
        // returned whether or not all images have loaded.
        for (int tries = 0; tries < 100 && !imagesLoaded(activity.getWindow().getDecorView()); tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static boolean imagesLoaded(View decor) {
        List<View> views = new ArrayList<>();
        collect(decor, views);
        for (View view : views) {
            // Only shown image views count, and one without a drawable means its load is still
            // pending.
            if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static void collect(View view, List<View> views) {
        // Depth-first pre-order: each group comes before its children.
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
