package com.gartelin.ad.callback;

/**
 * 接入方的上报回调，原样交给 AdHttpClient.reportImpression
 */
public interface ReportListener extends ReportSuccessListener {
}
