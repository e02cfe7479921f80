package com.google.android.gms.location;

import android.location.Location;

/** Stand-in for Google Play services' location LocationListener (the old API is served in no version). */
public interface LocationListener {
    void onLocationChanged(Location location);
}
