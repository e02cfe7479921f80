package com.google.android.gms.wearable;

/** Stand-in for Google Play services' wearable Node (the old API is served in no version). */
public interface Node {
    String getId();

    String getDisplayName();
}
