/*
 * Single completion callback, which ReportListener extends without adding methods.
 */
package com.gartelin.ad.callback;

/**
 * 上报完成的回调
 */
public interface ReportSuccessListener {
    void onSuccess();
}
