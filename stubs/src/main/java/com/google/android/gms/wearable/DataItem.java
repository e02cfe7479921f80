package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for Google Play services' DataItem: what was put under a uri of the form
 * wear://&lt;node&gt;/&lt;path&gt;, with its data as a DataMap.
 */
public final class DataItem {

    private final Uri mUri;
    final DataMap mDataMap;

    DataItem(Uri uri, DataMap dataMap) {
        mUri = uri;
        mDataMap = dataMap;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public String toString() {
        return "DataItem{" + mUri + "}";
    }
}
