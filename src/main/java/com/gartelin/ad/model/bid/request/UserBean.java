/*
 * User section of a bid request, holding just an id.
 */
package com.gartelin.ad.model.bid.request;

/**
 * 用户信息
 */
public class UserBean {
    public String id;
}
