/*
 * Keeps a single premium-unlock flag in sync with store purchases, building on the billing base
 * class. An inventory query or a premium purchase writes the flag into the private preferences
 * file "IN_APP" under "KEY_PREMIUM", and isPremium reads it back. Any other purchase is passed to
 * consume, so a donation product can be bought again. Both the read and the write need the
 * inherited mContext; without it the flag is never stored and always reads false.
 */
package com.qualario.wear.watchfinder.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrifen.lib.google.billing.IabManager;
import com.syrifen.lib.google.billing.util.Inventory;
import com.syrifen.lib.google.billing.util.Purchase;
import com.syrifen.lib.util.LogLib;

public class InAppManager extends IabManager
{
    private static final String TAG = InAppManager.class.getSimpleName();
    
    /**
     * The holder class builds the instance on first use; sInAppManager then caches that same
     * object for later calls.
     */
    public static InAppManager get()
    {
        if(sInAppManager == null)
        {
            sInAppManager = SingletonHolder.holder;
        }
        return sInAppManager;
    }
    
    private static final class SingletonHolder
    {
        public static final InAppManager holder = new InAppManager();
    }


    private static final String BASE64ENCODEDPUBLICKEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private static InAppManager sInAppManager;
    private static final String SKU = "com.qualario.wear.watchfinder";
    /**
     * Every product id is the base id plus a suffix; the premium one, for example, becomes
     * "com.qualario.wear.watchfinder.premium".
     */
    public static final String SKU_PREMIUM = SKU.concat(".premium");
    public static final String SKU_DONATE_DRINKS = SKU.concat(".drinks");
    public static final String SKU_DONATE_SNACK = SKU.concat(".snack");
    public static final String SKU_DONATE_COFFEE = SKU.concat(".coffee");
    public static final String SKU_DONATE_PIZZA = SKU.concat(".pizza");
    public static final String[] DONATES = new String[] { SKU_DONATE_DRINKS, SKU_DONATE_SNACK, SKU_DONATE_COFFEE, SKU_DONATE_PIZZA };
    private static final String IN_APP = "IN_APP";
    private static final String KEY_PREMIUM = "KEY_PREMIUM";


    public InAppManager()
    {
        super(BASE64ENCODEDPUBLICKEY);
    }

    @Override
    protected void handleSetup()
    {
    }

    @Override
    protected void handleQueryInventory(Inventory inv)
    {
        // A null inventory leaves the stored flag as it was.
        if(inv != null)
        {
            Purchase premiumPurchase = inv.getPurchase(SKU_PREMIUM);
            // This can also clear the flag: when the premium purchase is missing or its payload
            // check fails, false is written.
            setPremium((premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)));
        }
    }


    @Override
    protected void handleConsume(Purchase purchase)
    {
    }

    @Override
    protected boolean verifyProducts(String productsId)
    {
        // Exactly the five listed product ids are accepted: premium and the four donations.
        return SKU_PREMIUM.equals(productsId) || SKU_DONATE_DRINKS.equals(productsId) || SKU_DONATE_SNACK.equals(productsId) || SKU_DONATE_COFFEE.equals(productsId) || SKU_DONATE_PIZZA.equals(productsId);
    }

    @Override
    protected void handlePurchase(Purchase info)
    {
        // Only the premium id sets the flag; every other purchase is consumed.
        if(isPremiumProduct(info))
        {
            LogLib.d("InAppManager", "handlePurchase >>> PREMIUM");
            setPremium(true);
        }
        else
        {
            consume(info);
        }
    }

    public boolean isPremiumProduct(Purchase info)
    {
        return SKU_PREMIUM.equals(info.getSku());
    }

    public boolean isPremium()
    {
        // Without a context this reports false, whatever was stored before.
        if(mContext != null)
        {
            SharedPreferences sp = mContext.getSharedPreferences(IN_APP, Context.MODE_PRIVATE);
            return sp.getBoolean(KEY_PREMIUM, false);
        }
        return false;
    }

    private void setPremium(boolean premium)
    {
        if(mContext != null)
        {
            SharedPreferences sp = mContext.getSharedPreferences(IN_APP, Context.MODE_PRIVATE);
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            sp.edit().putBoolean(KEY_PREMIUM, premium).apply();
        }
    }

}
