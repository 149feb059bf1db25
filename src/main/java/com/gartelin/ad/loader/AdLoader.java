/*
 * Validates an ad request, fills in default sizes per ad type, sends the request through
 * AdHttpClient and delivers a checked result to the caller. Each reply is filtered by hasValidAd.
 * Image types 1 and 2 then go through ImageDownloadTask, which fetches the first creative image
 * with Glide on a background thread and reports success only once the file is in hand. Types 7 and
 * 10 are reported as soon as the response validates. AdRequestFactory.adStyle is static state that
 * loadAd rewrites on each call before building the request.
 */
package com.gartelin.ad.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.gartelin.ad.AdRequestFactory;
import com.gartelin.ad.callback.AdDataInterface;
import com.gartelin.ad.callback.AdLoadDataInterface;
import com.gartelin.ad.model.bid.response.AdResponseModel;
import com.gartelin.ad.utils.AdLogger;
import com.gartelin.ad.utils.ContextUtils;

import java.io.File;

/**
 * 广告数据请求和获取管理器，负责广告的请求，负责广告数据的获取和设置
 */

public class AdLoader {

    /**
     * Created once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final AdLoader INSTANCE = new AdLoader();
    }

    public static AdLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AdLoader() {
    }

    /**
     * 通过 AD id 加载广告数据
     * 服务器返回结果后，由回调传输收到的广告数据
     *
     * @param context  Context
     * @param adId     广告ID
     * @param adType   广告类型，支持 1、2、7、10
     * @param width    接入方指定广告的宽，单位 px，为0时使用默认值
     * @param height   接入方指定广告的高，单位 px，为0时使用默认值
     * @param listener 回调，服务器返回结果后，由回调传输收到的广告数据
     */
    public void loadAd(final Context context, String adId, int adType, int width, int height, final AdLoadDataInterface listener) {
        // Unsupported types fail at once and no request is sent.
        if (adType != 1
                && adType != 2
                && adType != 7
                && adType != 10) {
            if (listener != null) {
                listener.onLoadDataFailure("No support type");
            }
            return;
        }

        final int TYPE_IMG_WIDTH = 1080;
        final int TYPE_IMG_HEIGHT = 1920;

        // view starts at 5 and changes to 10 only for types 7 and 10 in the size branches below.
        int view = 5;
        // Cleared on every call so that a style left by an earlier type 10 load does not carry
        // into this request.
        AdRequestFactory.adStyle = "";
        // Caller sizes are used only when both are non-zero. In that case the type branches are
        // skipped, so view stays 5 and adStyle stays empty even for types 7 and 10. If either size
        // is zero, both are replaced; for example, type 7 with 300x0 becomes 64x64.
        if (width != 0 && height != 0) {
            //使用接入方指定的宽高
        } else if (adType == 1) {
            width = TYPE_IMG_WIDTH;
            height = TYPE_IMG_HEIGHT;
        } else if (adType == 2) {
            width = TYPE_IMG_WIDTH;
            height = TYPE_IMG_HEIGHT;
        } else if (adType == 10) {
            width = TYPE_IMG_WIDTH;
            height = TYPE_IMG_HEIGHT;
            view = 10;
            AdRequestFactory.adStyle = AdRequestFactory.insertTextStyle;
        } else if (adType == 7) {
            width = 64;
            height = 64;
            view = 10;
        }

        // Checked after adStyle has already been reset, so an empty ID still clears the shared
        // style.
        if (TextUtils.isEmpty(adId)) {
            if (listener != null) {
                listener.onLoadDataFailure("The ad ID can not be null");
            }
            return;
        }

        AdRequestFactory request = new AdRequestFactory.Builder()
                .setSize(width, height)
                .setAdViewType(view)
                .build(context, adId, ContextUtils.getUserId(context));

        AdHttpClient.getInstance().requestAds(request, new AdDataInterface() {
            @Override
            public void onResponse(AdResponseModel adResponseModel) {
                // A null model ends the call here without any listener callback.
                if (adResponseModel == null) return;

                // Set before validation, so the model handed to the listener carries the type it
                // was loaded for.
                adResponseModel.setCurrentAdType(adType);

                AdLogger.debug("获取广告成功");
                if (listener != null) {
                    boolean hasValidAd = hasValidAd(adResponseModel, adType);
                    AdLogger.debug("验证广告广告结果：" + hasValidAd);
                    if (hasValidAd) {
                        // Image types are delivered only after the first curl image of the first
                        // bid is downloaded; other types are delivered at once.
                        if (adType == 1
                                || adType == 2) {
                            AdLogger.debug("进行广告图片下载");
                            //广告图片url curl
                            new ImageDownloadTask(context, listener, adResponseModel).execute(adResponseModel.seatbid.get(0).bids.get(0).banner.curl.get(0));
                        } else {
                            listener.onLoadDataResponse(adResponseModel);
                        }
                    } else {
                        // Also reached when the server returned Code 0 but the first bid lacks the
                        // fields that hasValidAd requires.
                        listener.onLoadDataFailure("No ads");
                    }
                }

            }

            @Override
            public void onFailure(String errorInfo) {
                if (listener != null) {
                    listener.onLoadDataFailure(errorInfo);
                }
            }

        });
    }

