/*
 * One native asset, either text or picture URLs; it is Serializable because AdCache stores bid
 * responses that contain it using Java serialization.
 */
package com.gartelin.ad.model.bid;

import java.io.Serializable;
import java.util.List;

/**
 * 原生广告素材：文字或图片
 */
public class AssetBean implements Serializable {
    public TextBean text;
    public PicBean pic;

    public static class TextBean implements Serializable {
        public String value;
    }

    public static class PicBean implements Serializable {
        public List<String> url;
    }
}
