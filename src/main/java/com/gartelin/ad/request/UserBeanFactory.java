/*
 * Wraps the given id in a new UserBean; the Context argument is not read.
 */
package com.gartelin.ad.request;

import android.content.Context;

import com.gartelin.ad.model.bid.request.UserBean;

/**
 * 数据工厂，创建相关Bean
 */
public class UserBeanFactory {

    /**
     * 获取UserBean
     */
    public static UserBean createUserBean(Context context, String id) {
        UserBean bean = new UserBean();
        bean.id = id;

        return bean;
    }
}
