/*
 * Loader-to-manager hop: a bid response on success, otherwise an error message.
 */
package com.gartelin.ad.callback;

import com.gartelin.ad.model.bid.response.AdResponseModel;

/**
 * AdLoader 把加载结果交给 GartelinADManager 的回调
 */
public interface AdLoadDataInterface {
    void onLoadDataResponse(AdResponseModel adResponseModel);

    void onLoadDataFailure(String errMsg);
}
