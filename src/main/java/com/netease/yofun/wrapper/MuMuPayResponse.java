/*
 * The hub server's order as private fields with getters only. With its implicit no-arg
 * constructor, it gets its values by reflection, as Post's parse fills fields whose names match
 * the JSON keys.
 */
package com.netease.yofun.wrapper;

/**
 * The hub server's order for a MuMu payment; actualPrice is in cents.
 */
public class MuMuPayResponse {
    private String appOrderId;
    private String productId;
    private String productName;
    private int actualPrice;
    private String callbackUrl;

    public String getAppOrderId() {
        return appOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getActualPrice() {
        return actualPrice;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
