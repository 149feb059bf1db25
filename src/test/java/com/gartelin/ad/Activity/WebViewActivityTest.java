/*
 * Robolectric tests for WebViewActivity, started through the same extras ClickAD sets: landing
 * URL, intent URI and ad type. Each test builds the activity with start, then checks the WebView's
 * loaded URL and user agent, the lock-screen window flag, the top bar's buttons, and where back
 * and close lead. Tests that need the top bar or a channel call declareAdSettings before start,
 * because the meta-data must be in place when the activity is created.
 */
package com.gartelin.ad.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Puts a meta-data Bundle with CHANNEL "store" into the package info returned by the shadow
     * package manager, so AdGlobalConfig.getAdConfig finds it and ContextUtils.getChannel returns
     * "store".
     */
    private void declareAdSettings() {
        Bundle settings = new Bundle();
        settings.putString("CHANNEL", "store");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = settings;
    }

    /**
     * Builds the launch intent with no webview_show_locked extra; setup then runs the activity
     * through create, start and resume.
     */
    private WebViewActivity start(String url, int adType) {
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("gartelin_url", url)
                .putExtra("webview_intent_uri", "app://home")
                .putExtra("webview_ad_type", adType);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void loadsTheLandingPageWithTheSdkUserAgent() throws Exception {
        WebViewActivity activity = start("https://ads.example/landing", 7);
        assertEquals("https://ads.example/landing", shadowOf(activity.webView).getLastLoadedUrl());
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // With no meta-data declared, the channel is empty, which explains the blank slot in the
        // expected suffix; the rest is the platform default agent plus Levect and the app's
        // versionName.
        assertEquals(WebSettings.getDefaultUserAgent(activity) + " Levect/" + version + " (10085; ; 0)",
                activity.webView.getSettings().getUserAgentString());
        // Ad type 7 leaves FLAG_SHOW_WHEN_LOCKED clear, and with no meta-data there is no top bar.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        assertNull(activity.findViewById(WebViewActivity.topNaviId));
    }

    @Test
    public void handsOtherSchemesToTheAppThatViewsThem() {
        // A market: link is not loaded in the WebView; it is handed to another app through
        // ACTION_VIEW.
        WebViewActivity activity = start("market://details?id=x", 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=x", started.getDataString());
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        // With ad type 1, the window is allowed to show over the lock screen.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
    }

    @Test
    public void theBarShowsTheSdkArtAndRefreshes() {
        declareAdSettings();
        WebViewActivity activity = start("http://ads.example/landing", 7);
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(" (10085; store; 0)"));
        assertEquals("http://ads.example/landing", shadowOf(activity.webView).getLastLoadedUrl());
        // Back, refresh and close each wrap an ImageView whose drawable is 48 px wide.
        for (int id : new int[]{WebViewActivity.topBackImgId, WebViewActivity.refreshButtonId, WebViewActivity.closeButtonId}) {
            ImageView icon = (ImageView) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
            assertEquals(48, icon.getDrawable().getIntrinsicWidth());
        }
        activity.findViewById(WebViewActivity.refreshButtonId).performClick();
        // Refresh reloads the current page exactly once.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void backWalksTheHistoryThenLeavesForTheIntentUri() {
        declareAdSettings();
        WebViewActivity activity = start("http://ads.example/landing", 7);
        View back = activity.findViewById(WebViewActivity.topBackImgId);
        // While the WebView has history, back steps through it and the activity stays open.
        shadowOf(activity.webView).setCanGoBack(true);
        back.performClick();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertTrue(!activity.isFinishing());

        shadowOf(activity.webView).setCanGoBack(false);
        // With no history left, back starts the intent URI and finishes the activity.
        back.performClick();
        assertEquals("app://home", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeLeavesAtOnce() {
        declareAdSettings();
        WebViewActivity activity = start("http://ads.example/landing", 7);
        shadowOf(activity.webView).setCanGoBack(true);
        // Close ignores the available history and leaves at once.
        activity.findViewById(WebViewActivity.closeButtonId).performClick();
        assertEquals("app://home", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavesWhenNoAppTakesTheDownloadOrTheIntentUri() {
        declareAdSettings();
        // From here on, startActivity throws when no activity resolves an intent, so neither the
        // APK download nor the intent URI finds a handler, yet the activity must still finish.
        shadowOf(app).checkActivities(true);
        WebViewActivity activity = start("http://ads.example/landing", 7);
        // The arguments are the URL, an empty user agent and content disposition, the APK mime
        // type and a length of 100 bytes.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("http://ads.example/app.apk", "", "", "application/vnd.android.package-archive", 100);
        activity.findViewById(WebViewActivity.closeButtonId).performClick();
        assertTrue(activity.isFinishing());
    }
}
