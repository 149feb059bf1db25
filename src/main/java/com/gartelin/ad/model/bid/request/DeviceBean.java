/*
 * Device section of a bid request, held as public fields for network, screen size, identifiers and
 * user agent; unset ints stay 0 and unset strings stay null.
 */
package com.gartelin.ad.model.bid.request;

/**
 * 设备信息
 */
public class DeviceBean {
    public String ip;
    public int devicetype;
    public String model;
    public String make;
    public String os;
    public String osv;
    public int h;
    public int w;
    public int connectiontype;
    public String aidplain;
    public String imeimd5;
    public String imeiplain;
    public int carrier;
    public String macplain;
    public String ua;
}
