/*
 * A size plus creative URLs; it is Serializable because cached bid responses contain it.
 */
package com.gartelin.ad.model.bid;

import java.io.Serializable;
import java.util.List;

/**
 * 横幅广告：请求中为尺寸，返回中另有素材地址 curl
 */
public class BannerBean implements Serializable {
    public int w;
    public int h;
    public List<String> curl;
}
