package com.gartelin.ad;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.gartelin.ad.callback.AdLoadDataInterface;
import com.gartelin.ad.callback.GartelinADInterface;
import com.gartelin.ad.callback.ReportListener;
import com.gartelin.ad.loader.AdLoader;
import com.gartelin.ad.model.AdData;
import com.gartelin.ad.model.bid.response.AdResponseModel;
import com.gartelin.ad.utils.AdCache;
import com.gartelin.ad.utils.AdGlobalConfig;
import com.gartelin.ad.utils.AdLogger;
import com.gartelin.ad.utils.DebugConfig;
import com.gartelin.ad.utils.GarteLinReport;

/**
 * Gartelin AD Manager
 * <p/>
 * Inlcude advertisement data request manager and click event manager
 */
public class GartelinADManager {

    private static final String TAG = "GartelinADManager";

    /**
     * The holder class is loaded only on the first getInstance() call, so the singleton is created
     * lazily, and the JVM's class initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final GartelinADManager INSTANCE = new GartelinADManager();
    }

    // if this variable is true, the default WebView user agent is fetched before the ad data is requested.
    public static boolean mHasUAUpload = true;
    /**
     * Created from the first context passed to loadAdData. getAD writes responses into it, so it
     * must be set before getAD runs.
     */
    private AdCache aCache;

    private GartelinADManager() {

    }

    /**
     * get GartelinManager singleton instance
     */
    public static GartelinADManager getInstance() {
        return GartelinADManager.InstanceHolder.INSTANCE;
    }

    /**
     * Load advertisement data with the default AD width and height.
     *
     * @param context is activity context
     * @param adViewType is Ad type you want to show.
     * @param adId Your app's advertisement id
     * @param listener get Ad data callback
     */
    public void loadAdData(final Context context, final int adViewType, final String adId, final GartelinADInterface listener) {

        if (mHasUAUpload) {
            getUserAgent(context);
        }

        if (aCache == null) {
            aCache = AdCache.getInstance(context);
        }

        // Width and height of 0 make AdRequestFactory fall back to the device default ad size.
        getAD(context, adViewType, adId, 0, 0, listener);
    }

    /**
     * Load advertisement data. Pass 0 as width or height to use the default width and height.
     *
     * @param context is activity context
     * @param adViewType is Ad type you want to show.
     * @param adId Your app's advertisement id
     * @param width you expect ad view width.
     * @param height you expect ad view height.
     * @param listener get Ad data callback
     */
    public void loadAdData(final Context context, final int adViewType, final String adId, int width, int height, final GartelinADInterface listener) {

        if (mHasUAUpload) {
            getUserAgent(context);
        }

        if (aCache == null) {
            aCache = AdCache.getInstance(context);
        }

        getAD(context, adViewType, adId, width, height, listener);
    }


