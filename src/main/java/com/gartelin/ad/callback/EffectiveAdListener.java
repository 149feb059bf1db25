/*
 * One method per outcome of displaying an ad: success, failure, or an invalid ad.
 */
package com.gartelin.ad.callback;

/**
 * MediaView 显示广告的回调
 */
public interface EffectiveAdListener {
    void onLoadSuccess();

    void onLoadFailure();

    /** 缓存中没有该广告或已过期 */
    void onAdInvalid();
}
