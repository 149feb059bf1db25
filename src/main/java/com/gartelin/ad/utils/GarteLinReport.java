/*
 * Fires the impression or click tracker URLs of a bid response through
 * AdHttpClient.reportImpression, one request per URL, and opens the landing page after a click.
 * reportDealwith looks up the response in AdCache by ad id, so nothing is reported unless a
 * response is cached and unexpired; ClickAD takes the response as an argument. Both use only the
 * first bid of the first seat. The landing target is WebViewActivity when toWebview is set,
 * otherwise the host's cls, otherwise whichever app views the URL.
 */
package com.gartelin.ad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gartelin.ad.Activity.WebViewActivity;
import com.gartelin.ad.callback.ReportListener;
import com.gartelin.ad.callback.ReportSuccessListener;
import com.gartelin.ad.loader.AdHttpClient;
import com.gartelin.ad.model.bid.response.AdResponseModel;

import java.util.List;

/**
 * 曝光、点击上报，以及点击后打开落地页
 */
public class GarteLinReport {
    private static final GarteLinReport INSTANCE = new GarteLinReport();

    public static GarteLinReport getInstance() {
        return INSTANCE;
    }

    /**
     * 曝光上报
     */
    public void reportDealwith(Context context, String adId, ReportListener listener) {
        reportDealwith(false, context, adId, listener);
    }

    /**
     * 读取缓存中该广告 id 的返回，发送点击（isClick 为 true）或曝光上报；没有缓存时不发送
     */
    public void reportDealwith(boolean isClick, Context context, String adId, ReportListener listener) {
        // The cast assumes that whatever is cached under adId is an AdResponseModel.
        AdResponseModel model = (AdResponseModel) AdCache.getInstance(context).getAsObject(adId);
        if (model == null) {
            AdLogger.log("没有缓存广告，不上报：" + adId);
            return;
        }
        AdResponseModel.BidBean bid = model.seatbid.get(0).bids.get(0);
        // The same listener is passed with each tracker URL's request.
        report(context, isClick ? bid.clicktrackers : bid.imptrackers, listener);
    }

    private static void report(Context context, List<String> urls, ReportSuccessListener listener) {
        // A missing tracker list sends nothing, and an empty one likewise sends nothing.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            AdHttpClient.getInstance().reportImpression(context, url, listener);
        }
    }

    public static void ClickAD(Context context, AdResponseModel model, Class<?> cls, String key, boolean toWebview) {
        ClickAD(context, model, cls, key, toWebview, null);
    }

    /**
     * 点击上报，并打开落地页：toWebview 时在 WebViewActivity，否则在接入方的 cls（URL 放在 extra key 中），
     * 都没有时交给能打开该 URL 的应用
     */
    public static void ClickAD(Context context, AdResponseModel model, Class<?> cls, String key, boolean toWebview, String intentUri) {
        if (model == null) {
            return;
        }
        AdResponseModel.BidBean bid = model.seatbid.get(0).bids.get(0);
        // Click trackers are fired before the landing page opens, with no listener.
        report(context, bid.clicktrackers, null);
        // Only the first landing URL is used; a null or empty list throws here.
        String url = bid.clickthrough.get(0);
        Intent intent;
        if (toWebview) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("gartelin_url", url);
            intent.putExtra("webview_intent_uri", intentUri);
            intent.putExtra("webview_ad_type", model.getCurrentAdType());
            intent.putExtra("webview_show_locked", model.getShowAdLockedWebview());
        } else if (cls != null) {
            intent = new Intent(context, cls);
            intent.putExtra(key, url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If nothing handles the intent, this throws ActivityNotFoundException to the caller.
        context.startActivity(intent);
    }
}
