package com.gartelin.ad.api;

import com.gartelin.ad.model.bid.request.TotalBean;
import com.gartelin.ad.model.bid.response.AdResponseModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 广告服务器接口，URL 均为完整地址
 */
public interface AdApi {

    /** 发送竞价请求 */
    @POST
    Call<AdResponseModel> requestAd(@Header("User-Agent") String userAgent, @Url String url, @Body TotalBean request);

    /** 请求一个上报 URL */
    @GET
    Call<Object> report(@Header("User-Agent") String userAgent, @Url String url);
}
