package com.syrifen.lib.google.billing.util;

/** Billing stand-in's Purchase: a product this account owns, with the payload it was bought with. */
public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + mSku + "}";
    }
}