    /**
     * Caches the default WebView user agent when it is not set yet.
     */
    private void getUserAgent(Context context) {
        try {
            // The user agent is fetched only while it is empty. If the lookup throws, the error is
            // printed and the field stays empty, so the next load tries again.
            if (TextUtils.isEmpty(AdGlobalConfig.userAgent)) {
                AdGlobalConfig.userAgent = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The listener hears about a response only if it is non-null. A null response gives neither
     * onADSuccess nor onADError.
     */
    private void getAD(final Context context, final int adViewType, final String adId, int width, int height,final GartelinADInterface listener) {
        try {
            AdLoader.getInstance().loadAd(context, adId, adViewType,width,height, new AdLoadDataInterface() {

                @Override
                public void onLoadDataResponse(AdResponseModel arm) {

                    if (listener != null) {
                        if (arm == null) {
                            // do nothing
                        } else {
                            AdLogger.log("保存adID为" + adId + "广告数据数据");
                            // The response is cached before any field is read, so it stays cached
                            // even if the mapping below throws.
                            aCache.put(adId, arm, 1800);

                            AdLogger.log("onADSuccess");
                            AdData data = new AdData();//此处赋值需要输入对应的竞价请求、Imp(曝光)、bid（出价）id
                            data.setBidreqeustid(arm.id);
                            data.setAdId(adId);
                            data.setBidid(arm.bidid);
                            // Every field comes from the first bid of the first seat. An empty
                            // seatbid, bids or clickthrough list throws IndexOutOfBoundsException.
                            data.setImpid(arm.seatbid.get(0).bids.get(0).impid);
                            data.setPrice(arm.seatbid.get(0).bids.get(0).price);
                            data.setAdheight(arm.seatbid.get(0).bids.get(0).h);
                            data.setAdwidth(arm.seatbid.get(0).bids.get(0).w);
                            data.setClick_url(arm.seatbid.get(0).bids.get(0).clickthrough.get(0));
                            data.setCrid(arm.seatbid.get(0).bids.get(0).crid);
                            data.setTrid(arm.seatbid.get(0).bids.get(0).crid);

                            // Types 1 and 2 take the banner creative URL. Type 10 reads native
                            // assets with the image at index 2, the title at 0 and the description
                            // at 1. Every other type is text only and marked type 2.
                            if (adViewType == 1
                                    || adViewType == 2) {
                                data.setType(1);
                                //数据返回成功后，设置调用方法
                                data.setRes_url(arm.seatbid.get(0).bids.get(0).banner.curl);
                                listener.onADSuccess(data);
                            } else if (adViewType == 10) {
                                data.setType(1);
                                // Asset errors are caught here, so type 10 still reaches
                                // onADSuccess with whatever fields were set before the failure.
                                try {
                                    data.setRes_url
                                            (arm.seatbid.get(0).bids.get(0).nativeX.assets.get(2).pic.url);
                                    String title =
                                            arm.seatbid.get(0).bids.get(0).nativeX.assets.get(0).text.value;
                                    String text =
                                            arm.seatbid.get(0).bids.get(0).nativeX.assets.get(1).text.value;
                                    data.setTexttitle(title);
                                    data.setTextcontent(text);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                listener.onADSuccess(data);
                            }else{
                                // There is no catch in this branch, so a missing title or
                                // description asset throws before the listener is called.
                                data.setType(2);
                                String title =
                                        arm.seatbid.get(0).bids.get(0).nativeX.assets.get(0).text.value;
                                String text =
                                        arm.seatbid.get(0).bids.get(0).nativeX.assets.get(1).text.value;
                                data.setTexttitle(title);
                                data.setTextcontent(text);
                                listener.onADSuccess(data);
                            }
                        }
                    }

                }

                @Override
                public void onLoadDataFailure(String errMsg) {
                    AdLogger.log("onADFailure");
                    if (listener != null) {
                        listener.onADError(errMsg);
                    }
                }
            });
        } catch (Exception e) {
            // This catches only exceptions thrown while loadAd itself runs, and reports them as
            // onADError.
            listener.onADError(e.getMessage());
            e.printStackTrace();
        }
    }

    public void setDebug(boolean isDebug) {
        DebugConfig debugConfig = new DebugConfig();
        debugConfig.setEnabled(isDebug);
    }

    /**
     * ad click report statistics
     * @param adData     data to report
     */
    public void clicReport(Context context, String adData) {
        // The first argument is true for click reports and false for exposure reports.
        GarteLinReport.getInstance().reportDealwith(true, context, adData, null);
    }

    public void clicReport(Context context, String adData, ReportListener listener) {
        GarteLinReport.getInstance().reportDealwith(true, context, adData, listener);
    }

    /**
     * ad play Exposure report statistics
     * @param adData     data to report
     */
    public void exposureReport(Context context, String adData) {
        GarteLinReport.getInstance().reportDealwith(false, context, adData, null);
    }

    public void exposureReport(Context context, String adData, ReportListener listener) {
        GarteLinReport.getInstance().reportDealwith(false, context, adData, listener);
    }

    /**
     * get sdk version
     *
     * @return sdk version
     */
    public String getAdVersion() {

        // Keep this in step with the sdkversion string that AdRequestFactory sends in each
        // request.
        return "1.6.2";
    }


}
