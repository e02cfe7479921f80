package com.qualario.wear.watchfinder.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the premium state the phone sends in the "IN_APP" preference file. The watch buys
 * nothing itself.
 */
public class InAppManager {

    private static final String IN_APP = "IN_APP";
    private static final String KEY_PREMIUM = "KEY_PREMIUM";

    private static SharedPreferences sSp;

    public static InAppManager get(Context context) {
        if (sSp == null) sSp = context.getSharedPreferences(IN_APP, Context.MODE_PRIVATE);
        return SingletonHolder.holder;
    }

    public void setPremium(boolean premium) {
        sSp.edit().putBoolean(KEY_PREMIUM, premium).apply();
    }

    private static final class SingletonHolder {
        public static final InAppManager holder = new InAppManager();
    }

}
