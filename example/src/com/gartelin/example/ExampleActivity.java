/*
 * Sets the SDK's server address, stacks two MediaViews in a vertical layout and asks the SDK
 * manager for one ad per view. On success the ad data is handed to its view on the main thread; on
 * error only a log line is written, and that view stays empty.
 */
package com.gartelin.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.gartelin.ad.GartelinADManager;
import com.gartelin.ad.callback.GartelinADInterface;
import com.gartelin.ad.model.AdData;
import com.gartelin.ad.utils.AdGlobalConfig;
import com.gartelin.ad.view.MediaView;

/** A host app's screen: an image ad above a text ad, each opening the SDK's web view on a tap. */
public class ExampleActivity extends Activity {
    MediaView imageAd;
    MediaView textAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the show calls, so their requests use the ad.server system property, or
        // a local default when it is absent.
        AdGlobalConfig.adServerUrl = System.getProperty("ad.server", "http://127.0.0.1:8090/");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        imageAd = new MediaView(this);
        textAd = new MediaView(this);
        // The image slot is a fixed 300 px tall, while the text slot takes whatever height its
        // content needs.
        layout.addView(imageAd, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        layout.addView(textAd, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        show(imageAd, 2, "example-image");
        show(textAd, 7, "example-text");
    }

    private void show(final MediaView view, int adType, String adId) {
        view.setAdJumpWebview(true);
        GartelinADManager.getInstance().loadAdData(this, adType, adId, new GartelinADInterface() {
            @Override
            public void onADSuccess(final AdData adData) {
                // Views may only be changed on the main thread, so setNativeAd is posted there
                // whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setNativeAd(adData);
                    }
                });
            }

            @Override
            public void onADError(String errMsg) {
                Log.e("Example", "no ad: " + errMsg);
            }
        });
    }
}
