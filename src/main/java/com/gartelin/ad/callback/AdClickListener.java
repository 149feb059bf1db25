/*
 * Called with no arguments when an ad is clicked.
 */
package com.gartelin.ad.callback;

/**
 * 广告被点击的回调
 */
public interface AdClickListener {
    void onAdClick();
}
