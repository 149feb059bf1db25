/*
 * Two category strings nested under the app section of a bid request.
 */
package com.gartelin.ad.model.bid.request;

/**
 * 应用的垂直分类
 */
public class ContentBean {
    public String verticalfirst;
    public String verticalsecond;
}
