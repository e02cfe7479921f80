package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (Play services is a host program on the
 * device and its old client APIs are served in no version): the outcome of a client's connect.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
