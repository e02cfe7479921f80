package com.google.android.gms.wearable;

/** Stand-in for Google Play services' MessageEvent: a message the other device sent here. */
public interface MessageEvent {
    String getPath();
}
