package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' MarkerOptions: what a marker is made with. */
public final class MarkerOptions {

    LatLng mPosition;
    String mTitle;
    String mSnippet;
    boolean mVisible = true;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }
}
