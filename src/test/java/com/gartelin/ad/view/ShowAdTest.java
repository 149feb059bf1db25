/*
 * Checks how MediaView.setNativeAd renders loaded image, native picture, text and tag ads, and
 * what it tells an EffectiveAdListener. It expects success once an image is shown, failure when
 * the image cannot be fetched, and invalid when the id has no live cache entry. Ads come from
 * LoadAdTest.load against the StandIn server. Some tests rewrite the cached AdResponseModel
 * through AdCache to reach the failure and expiry paths.
 */
package com.gartelin.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.gartelin.ad.LoadAdTest;
import com.gartelin.ad.StandIn;
import com.gartelin.ad.callback.EffectiveAdListener;
import com.gartelin.ad.model.AdData;
import com.gartelin.ad.model.bid.response.AdResponseModel;
import com.gartelin.ad.utils.AdCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowAdTest {
    private Activity activity;
    private MediaView mediaView;
    /**
     * JUnit builds a new test instance for each test method, so each test starts with a fresh
     * listener.
     */
    private final Heard heard = new Heard();

    /** Collects what the EffectiveAdListener hears. */
    static class Heard implements EffectiveAdListener {
        /**
         * This keeps only the latest callback, so a test that expects a second one clears it
         * first.
         */
        volatile String last;

        @Override
        public void onLoadSuccess() {
            last = "success";
        }

        @Override
        public void onLoadFailure() {
            last = "failure";
        }

        @Override
        public void onAdInvalid() {
            last = "invalid";
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mediaView = new MediaView(activity);
        activity.setContentView(mediaView);
    }

    private AdData load(int type, String adId) throws Exception {
        return LoadAdTest.load(activity, type, adId).data;
    }

    @Test
    public void showsAnImageAdWithItsLabel() throws Exception {
        mediaView.setNativeAd(load(2, "show-image"), heard);
        // The image arrives asynchronously, so the test waits for any callback before checking
        // which one it was.
        StandIn.await(() -> heard.last != null);
        assertEquals("success", heard.last);
        AdImgView image = (AdImgView) mediaView.getChildAt(0);
        // The shown bitmap is the creative the server sends, which is 40 px wide.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        AdLabelView label = (AdLabelView) mediaView.getChildAt(1);
        // The label is child 1, and its first child holds the label text.
        assertEquals("广告", ((TextView) label.getChildAt(0)).getText().toString());
    }

    @Test
    public void showsTheNativePictureOfTypeTen() throws Exception {
        mediaView.setNativeAd(load(10, "show-native"), heard);
        StandIn.await(() -> heard.last != null);
        assertEquals("success", heard.last);
        assertEquals(60, ((BitmapDrawable) ((AdImgView) mediaView.getChildAt(0)).getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void reportsAnImageThatCannotLoad() throws Exception {
        AdData data = load(1, "show-broken");
        AdResponseModel cached = (AdResponseModel) AdCache.getInstance(activity).getAsObject("show-broken");
        // This swaps the cached creative URL for a path the server lacks and stores the entry
        // again with 60, keeping it live. The test expects setNativeAd to use this cached URL, so
        // the load fails even though data still holds the original one.
        cached.seatbid.get(0).bids.get(0).banner.curl.set(0, StandIn.start() + "missing.png");
        AdCache.getInstance(activity).put("show-broken", cached, 60);
        mediaView.setNativeAd(data, heard);
        StandIn.await(() -> heard.last != null);
        assertEquals("failure", heard.last);
    }

    @Test
    public void showsATextAd() throws Exception {
        mediaView.setNativeAd(load(7, "show-text"), heard);
        // A text ad is built synchronously, so no await is needed.
        assertEquals("Title of show-text", ((AdTextView) mediaView.getChildAt(0)).getText().toString());
        mediaView.setNativeAd(load(7, "show-text-next"), heard);
        // A second ad replaces the first instead of being added next to it.
        assertEquals(1, mediaView.getChildCount());
        assertEquals("Title of show-text-next", ((AdTextView) mediaView.getChildAt(0)).getText().toString());
    }

    @Test
    public void showsATagAdWithItsBadge() throws Exception {
        // With the style off, the ad becomes an AdTagLayout holding a TagAdView. Padding is given
        // as left, top, right, bottom, so the right padding is 3, and the size 20 is read as sp.
        mediaView.setAdTagViewChangeStyle(false);
        mediaView.setTextPadding(1, 2, 3, 4);
        mediaView.setTextSize(20);
        mediaView.setNativeAd(load(7, "show-tag"), heard);
        AdTagLayout layout = (AdTagLayout) mediaView.getChildAt(0);
        TagAdView tag = (TagAdView) layout.getChildAt(0);
        assertEquals("Title of show-tag", tag.getText().toString());
        assertEquals(3, tag.getPaddingRight());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, activity.getResources().getDisplayMetrics()), tag.getTextSize(), 0.01);
        // The badge is added later than the text, so the test waits until the layout has two
        // children.
        StandIn.await(() -> layout.getChildCount() == 2);
        BadgeView badge = (BadgeView) layout.getChildAt(1);
        assertTrue(badge.getLayoutParams().width > 0);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void reportsAnUnknownOrExpiredAd() throws Exception {
        AdData unknown = new AdData();
        unknown.setAdId("never-loaded");
        // An id that was never loaded is reported as invalid at once, and nothing is added to the
        // view.
        mediaView.setNativeAd(unknown, heard);
        assertEquals("invalid", heard.last);
        assertEquals(0, mediaView.getChildCount());

        AdData expired = load(7, "show-expired");
        // Storing the entry again with -1 makes it expired, so setNativeAd must report it as
        // invalid.
        AdCache.getInstance(activity).put("show-expired", (AdResponseModel) AdCache.getInstance(activity).getAsObject("show-expired"), -1);
        heard.last = null;
        mediaView.setNativeAd(expired, heard);
        assertEquals("invalid", heard.last);
    }
}
