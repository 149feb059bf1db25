/*
 * Hands a parsed bid response, or an error text, from the HTTP client to the loader.
 */
package com.gartelin.ad.callback;

import com.gartelin.ad.model.bid.response.AdResponseModel;

/**
 * AdHttpClient 把服务器返回结果交给 AdLoader 的回调
 */
public interface AdDataInterface {
    void onResponse(AdResponseModel adResponseModel);

    void onFailure(String errorInfo);
}