    /**
     * Inspects only the first seatbid and its first bid. Types 1 and 2 need a banner with at least
     * one curl entry; any other type needs a nativeX whose first asset has non-empty text. Any
     * exception thrown while reading the model yields false.
     */
    private boolean hasValidAd(AdResponseModel responseModel, int adType) {
        try {
            if (responseModel == null) {
                return false;
            }

            if (responseModel.seatbid == null || responseModel.seatbid.size() <= 0) {
                return false;
            }

            if (responseModel.seatbid.get(0).bids == null || responseModel.seatbid.get(0).bids.size() <= 0) {
                return false;
            }

            if (adType == 1 || adType == 2) {
                if (responseModel.seatbid.get(0).bids.get(0).banner == null) {
                    return false;
                }

                if (responseModel.seatbid.get(0).bids.get(0).banner.curl == null || responseModel.seatbid.get(0).bids.get(0).banner.curl.size() <= 0) {
                    return false;
                }

            } else {
                if (responseModel.seatbid.get(0).bids.get(0).nativeX == null) {
                    return false;
                }

                if (responseModel.seatbid.get(0).bids.get(0).nativeX.assets == null || responseModel.seatbid.get(0).bids.get(0).nativeX.assets.size() <= 0) {
                    return false;
                }

                if (responseModel.seatbid.get(0).bids.get(0).nativeX.assets.get(0).text == null) {
                    return false;
                }

                if (TextUtils.isEmpty(responseModel.seatbid.get(0).bids.get(0).nativeX.assets.get(0).text.value)) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inner task that downloads one image URL in the background, then calls back on the main
     * thread with the model it was given, not with the file.
     */
    public class ImageDownloadTask extends AsyncTask<String, Void, File> {
        private final Context context;
        private AdLoadDataInterface listener;
        private AdResponseModel responseModel;
        private String url;

        public ImageDownloadTask(Context context, AdLoadDataInterface listener, AdResponseModel responseModel) {
            this.context = context;
            this.listener = listener;
            this.responseModel = responseModel;
        }

        @Override
        protected File doInBackground(String... strings) {
            return downloadImage(strings);
        }

        @Override
        protected void onPostExecute(File file) {
            onImageDownloaded(file);
        }

        protected File downloadImage(String... strings) {
            // Only the first argument is used.
            url = strings[0];
            try {
                // Glide's get() blocks until the file is cached, which is why this runs in
                // doInBackground and not on the main thread; any failure becomes null.
                return Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception e) {
                return null;
            }
        }

        protected void onImageDownloaded(File file) {
            // A null file means the download failed, so the whole load is reported as a failure
            // even though the ad data passed validation.
            if (file == null) {
                AdLogger.debug("广告图片下载失败");
                if (listener != null) {
                    listener.onLoadDataFailure("获取广告失败");
                }
                return;
            }

            if (listener != null) {
                AdLogger.debug("广告图片下载成功");
                listener.onLoadDataResponse(responseModel);
            }
        }
    }
}
