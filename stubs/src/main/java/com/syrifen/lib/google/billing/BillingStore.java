package com.syrifen.lib.google.billing;

import android.content.Context;

import com.syrifen.lib.google.billing.util.Inventory;
import com.syrifen.lib.google.billing.util.Purchase;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The billing stand-in's store, no class of the billing client: it sells nothing, and the account
 * owns nothing unless a test's own call gives it a purchase with own(). Kept per application, so
 * each start of the app begins with nothing owned.
 */
public final class BillingStore {

    private static final Map<Context, Inventory> OWNED = new WeakHashMap<Context, Inventory>();

    private BillingStore() {
    }

    /** For a test only: the account of this application now owns the purchase. */
    public static void own(Context context, Purchase purchase) {
        owned(context).addPurchase(purchase);
    }

    static synchronized Inventory owned(Context context) {
        Context app = context.getApplicationContext();
        Inventory inventory = OWNED.get(app);
        if (inventory == null) {
            OWNED.put(app, inventory = new Inventory());
        }
        return inventory;
    }
}
