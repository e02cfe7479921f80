package com.google.android.gms.wearable;

/** Stand-in for Google Play services' DataMapItem: a data item read as its DataMap. */
public class DataMapItem {

    private final DataMap mDataMap;

    private DataMapItem(DataMap dataMap) {
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item.mDataMap.copy());
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
