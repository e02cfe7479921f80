package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Result (served in no version): an answer with its status. */
public interface Result {
    Status getStatus();
}
