/*
 * App section of a bid request: bundle id, name and category content.
 */
package com.gartelin.ad.model.bid.request;

/**
 * 应用信息
 */
public class AppBean {
    public String bundle;
    public String name;
    public ContentBean content;
}
