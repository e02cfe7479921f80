package com.syrifen.lib.google.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrifen.lib.google.billing.util.Inventory;
import com.syrifen.lib.google.billing.util.Purchase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Billing stand-in for the in-app billing client (a billing service: not rebuilt). It answers
 * unpaid: the store (BillingStore) sells nothing, so a purchase is answered with onError, and the
 * inventory holds only what a test's own call put there. startUp sets up and queries at once;
 * the subclass hears of each step first, then the listeners.
 */
public abstract class IabManager {

    private static final String TAG = IabManager.class.getSimpleName();

    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public enum IabRequestType {
        SETUP, QUERY, PURCHASE, CONSUME
    }

    public interface OnIabListener {
        void onSetup();

        void onQuery(Inventory inv);

        void onPurchase(Purchase info);

        void onConsume(Purchase purchase);

        void onError(IabRequestType requestType, int errorCode, String errorMessage);
    }

    protected Context mContext;

    private boolean mDebug;
    private final List<OnIabListener> mListeners = new CopyOnWriteArrayList<OnIabListener>();

    /** Purchases here carry no signature, so the key checks nothing. */
    public IabManager(String publicKey) {
    }

    protected abstract void handleSetup();

    protected abstract void handleQueryInventory(Inventory inv);

    protected abstract void handleConsume(Purchase purchase);

    protected abstract boolean verifyProducts(String productsId);

    protected abstract void handlePurchase(Purchase info);

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void registerInAppListener(OnIabListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterInAppListener(OnIabListener listener) {
        mListeners.remove(listener);
    }

    /** Only the owned purchases of products the subclass accepts are in the inventory. */
    public void startUp(Context context) {
        mContext = context;
        handleSetup();
        for (OnIabListener listener : mListeners) {
            listener.onSetup();
        }
        Inventory inventory = new Inventory();
        for (Purchase purchase : BillingStore.owned(context).getAllPurchases()) {
            if (verifyProducts(purchase.getSku())) {
                inventory.addPurchase(purchase);
            }
        }
        handleQueryInventory(inventory);
        for (OnIabListener listener : mListeners) {
            listener.onQuery(inventory);
        }
    }

    /** Nothing is for sale here: an unknown product is a developer error, any other unavailable. */
    public void purchase(Activity activity, String sku, String payload) {
        if (!verifyProducts(sku)) {
            error(IabRequestType.PURCHASE, BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, "Unknown product: " + sku);
        } else {
            error(IabRequestType.PURCHASE, BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku);
        }
    }

    public void consume(Purchase purchase) {
        Inventory owned = BillingStore.owned(mContext);
        if (owned.getPurchase(purchase.getSku()) == null) {
            error(IabRequestType.CONSUME, BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
            return;
        }
        owned.erasePurchase(purchase.getSku());
        handleConsume(purchase);
        for (OnIabListener listener : mListeners) {
            listener.onConsume(purchase);
        }
    }

    /** No purchase flow is ever started here, so no result is this manager's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing is bound to a billing service here, so there is nothing to release. */
    public void dispose() {
    }

    /** A purchase counts only if its developer payload came back with it. */
    public boolean verifyDeveloperPayload(Purchase purchase) {
        return purchase.getDeveloperPayload() != null;
    }

    private void error(IabRequestType type, int code, String message) {
        if (mDebug) {
            Log.d(TAG, type + " failed (" + code + "): " + message);
        }
        for (OnIabListener listener : mListeners) {
            listener.onError(type, code, message);
        }
    }
}
