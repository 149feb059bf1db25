/*
 * Host-side result of an ad request: an AdData on success, otherwise an error message.
 */
package com.gartelin.ad.callback;

import com.gartelin.ad.model.AdData;

/**
 * 接入方获取广告数据的回调
 */
public interface GartelinADInterface {
    void onADSuccess(AdData adData);

    void onADError(String errMsg);
}
