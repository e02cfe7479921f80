package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' DataMap: typed values by key. A missing or differently typed
 * value reads as the default: false, 0, or null.
 */
public class DataMap {

    private final Map<String, Object> mValues = new HashMap<String, Object>();

    DataMap copy() {
        DataMap copy = new DataMap();
        copy.mValues.putAll(mValues);
        return copy;
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    public double getDouble(String key) {
        Object value = mValues.get(key);
        return value instanceof Double ? (Double) value : 0d;
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public long getLong(String key) {
        Object value = mValues.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    /**
     * No equals is overridden, so two maps with the same values are unequal here, unlike Play
     * services' DataMap, which compares contents.
     */
    @Override
    public String toString() {
        return mValues.toString();
    }
}
