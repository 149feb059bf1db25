/*
 * Checks reporting and tap handling for MediaView and GartelinADManager. Impression and click
 * reports are detected as lines the StandIn server prints, filtered by prefix through
 * StandIn.hits. Taps are checked through the intents that Robolectric records as started. setUp
 * places a fresh MediaView in an activity whose window has been told the app is visible. Ads are
 * loaded through LoadAdTest.load, so they are cached before they are shown or reported.
 */
package com.gartelin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.gartelin.ad.Activity.WebViewActivity;
import com.gartelin.ad.callback.ReportListener;
import com.gartelin.ad.model.AdData;
import com.gartelin.ad.view.MediaView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private Activity activity;
    private MediaView mediaView;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        activity = StandIn.visibleActivity();
        mediaView = new MediaView(activity);
        activity.setContentView(mediaView);
    }

    private AdData load(int type, String adId) throws Exception {
        return LoadAdTest.load(activity, type, adId).data;
    }

    /**
     * Every tracked URL ends with tag=<slot>. StandIn keeps every line since its process started,
     * across tests, so matching this suffix picks out one ad's hits.
     */
    private static String tag(String adId) {
        return "tag=" + adId;
    }

    @Test
    public void reportsAnImpressionOnceTheAdIsOnScreen() throws Exception {
        mediaView.setNativeAd(load(7, "seen-text"));
        // This waits until the newest impression line belongs to this ad, because earlier tests
        // leave their lines in the list.
        StandIn.await(() -> !StandIn.hits("impression hit").isEmpty()
                && StandIn.hits("impression hit").get(StandIn.hits("impression hit").size() - 1).endsWith(tag("seen-text")));
        String hit = StandIn.hits("impression hit").get(StandIn.hits("impression hit").size() - 1);
        // The line must show the /track/imp path, with the app's package name as the first query
        // parameter.
        assertTrue(hit, hit.startsWith("impression hit: /track/imp?app=" + activity.getPackageName() + "&"));
    }

    /**
     * This reads the private mOnGlobalLayoutListeners field of the decor view's ViewTreeObserver
     * by reflection and calls its size. A null field means no listener was ever added, so it
     * counts as zero.
     */
    private int layoutListeners() {
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        Object listeners = ReflectionHelpers.getField(observer, "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : ReflectionHelpers.<Integer>callInstanceMethod(listeners, "size");
    }

    @Test
    public void eachAdIsReportedOnceWhileOnScreenAndLetGoWhenRemoved() throws Exception {
        View window = activity.getWindow().getDecorView();
        // This is the baseline taken before any ad view is attached. It is compared again at the
        // end to show that removed views let go of their listeners.
        int listeners = layoutListeners();
        for (String adId : new String[]{"once-text", "once-tag", "once-image"}) {
            MediaView view = new MediaView(activity);
            // Only "once-tag" turns the tag style off. The three ids therefore cover a text view,
            // a tag layout and, with type 2, an image.
            view.setAdTagViewChangeStyle(!adId.equals("once-tag"));
            activity.setContentView(view);
            view.setNativeAd(load(adId.equals("once-image") ? 2 : 7, adId));
            StandIn.await(() -> StandIn.hits("impression hit").stream().anyMatch(l -> l.endsWith(tag(adId))));
            for (int i = 0; i < 2; i++) {
                // a dialog opens and closes
                window.dispatchWindowFocusChanged(false);
                window.dispatchWindowFocusChanged(true);
            }
            // This idles the looper for half a second so that any late duplicate report can arrive
            // before exactly one matching line is required.
            long until = System.currentTimeMillis() + 500;
            StandIn.await(() -> System.currentTimeMillis() > until);
            assertEquals(adId, 1, StandIn.hits("impression hit").stream().filter(l -> l.endsWith(tag(adId))).count());
            window.dispatchWindowVisibilityChanged(View.GONE);
            window.dispatchWindowVisibilityChanged(View.VISIBLE);
        }
        // Swapping in a plain View detaches the last MediaView. The listener count must fall back
        // to the baseline.
        activity.setContentView(new View(activity));
        assertEquals(listeners, layoutListeners());
    }

    @Test
    public void aTapReportsTheClickAndOpensTheWebView() throws Exception {
        AtomicInteger clicks = new AtomicInteger();
        mediaView.setAdJumpWebview(true);
        // The listener counts taps, and exactly one is expected for one performClick.
        mediaView.setAdClickListener(clicks::incrementAndGet);
        mediaView.setNativeAd(load(7, "tap-text"));
        // Child 0 is the ad view that setNativeAd built.
        mediaView.getChildAt(0).performClick();
        assertEquals(1, clicks.get());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The extras carry the landing URL of this ad, the requested type 7, and 1 for
        // webview_show_locked.
        assertTrue(started.getStringExtra("gartelin_url").contains("/landing?") && started.getStringExtra("gartelin_url").endsWith(tag("tap-text")));
        assertEquals(7, started.getIntExtra("webview_ad_type", -1));
        assertEquals(1, started.getIntExtra("webview_show_locked", -1));
        // The click report is sent in the background, so the test waits for the line. The prefix
        // includes the package, so the app parameter is checked as well.
        StandIn.await(() -> StandIn.hits("click hit: /track/click?app=" + activity.getPackageName()).stream().anyMatch(l -> l.endsWith(tag("tap-text"))));
    }

    @Test
    public void aTapOpensTheAppsActivityOrAViewIntent() throws Exception {
        // The app's own activity class is started with the landing URL under the "ad_url" extra.
        mediaView.setAdJumpActivity(Activity.class, "ad_url");
        mediaView.setNativeAd(load(7, "tap-app"));
        mediaView.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("ad_url").endsWith(tag("tap-app")));

        // With no jump setting, a tap sends ACTION_VIEW with the landing URL as its data.
        MediaView plain = new MediaView(activity);
        activity.setContentView(plain);
        plain.setNativeAd(load(7, "tap-view"));
        plain.getChildAt(0).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().endsWith(tag("tap-view")));
    }

    @Test
    public void anImageAdHandsItsCloseIntentToTheWebView() throws Exception {
        mediaView.setAdJumpWebview(true);
        // The close intent string is handed on unchanged as the webview_intent_uri extra.
        mediaView.setAdJumpWebViewCloseIntent("app://home");
        mediaView.setNativeAd(load(1, "tap-image"));
        mediaView.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("app://home", started.getStringExtra("webview_intent_uri"));
        assertEquals(1, started.getIntExtra("webview_ad_type", -1));
    }

    @Test
    public void theAppsReportsReachTheListener() throws Exception {
        // This caches the answer under "app-report". Both report calls below look the ad up by
        // this id.
        load(7, "app-report");
        AtomicInteger done = new AtomicInteger();
        // One listener serves both reports, so done reaches 2 only after each report has finished.
        ReportListener listener = done::incrementAndGet;
        GartelinADManager.getInstance().exposureReport(activity, "app-report", listener);
        GartelinADManager.getInstance().clicReport(activity, "app-report", listener);
        StandIn.await(() -> done.get() == 2);
        StandIn.await(() -> StandIn.hits("click hit").stream().anyMatch(l -> l.endsWith(tag("app-report"))));
        assertTrue(StandIn.hits("impression hit").stream().anyMatch(l -> l.endsWith(tag("app-report"))));
    }

    @Test
    public void nothingIsSentForAnAdThatIsNotCached() throws Exception {
        AtomicInteger done = new AtomicInteger();
        GartelinADManager.getInstance().clicReport(activity, "not-cached", done::incrementAndGet);
        // The sleep gives any background report time to call back. The count must stay at zero
        // because nothing was cached for this id.
        Thread.sleep(300);
        assertEquals(0, done.get());
    }
}
