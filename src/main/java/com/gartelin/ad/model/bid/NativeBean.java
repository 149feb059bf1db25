/*
 * Native slot size, style and assets; it is Serializable because AdCache serializes the bid
 * responses it sits in.
 */
package com.gartelin.ad.model.bid;

import java.io.Serializable;
import java.util.List;

/**
 * 原生广告：请求中为尺寸与样式，返回中另有素材 assets
 */
public class NativeBean implements Serializable {
    public int w;
    public int h;
    /** 2 表示仅有标题、描述的无图样式 */
    public int style;
    public List<AssetBean> assets;
}
