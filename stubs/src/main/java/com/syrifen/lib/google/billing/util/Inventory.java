/*
 * Keeps purchases by product id; adding a held id replaces that purchase.
 */
package com.syrifen.lib.google.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Billing stand-in's Inventory: the purchases an account owns, by product id. */
public class Inventory {

    private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases.values());
    }

    public void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public void erasePurchase(String sku) {
        mPurchases.remove(sku);
    }

    @Override
    public String toString() {
        return "Inventory" + mPurchases.values();
    }
}
