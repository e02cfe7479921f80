package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker: a point on the map with a title and snippet. Showing its info
 * window is the map's work, which it hands on to.
 */
public final class Marker {

    /** What the map does when a marker's info window is asked for. */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);
    }

    private final InfoWindowHost mHost;
    private final MarkerOptions mOptions;

    public Marker(InfoWindowHost host, MarkerOptions options) {
        mHost = host;
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public String getSnippet() {
        return mOptions.mSnippet;
    }

    /** A marker made invisible shows no info window. */
    public void showInfoWindow() {
        if (mOptions.mVisible) {
            mHost.showInfoWindow(this);
        }
    }
}
