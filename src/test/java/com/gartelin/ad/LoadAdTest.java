/*
 * Drives GartelinADManager.loadAdData against the ad server that StandIn runs, and checks that
 * each ad type's AdData fields and its cached AdResponseModel match what that server answers for a
 * slot. It also checks that bad input, bad answers and an unreachable host reach the callback as
 * error strings. Every test goes through load, which passes a Result callback and idles the main
 * looper through StandIn.await until either callback has fired. setUp points
 * AdGlobalConfig.adServerUrl back at that server before each test, so the tests that aim it at a
 * MockWebServer do not leak into later ones.
 */
package com.gartelin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.gartelin.ad.callback.GartelinADInterface;
import com.gartelin.ad.model.AdData;
import com.gartelin.ad.model.bid.response.AdResponseModel;
import com.gartelin.ad.utils.AdCache;
import com.gartelin.ad.utils.AdGlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LoadAdTest {
    private Context context;
    private String server;

    /** Collects what the app's callback hears. */
    public static class Result implements GartelinADInterface {
        /**
         * Both fields are volatile, so a value written by whichever thread runs the callback is
         * seen by the test thread that polls heard.
         */
        public volatile AdData data;
        volatile String error;

        @Override
        public void onADSuccess(AdData adData) {
            data = adData;
        }

        @Override
        public void onADError(String errMsg) {
            error = errMsg;
        }

        /**
         * This is the stop condition for StandIn.await. A load that never calls back fails with
         * "timed out" after ten seconds instead of hanging.
         */
        boolean heard() {
            return data != null || error != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // StandIn.start launches the server process only on its first call, but every call resets
        // AdGlobalConfig.adServerUrl and returns the base URL, which ends in a slash.
        server = StandIn.start();
    }

    /**
     * This is shared with ReportTest and ShowAdTest, which pass their own activity as the context.
     * Each load also leaves the answer in AdCache under adId.
     */
    public static Result load(Context context, int type, String adId) throws Exception {
        Result result = new Result();
        GartelinADManager.getInstance().loadAdData(context, type, adId, result);
        StandIn.await(result::heard);
        return result;
    }

    private Result load(int type, String adId) throws Exception {
        return load(context, type, adId);
    }

    @Test
    public void loadsABannerAdAfterItsCreativeIsDownloaded() throws Exception {
        Result result = load(1, "banner-slot");
        AdData data = result.data;
        assertEquals(1, data.getType());
        assertEquals("banner-slot", data.getAdId());
        // The server echoes the bid request id, impression id and slot into its URLs. For example,
        // request id abc gives server + "creative.png?req=abc&imp=1&tag=banner-slot", which ties
        // the creative to this very request.
        assertEquals(Arrays.asList(server + "creative.png?req=" + data.getBidreqeustid() + "&imp=1&tag=banner-slot"), data.getRes_url());
        assertEquals(server + "landing?req=" + data.getBidreqeustid() + "&imp=1&tag=banner-slot", data.getClick_url());
        // The bid id is the request id with "bid-" in front.
        assertEquals("bid-" + data.getBidreqeustid(), data.getBidid());
        assertEquals("1", data.getImpid());
        assertEquals(1.5f, data.getPrice(), 0);
        // With no size given, the ad reports 1080 by 1920.
        assertEquals(1080, data.getAdwidth());
        assertEquals(1920, data.getAdheight());
        // The raw answer is cached under the slot id. Later reports and rendering look it up
        // there, so its id must equal the request id.
        AdResponseModel cached = (AdResponseModel) AdCache.getInstance(context).getAsObject("banner-slot");
        assertEquals(data.getBidreqeustid(), cached.id);
        assertEquals(1, cached.getCurrentAdType());
    }

    @Test
    public void loadsWithTheGivenSize() throws Exception {
        Result result = new Result();
        // This overload takes width and height before the callback. The test expects them back
        // unchanged as 300 and 250.
        GartelinADManager.getInstance().loadAdData(context, 2, "sized-slot", 300, 250, result);
        StandIn.await(result::heard);
        assertEquals(300, result.data.getAdwidth());
        assertEquals(250, result.data.getAdheight());
    }

    @Test
    public void loadsATextAd() throws Exception {
        AdData data = load(7, "text-slot").data;
        // Requested type 7 comes back as AdData type 2 with no resource URLs. The server puts the
        // 64x64 size into the description.
        assertEquals(2, data.getType());
        assertEquals("Title of text-slot", data.getTexttitle());
        assertEquals("Description of text-slot, 64x64", data.getTextcontent());
        assertNull(data.getRes_url());
    }

    @Test
    public void loadsOnADeviceThatHasNoPhoneId() throws Exception {
        // This marks READ_PHONE_STATE as requested and granted, so the SDK may try to read a phone
        // id. The load must still succeed with no error when the device has none.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.requestedPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        Result result = load(7, "no-phone-id");
        assertEquals(null, result.error);
        assertEquals("Title of no-phone-id", result.data.getTexttitle());
    }

    @Test
    public void loadsANativePictureAdOfStyleTwo() throws Exception {
        // Type 10 comes back as AdData type 1, with a picture URL and a native part whose style is
        // 2 in the cache.
        AdData data = load(10, "native-slot").data;
        assertEquals(1, data.getType());
        assertEquals("Title of native-slot", data.getTexttitle());
        assertEquals("Description of native-slot, 1080x1920", data.getTextcontent());
        assertEquals(server + "creative.png?req=" + data.getBidreqeustid() + "&imp=1&tag=native-slot", data.getRes_url().get(0));
        AdResponseModel cached = (AdResponseModel) AdCache.getInstance(context).getAsObject("native-slot");
        assertEquals(2, cached.seatbid.get(0).bids.get(0).nativeX.style);
    }

    @Test
    public void refusesAnUnknownTypeAndAnEmptyId() throws Exception {
        // Type 3 is unsupported and an empty id is refused. Both are reported through onADError,
        // not thrown.
        assertEquals("No support type", load(3, "slot").error);
        assertEquals("The ad ID can not be null", load(1, "").error);
    }

    @Test
    public void debugModeWritesTheSdkLogLines() throws Exception {
        GartelinADManager.getInstance().setDebug(true);
        try {
            load(3, "slot");
        } finally {
            // Debug mode is turned off in finally, so a failing load cannot leave logging on for
            // the rest of the test.
            GartelinADManager.getInstance().setDebug(false);
        }
        // With debug on, the unsupported type writes "onADFailure" under the GartelinAD tag.
        assertEquals("onADFailure", ShadowLog.getLogsForTag("GartelinAD").get(0).msg);
        load(3, "slot");
        // The count stays at one, so the same failure with debug off wrote nothing under that tag.
        assertEquals(1, ShadowLog.getLogsForTag("GartelinAD").size());
    }

    @Test
    public void reportsNoAdsForBadAnswers() throws Exception {
        MockWebServer mock = new MockWebServer();
        // Four answers are queued, one for each loop turn in order: a nonzero Code, an empty
        // seatbid, a banner with no creative URLs, and HTTP 500. Each one must end as "No ads".
        mock.enqueue(new MockResponse().setBody("{\"Code\":1}"));
        mock.enqueue(new MockResponse().setBody("{\"Code\":0,\"seatbid\":[]}"));
        mock.enqueue(new MockResponse().setBody("{\"Code\":0,\"seatbid\":[{\"bids\":[{\"banner\":{\"curl\":[]}}]}]}"));
        mock.enqueue(new MockResponse().setResponseCode(500));
        mock.start();
        try {
            AdGlobalConfig.adServerUrl = mock.url("/").toString();
            for (int i = 0; i < 4; i++) {
                assertEquals("No ads", load(1, "bad-" + i).error);
            }
        } finally {
            mock.shutdown();
        }
    }

    @Test
    public void reportsAServerThatCannotBeReached() throws Exception {
        MockWebServer mock = new MockWebServer();
        // The server is started and then shut down only to get a local address that nothing
        // listens on. The connection failure message reaches onADError as it stands.
        mock.start();
        AdGlobalConfig.adServerUrl = mock.url("/").toString();
        mock.shutdown();
        String error = load(7, "unreachable").error;
        assertEquals(true, error.startsWith("Failed to connect to"));
    }
}
