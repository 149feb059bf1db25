/*
 * Parsed bid response, which AdCache also stores whole using Java serialization, so it and every
 * nested type implement Serializable. GarteLinReport reads only seatbid[0].bids[0]. currentAdType
 * and showAdLockedWebview are set through setters, and ClickAD forwards them to WebViewActivity as
 * intent extras.
 */
package com.gartelin.ad.model.bid.response;

import com.gartelin.ad.model.bid.BannerBean;
import com.gartelin.ad.model.bid.NativeBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 竞价返回，缓存在 AdCache 中
 */
public class AdResponseModel implements Serializable {
    /** 0 表示返回数据为 OK */
    public int Code;
    public String id;
    public String bidid;
    /**
     * An empty or null list here makes GarteLinReport's get(0) throw.
     */
    public List<SeatbidBean> seatbid;
    private int currentAdType;
    private int showAdLockedWebview;

    public int getCurrentAdType() {
        return currentAdType;
    }

    public void setCurrentAdType(int currentAdType) {
        this.currentAdType = currentAdType;
    }

    public int getShowAdLockedWebview() {
        return showAdLockedWebview;
    }

    public void setShowAdLockedWebview(int showAdLockedWebview) {
        this.showAdLockedWebview = showAdLockedWebview;
    }

    public static class SeatbidBean implements Serializable {
        public List<BidBean> bids;
    }

    public static class BidBean implements Serializable {
        public String impid;
        public float price;
        public int w;
        public int h;
        public String crid;
        /**
         * ClickAD opens only the first entry as the landing page.
         */
        public List<String> clickthrough;
        public BannerBean banner;
        @SerializedName("native")
        public NativeBean nativeX;
        /** 曝光上报地址 */
        public List<String> imptrackers;
        /** 点击上报地址 */
        public List<String> clicktrackers;
    }
}
