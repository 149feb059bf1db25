/*
 * Assembles one bid request per instance. The Builder collects size, ad view type, context, tag id
 * and user id, and its build call runs the private constructor, which copies those fields and
 * builds the TotalBean at once. buildRequest fills in the id, test flag, impression list, app,
 * device and user parts, leaves site and geo null and sets a fixed sdk version. The single
 * impression carries a banner or native part depending on the view type. Its size comes from the
 * given width and height, or from device defaults when either is 0.
 */
package com.gartelin.ad;

import android.content.Context;

import com.gartelin.ad.model.bid.BannerBean;
import com.gartelin.ad.model.bid.NativeBean;
import com.gartelin.ad.model.bid.request.ImpBean;
import com.gartelin.ad.model.bid.request.TotalBean;
import com.gartelin.ad.request.AppBeanFactory;
import com.gartelin.ad.request.DeviceInfo;
import com.gartelin.ad.request.UserBeanFactory;
import com.gartelin.ad.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 构建竞价请求的model，包含：
 * 1. imp
 * 2. app
 * 3. device
 * 4. user
 * geo 与 site 置空
 */
public class AdRequestFactory {
    private Context context;
    private int width;
    private int height;
    private String appId;
    private String appKey;
    private boolean isTest;
    private int slotIndex;
    private int slotCount;
    private int bidFloor;

    private TotalBean request;
    private int impCounter = 0;

    /**
     * Static and shared by every instance. While it equals insertTextStyle, every native request
     * built asks for style 2.
     */
    public static String adStyle = "";
    public static String insertTextStyle = "instert_txt";

    /**
     * Returns the object built in the constructor; the same object is returned on every call and
     * nothing rebuilds it.
     */
    public TotalBean getRequest() {
        return request;
    }

    public static class Builder {
        private String tagId;
        private String userId;
        private String appId;
        private String appKey;
        private boolean isTest;
        private int slotCount;
        private int slotHint;

        private int width;
        private int height;
        private int adViewType;
        private int slotIndex;
        private Context context;

        public Builder setSize(int width,int height){
           this.width=width;
           this.height=height;
           return this;
        }
        public Builder setAdViewType(int adViewType){
            this.adViewType=adViewType;
            return this;
        }

        /**
         * Setters must be called before this, because the constructor reads the builder straight
         * away. Setter calls made afterwards do not change the request already built.
         */
        public AdRequestFactory build(Context context, String tagId, String userId) {
            this.context = context;
            this.tagId = tagId;
            this.userId = userId;
            return new AdRequestFactory(this);
        }

    }

    /**
     * Fields are copied before buildRequest runs, because it and the banner and native builders
     * read isTest, appId, appKey, width, height and context from this instance.
     */
    private AdRequestFactory(Builder builder){
        this.isTest = builder.isTest;
        this.bidFloor = builder.slotIndex;
        this.context = builder.context;
        this.slotIndex = builder.slotCount;
        this.slotCount = builder.slotHint;
        this.width = builder.width;
        this.height = builder.height;
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.request = buildRequest(builder.context, builder.tagId, builder.adViewType, builder.userId);
    }
    private TotalBean buildRequest(Context context, String tagId, int adViewType, String userId) {
        String id = AppUtils.generateId();
        TotalBean request = new TotalBean();
        request.id = id;
        request.istest = isTest;
        request.imp = buildImps(tagId, adViewType);
        request.site = null;
        request.app = AppBeanFactory.createAppBean(context, appId, appKey);
        request.device = DeviceInfo.createDeviceBean(context);
        request.geo = null;
        request.user = UserBeanFactory.createUserBean(context, userId);
        // Must match GartelinADManager.getAdVersion().
        request.sdkversion = "1.6.2";
        return request;
    }

    /**
     * 表示展示位的id和该位置的展示的广告的最低价格
     */
    private List<ImpBean> buildImps(String tagId, int adViewType) {
        // impCounter starts at 0 and this runs once per instance, so the single impression always
        // gets id "1".
        impCounter++;
        List<ImpBean> imps = new ArrayList<ImpBean>();
        ImpBean imp = new ImpBean();
        imp.id = String.valueOf(impCounter);
        imp.tagid = tagId;
        imp.bidfloor = 0;
        imp.adlocation = 2;
        imp.adviewtype = adViewType;
        // Type 5 gets a banner part and type 10 a native part. Any other type sends an impression
        // with neither.
        if (adViewType == 5) {
            imp.banner = buildBanner();
        } else if (adViewType == 10) {
            imp.nativeX = buildNative();
        }
        imps.add(imp);
        return imps;
    }

    private BannerBean buildBanner() {
        BannerBean banner = new BannerBean();
        // A 0 falls back to the device default for that side only; width 0 with height 250 gives
        // the default width and a height of 250.
        banner.h = height == 0 ? DeviceInfo.getDefaultAdHeight(context) : height;
        banner.w = width == 0 ? DeviceInfo.getDefaultAdWidth(context) : width;
        return banner;
    }

    private NativeBean buildNative() {
        NativeBean bean = new NativeBean();
        bean.h = height == 0 ? DeviceInfo.getDefaultAdHeight(context) : height;
        bean.w = width == 0 ? DeviceInfo.getDefaultAdWidth(context) : width;
        //Native广告显示样式选择
        if(adStyle.equals(AdRequestFactory.insertTextStyle)){
            bean.style=2;//仅有标题，描述的无图样式
        }
        return bean;
    }
}
