/*
 * Stores one location record (latitude, longitude, an address and a timestamp) as strings in a
 * private SharedPreferences file, and formats the stored timestamp as date and time text.
 * get(Context) must be called before anything else, because it opens the preferences file that
 * every other method reads and writes. All callers share one instance and one preferences object.
 */
package com.qualario.wear.watchfinder.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocationManager {

    private static final String LOCATION = "location";

    /**
     * Set by the first get(Context) call and then kept for the life of the process, so contexts
     * passed in later calls are ignored.
     */
    private static SharedPreferences sSp;

    /**
     * Locale.US fixes the AM/PM text. For example, 2:05 PM on March 14 becomes "03.14 PM 02:05"
     * here, "03.14" with FORMAT_DATE and "PM 02:05" with FORMAT_TIME.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("MM.dd a hh:mm", Locale.US);
    private static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("MM.dd", Locale.US);
    private static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("a hh:mm", Locale.US);

    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_DATETIME = "datetime";

    public static LocationManager get(Context context) {
        if (sSp == null) sSp = context.getSharedPreferences(LOCATION, Context.MODE_PRIVATE);
        return SingletonHolder.holder;
    }

    /**
     * Each value is stored as text, and a null address is stored as the string "null" by
     * String.valueOf. The datetime is taken to be epoch milliseconds, which the format getters
     * parse back. apply() writes the four keys in one asynchronous commit.
     */
    public void set(double latitude, double longitude, String address, long datetime) {
        sSp.edit()
                .putString(KEY_LATITUDE, String.valueOf(latitude))
                .putString(KEY_LONGITUDE, String.valueOf(longitude))
                .putString(KEY_ADDRESS, String.valueOf(address))
                .putString(KEY_DATETIME, String.valueOf(datetime))
                .apply();
    }

    public SharedPreferences getSharedPreference() {
        return sSp;
    }

    public String getLatitude() {
        // Returns "" when nothing has been stored yet, and so do the other plain getters.
        return sSp.getString(KEY_LATITUDE, "");
    }

    public String getLongitude() {
        return sSp.getString(KEY_LONGITUDE, "");
    }

    public String getAddress() {
        return sSp.getString(KEY_ADDRESS, "");
    }

    public String getDatetime() {
        return sSp.getString(KEY_DATETIME, "");
    }

    public String getDateTimeFormat() {
        // An empty datetime gives "". Otherwise the stored text is parsed back to a long, so a
        // value that is not a number would throw NumberFormatException.
        return !TextUtils.isEmpty(getDatetime()) ? FORMAT.format(Long.valueOf(getDatetime())) : "";
    }

    public String getDateFormat() {
        return !TextUtils.isEmpty(getDatetime()) ? FORMAT_DATE.format(Long.valueOf(getDatetime())) : "";
    }

    public String getTimeFormat() {
        return !TextUtils.isEmpty(getDatetime()) ? FORMAT_TIME.format(Long.valueOf(getDatetime())) : "";
    }

    /**
     * The holder class is initialized the first time get() reads it, so the single instance is
     * created lazily and only once.
     */
    private static final class SingletonHolder {
        public static final LocationManager holder = new LocationManager();
    }

}
