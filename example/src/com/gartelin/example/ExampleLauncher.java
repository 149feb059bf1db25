/*
 * Lets a plain main method stand in for a device: JUnit runs the single test, which builds
 * ExampleActivity under Robolectric and pumps the main looper until both ads show or 20 seconds
 * pass. It then prints the image size and the ad text, clicks the text ad, and builds the
 * resulting WebViewActivity to print the URL it loaded. The process exits 0 when the test passes
 * and 1 otherwise, after printing each failure's trace.
 */
package com.gartelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelin.ad.Activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Robolectric plays the device: builds ExampleActivity, runs its main looper and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExampleLauncher {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(ExampleLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // Robolectric's window manager never reports the app as visible; a device's does.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Wall-clock deadline in ms; the loop stops early once the image ad has a drawable and the
        // text ad has any child.
        long end = System.currentTimeMillis() + 20000;
        while (!(shown(activity.imageAd) && activity.textAd.getChildCount() > 0) && System.currentTimeMillis() < end) {
            // idleFor advances the main looper's clock by 10 ms and runs the work that falls due,
            // while the real sleep gives other threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The shown window gains focus, and the ads on screen report their impressions.
        controller.windowFocusChanged(true);
        // If the deadline passed with no ad shown, these casts fail and the test errors out.
        Bitmap image = ((BitmapDrawable) ((ImageView) activity.imageAd.getChildAt(0)).getDrawable()).getBitmap();
        TextView text = (TextView) activity.textAd.getChildAt(0);
        System.out.println("image ad shown: " + image.getWidth() + "x" + image.getHeight() + " px");
        System.out.println("text ad shown: " + text.getText());

        text.performClick();
        // The click only records the intent and Robolectric does not launch it, so the landing
        // activity is built from that intent here.
        Intent landing = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(WebViewActivity.class, landing).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("landing page opened: " + shadowOf(webView).getLastLoadedUrl());
        Thread.sleep(500);
    }

    /**
     * Requires the first child to be an ImageView; any other child type throws a
     * ClassCastException.
     */
    private static boolean shown(ViewGroup mediaView) {
        return mediaView.getChildCount() > 0 && ((ImageView) mediaView.getChildAt(0)).getDrawable() != null;
    }
}
