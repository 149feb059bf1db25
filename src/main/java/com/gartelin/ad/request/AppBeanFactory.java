/*
 * Builds the AppBean that describes the host app: its package name and display name, plus a
 * ContentBean only when at least one vertical string is non-empty.
 */
package com.gartelin.ad.request;

import android.content.Context;
import android.text.TextUtils;

import com.gartelin.ad.model.bid.request.AppBean;
import com.gartelin.ad.model.bid.request.ContentBean;
import com.gartelin.ad.utils.AppUtils;

/**
 * 数据工厂，获取本地手机数据，创建相关Bean
 */
public class AppBeanFactory {

    /**
     * 获取AppBean
     */
    public static AppBean createAppBean(Context context, String verticalfirst, String verticalsecond) {
        AppBean appBean = new AppBean();
        appBean.bundle = context.getPackageName();
        appBean.name = AppUtils.getAppName(context);

        // Both verticals are copied as passed, so one of them may still be null or empty.
        if (!TextUtils.isEmpty(verticalfirst) || !TextUtils.isEmpty(verticalsecond)) {
            appBean.content = new ContentBean();
            appBean.content.verticalfirst = verticalfirst;
            appBean.content.verticalsecond = verticalsecond;
        }

        return appBean;
    }

}
