/*
 * Stores four on/off settings in private shared preferences and reads back the find-vibrate one.
 * Callers share one instance through get, which must run before set or isFindVibrate because get
 * is what opens the preference file.
 */
package com.qualario.wear.watchfinder.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the phone's settings that the watch follows in the "setting" preference file. Every flag
 * is on until the phone sends otherwise.
 */
public class SettingManager {

    private static final String SETTING = "setting";

    private static SharedPreferences sSp;

    public static final String KEY_TURN_ON = "turn_on";
    public static final String KEY_DISCONNECT_ALERT = "disconnect_alert";
    public static final String KEY_DISCONNECT_VIBRATE = "disconnect_vibrate";
    public static final String KEY_FIND_VIBRATE = "find_vibrate";

    public static SettingManager get(Context context) {
        // Only the first call's context opens the file; later contexts are ignored until sSp is
        // cleared again.
        if (sSp == null) sSp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return SingletonHolder.holder;
    }

    public void set(boolean turnOn, boolean disconnectAlert, boolean disconnectVibrate, boolean findVibrate) {
        // All four keys go in one edit, and apply saves it to disk in the background.
        sSp.edit()
                .putBoolean(KEY_TURN_ON, turnOn)
                .putBoolean(KEY_DISCONNECT_ALERT, disconnectAlert)
                .putBoolean(KEY_DISCONNECT_VIBRATE, disconnectVibrate)
                .putBoolean(KEY_FIND_VIBRATE, findVibrate)
                .apply();
    }

    public boolean isFindVibrate() {
        return sSp.getBoolean(KEY_FIND_VIBRATE, true);
    }

    private static final class SingletonHolder {
        public static final SettingManager holder = new SettingManager();
    }

}
