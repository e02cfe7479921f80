/*
 * Stores the single most recent location fix (latitude, longitude, address and time) as strings in
 * the default shared preferences and reads it back. A new fix overwrites the previous one. One
 * outside observer can be told when a new fix arrives, because a private listener passes on only
 * changes to the datetime key. The getters read sSp, so get(context) must run first. The datetime
 * is kept as epoch milliseconds and turned into display text on each read.
 */
package com.qualario.wear.watchfinder.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocationLogManager
{
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_DATETIME = "datetime";

    private static SharedPreferences sSp;
    private static SharedPreferences.OnSharedPreferenceChangeListener sLocationChangeListener;
    /**
     * All four patterns use Locale.US: "MM.dd" is month and day, "a" is the AM/PM marker and
     * "hh:mm" is a 12-hour clock time.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("MM.dd a hh:mm", Locale.US);
    private static final SimpleDateFormat FORMAT_FULL = new SimpleDateFormat("yyyy.MM.dd a hh:mm", Locale.US);
    private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("MM.dd", Locale.US);
    private static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("a hh:mm", Locale.US);
    
    /**
     * Only the first call sets up the preferences and the private listener; later calls ignore
     * their context.
     */
    public static LocationLogManager get(Context context)
    {
        if(sSp == null)
        {
            sSp = PreferenceManager.getDefaultSharedPreferences(context);
            sSp.registerOnSharedPreferenceChangeListener(abstractLocationChangeListener);
        }
        return SingletonHolder.holder;
    }
    
    /**
     * Changes to latitude, longitude or address are not passed on. A fix reaches the observer
     * through its datetime key, which setLocation writes in the same edit.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener abstractLocationChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            if(KEY_DATETIME.equals(key))
            {
                if(sLocationChangeListener != null)
                {
                    sLocationChangeListener.onSharedPreferenceChanged(sharedPreferences, key);
                }
            }
        }
    };
    
    /**
     * There is one observer slot, so registering a second listener replaces the first.
     */
    public void registerLocationChangeObserver(SharedPreferences.OnSharedPreferenceChangeListener changeListener)
    {
        sLocationChangeListener = changeListener;
    }

    public void unregisterLocationChangeObserver()
    {
        sLocationChangeListener = null;
    }
    
    /**
     * Every value is written as text in one edit. A null address goes through String.valueOf and
     * is stored as the four-character string "null".
     */
    public void setLocation(double latitude, double longitude, String address, long datetime)
    {
        sSp.edit()
        .putString(KEY_LATITUDE, String.valueOf(latitude))
        .putString(KEY_LONGITUDE, String.valueOf(longitude))
        .putString(KEY_ADDRESS, String.valueOf(address))
        .putString(KEY_DATETIME, String.valueOf(datetime))
        .apply();
    }

    public double getLatitude()
    {
        // Returns 0.0 when no fix has been stored yet.
        return Double.valueOf(sSp.getString(KEY_LATITUDE, "0.0"));
    }

    public double getLongitude()
    {
        return Double.valueOf(sSp.getString(KEY_LONGITUDE, "0.0"));
    }

    public String getAddress()
    {
        return sSp.getString(KEY_ADDRESS, "");
    }

    public String getDatetime()
    {
        return sSp.getString(KEY_DATETIME, "");
    }
    
    public String getDateTimeFormatWithoutYear()
    {
        // When no fix has been stored this returns an empty string. Otherwise the stored text is
        // read as milliseconds and formatted without the year.
        return TextUtils.isEmpty(getDatetime()) ? "" : FORMAT.format(Long.valueOf(getDatetime()));
    }

    public String getDateTimeFormat()
    {
        return TextUtils.isEmpty(getDatetime()) ? "" : FORMAT_FULL.format(Long.valueOf(getDatetime()));
    }

    public String getDateFormat()
    {
        return TextUtils.isEmpty(getDatetime()) ? "" : FORMAT_DATE.format(Long.valueOf(getDatetime()));
    }

    public String getTimeFormat()
    {
        return TextUtils.isEmpty(getDatetime()) ? "" : FORMAT_TIME.format(Long.valueOf(getDatetime()));
    }


    private static final class SingletonHolder
    {
        public static final LocationLogManager holder = new LocationLogManager();
    }

}
