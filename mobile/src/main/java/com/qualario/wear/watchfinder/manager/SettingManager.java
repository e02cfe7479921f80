/*
 * Gives typed access to the app settings kept in the default shared preferences, with a default
 * value for each setting. The key strings come from string resources. They are loaded, and the
 * change listener is registered, only on the first get(context) call, so every getter depends on
 * that call happening first. A private listener passes changes to the power, disconnect-alert and
 * both vibrate settings to one observer. Interval, sound and volume changes are not passed on.
 */
package com.qualario.wear.watchfinder.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.qualario.wear.watchfinder.R;

public class SettingManager
{

    /**
     * These fields stay null until the first get(context) call fills them from resources.
     */
    public static String KEY_TURN_ON;
    public static String KEY_INTERVAL;

    public static String KEY_DISCONNECT;
    public static String KEY_DISCONNECT_SOUND_DEFAULT;
    public static String KEY_DISCONNECT_SOUND;
    public static String KEY_DISCONNECT_VOLUME;
    public static String KEY_DISCONNECT_VIBRATE;

    public static String KEY_FIND_SOUND_DEFAULT;
    public static String KEY_FIND_SOUND;
    public static String KEY_FIND_VOLUME;
    public static String KEY_FIND_VIBRATE;

    private static SharedPreferences sSp;
    private static SharedPreferences.OnSharedPreferenceChangeListener sSettingChangeListenerForWear;

    /**
     * sSp being null means setup has not yet run. Once it has, later calls only return the holder
     * instance.
     */
    public static final SettingManager get(Context context)
    {
        if (sSp == null)
        {
            sSp = PreferenceManager.getDefaultSharedPreferences(context);
            sSp.registerOnSharedPreferenceChangeListener(abstractSettingChangeListener);

            KEY_TURN_ON = context.getString(R.string.setting_turn_on_key);
            KEY_INTERVAL = context.getString(R.string.setting_interval_key);

            KEY_DISCONNECT = context.getString(R.string.setting_disconnect_key);
            KEY_DISCONNECT_SOUND_DEFAULT = context.getString(R.string.setting_disconnect_sound_default_key);
            KEY_DISCONNECT_SOUND = context.getString(R.string.setting_disconnect_sound_key);
            KEY_DISCONNECT_VOLUME = context.getString(R.string.setting_disconnect_volume_key);
            KEY_DISCONNECT_VIBRATE = context.getString(R.string.setting_disconnect_vibrate_key);

            KEY_FIND_SOUND_DEFAULT = context.getString(R.string.setting_find_sound_default_key);
            KEY_FIND_SOUND = context.getString(R.string.setting_find_sound_key);
            KEY_FIND_VOLUME = context.getString(R.string.setting_find_volume_key);
            KEY_FIND_VIBRATE = context.getString(R.string.setting_find_vibrate_key);
        }
        return SingletonHolder.holder;
    }

    private static SharedPreferences.OnSharedPreferenceChangeListener abstractSettingChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // The calls are made on the constant, so a null key, or a key outside this set of
            // four, is ignored without error.
            if (KEY_TURN_ON.equals(key) || KEY_DISCONNECT.equals(key) || KEY_DISCONNECT_VIBRATE.equals(key) || KEY_FIND_VIBRATE.equals(key))
            {
                if (sSettingChangeListenerForWear != null)
                {
                    sSettingChangeListenerForWear.onSharedPreferenceChanged(sharedPreferences, key);
                }
            }
        }
    };

    /**
     * There is one observer slot; a new registration replaces the previous listener.
     */
    public void registerSettingChangeObserverForWear(SharedPreferences.OnSharedPreferenceChangeListener changeListener)
    {
        sSettingChangeListenerForWear = changeListener;
    }

    public void unregisterSettingChangeObserverForWear()
    {
        sSettingChangeListenerForWear = null;
    }

    public boolean isTurnOn()
    {
        // All boolean settings default to true when nothing is stored.
        return sSp.getBoolean(KEY_TURN_ON, true);
    }

    public int getInterval()
    {
        // The interval is stored as text, in minutes, and defaults to "5". Text that is not a
        // number makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(sSp.getString(KEY_INTERVAL, "5"));
    }

    public long getIntervalLong()
    {
        // Converts minutes to milliseconds, so the default 5 gives 300000. The multiplication is
        // done in int before widening to long, so the result is exact only up to 35791 minutes.
        return 60 * 1000 * getInterval();
    }

    //DISCONNECT
    public boolean isDisconnectAlert()
    {
        return sSp.getBoolean(KEY_DISCONNECT, true);
    }

    public boolean isDisconnectSound()
    {
        return sSp.getBoolean(KEY_DISCONNECT_SOUND, true);
    }

    public Uri getDisconnectSoundDefault()
    {
        // When no sound URI is stored, the system's default alarm ringtone URI is used.
        return Uri.parse(sSp.getString(KEY_DISCONNECT_SOUND_DEFAULT, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()));
    }

    public int getDisconnectVolume()
    {
        // Volume is stored as an int and defaults to 100.
        return sSp.getInt(KEY_DISCONNECT_VOLUME, 100);
    }

    public boolean isDisconnectVibrate()
    {
        return sSp.getBoolean(KEY_DISCONNECT_VIBRATE, true);
    }

    // FIND
    public boolean isFindSound()
    {
        return sSp.getBoolean(KEY_FIND_SOUND, true);
    }

    public Uri getFindSoundDefault()
    {
        return Uri.parse(sSp.getString(KEY_FIND_SOUND_DEFAULT, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()));
    }

    public int getFindVolume()
    {
        return sSp.getInt(KEY_FIND_VOLUME, 100);
    }

    public boolean isFindVibrate()
    {
        return sSp.getBoolean(KEY_FIND_VIBRATE, true);
    }

    private static final class SingletonHolder
    {
        protected static final SettingManager holder = new SettingManager();
    }
}
