/*
 * Root of the bid request body that AdApi.requestAd posts; site and geo are typed Object, so any
 * shape, or null, fits there.
 */
package com.gartelin.ad.model.bid.request;

import java.util.List;

/**
 * 竞价请求
 */
public class TotalBean {
    public String id;
    public boolean istest;
    public List<ImpBean> imp;
    public Object site;
    public AppBean app;
    public DeviceBean device;
    public Object geo;
    public UserBean user;
    public String sdkversion;
}
