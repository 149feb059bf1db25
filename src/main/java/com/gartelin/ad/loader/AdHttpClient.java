/*
 * Sends ad bid requests and impression reports over Retrofit and hands the results back through
 * callbacks. A single shared instance builds the OkHttp client and the Retrofit AdApi service
 * once, in its private constructor. requestAds posts the TotalBean from AdRequestFactory and maps
 * the reply onto AdDataInterface. reportImpression expands the URL macro and fires a tracking
 * request. Both calls use enqueue, so callers learn the outcome only through their listeners.
 */
package com.gartelin.ad.loader;

import android.content.Context;

import com.gartelin.ad.AdRequestFactory;
import com.gartelin.ad.api.AdApi;
import com.gartelin.ad.callback.AdDataInterface;
import com.gartelin.ad.callback.ReportSuccessListener;
import com.gartelin.ad.model.bid.request.TotalBean;
import com.gartelin.ad.model.bid.response.AdResponseModel;
import com.gartelin.ad.request.UrlMacroReplacer;
import com.gartelin.ad.utils.AdGlobalConfig;
import com.gartelin.ad.utils.DebugConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 广告HTTP Client，负责广告的请求，发出请求并把数据通过回调返回
 */

public class AdHttpClient {

    private Retrofit retrofit;
    private AdApi adService;

    /**
     * Holder class: the client is created once, the first time getInstance loads this class.
     */
    private static class SingletonHolder {
        private static final AdHttpClient INSTANCE = new AdHttpClient();
    }

    public static AdHttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AdHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(5, TimeUnit.SECONDS);
        if (DebugConfig.isDebug) {
            //设置 Debug Log 模式
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs the full headers and bodies of every request and response.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(httpLoggingInterceptor);
        }

        // The base URL is read from AdGlobalConfig only here, so adServerUrl must hold a valid URL
        // before the first getInstance call; requestAds reads adServerUrl again on every call for
        // its endpoint.
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(AdGlobalConfig.adServerUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        adService = retrofit.create(AdApi.class);
    }

    public void requestAds(AdRequestFactory request, final AdDataInterface listener) {
        try {
            final TotalBean requestBean = request.getRequest();

            // The endpoint is passed as a full address, built from the current adServerUrl plus a
            // fixed bid path, together with the configured user agent.
            adService.requestAd(AdGlobalConfig.userAgent, AdGlobalConfig.adServerUrl + "bidRequest/hk", requestBean)
                    .enqueue(new Callback<AdResponseModel>() {
                        @Override
                        public void onResponse(Call<AdResponseModel> call, Response<AdResponseModel> response) {
                            //Code为 0 表示返回数据为 OK
                            AdResponseModel responseModel = response.body();
                            // A null body (for example on an HTTP error status, where Retrofit
                            // leaves body() null) or any non-zero Code becomes the generic failure
                            // "No ads"; the listener is not told which case occurred.
                            if (responseModel != null && responseModel.Code == 0) {
                                listener.onResponse(responseModel);
                            } else {
                                listener.onFailure("No ads");
                            }
                        }

                        @Override
                        public void onFailure(Call<AdResponseModel> call, Throwable t) {
                            // Network and conversion errors arrive here; the message passed on may
                            // be null.
                            listener.onFailure(t.getMessage());
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown synchronously, for example while building the request, and
            // reports them through the same failure callback.
            listener.onFailure(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 上报广告曝光，请求成功或失败都回调onSuccess
     */
    public void reportImpression(Context context, String impTrackingUrl, final ReportSuccessListener listener) {
        //曝光URL中包含__APP__宏，需要先替换
        String finalUrl = UrlMacroReplacer.replaceAppMacro(context, impTrackingUrl);
        // Fire-and-forget: the response body is ignored, and listener may be null.
        adService.report(AdGlobalConfig.userAgent, finalUrl)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (null != listener) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        if (null != listener) {
                            listener.onSuccess();
                        }
                    }
                });

    }

}
