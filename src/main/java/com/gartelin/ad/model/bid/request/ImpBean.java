/*
 * One ad slot of a bid request. nativeX is written under the key native through SerializedName,
 * because native is a Java keyword and cannot name a field.
 */
package com.gartelin.ad.model.bid.request;

import com.gartelin.ad.model.bid.BannerBean;
import com.gartelin.ad.model.bid.NativeBean;
import com.google.gson.annotations.SerializedName;

/**
 * 展示位
 */
public class ImpBean {
    public String id;
    public String tagid;
    public float bidfloor;
    public int adlocation;
    public int adviewtype;
    public BannerBean banner;
    @SerializedName("native")
    public NativeBean nativeX;
}
