/*
 * Takes one high-accuracy location fix, reverse-geocodes it and sends it out along two routes: to
 * ServiceMessageToWear for the watch, and to LocationLogManager for the local log. onHandleIntent
 * connects the LocationClient and blocks on the mDone latch. onConnected then requests updates,
 * and the first onLocationChanged saves the fix, disconnects and releases the latch.
 * onConnectionFailed releases the latch without saving anything. The worker thread and these
 * callbacks share mLocationClient and mDone.
 */
package com.qualario.wear.watchfinder.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.qualario.wear.watchfinder.common.defined.Constants;
import com.qualario.wear.watchfinder.manager.LocationLogManager;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class ServiceLocationSave extends IntentService implements
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = ServiceLocationSave.class.getSimpleName();
    /**
     * Asks for updates every 3000 ms, or as fast as 16 ms. Only the first update is used, because
     * onLocationChanged disconnects right after saving it.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(3000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            ;
    private LocationClient mLocationClient;
    /**
     * Set anew for each intent, so the callbacks always count down the latch that the current
     * onHandleIntent is waiting on.
     */
    private CountDownLatch mDone;

    // ==================================================
    // Constructor ======================================
    // ==================================================
    public ServiceLocationSave() {
        super("ServiceLocationSave");
    }

    // ==================================================
    // Override Method ==================================
    // ==================================================
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent >> " + intent);
        if (intent == null) return;

        // The client is reused across intents. connect() is asynchronous and the fix arrives on
        // the main thread through onConnected and onLocationChanged, so this worker waits for it:
        // the service stops only once the fix is saved or the connection has failed.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this.getApplicationContext(), this, this);
        }
        // A CountDownLatch cannot be reset once it reaches zero, so each intent needs a fresh one
        // with count 1.
        mDone = new CountDownLatch(1);
        mLocationClient.connect();
        try {
            // await has no timeout. The worker stays here until onLocationChanged or
            // onConnectionFailed counts down, or until the thread is interrupted.
            mDone.await();
        } catch (InterruptedException e) {
            // Disconnecting on interrupt stops further location callbacks for this request.
            mLocationClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLocationClient.requestLocationUpdates(REQUEST, this);
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onLocationChanged(Location location) {
        this.saveData(location);
        mLocationClient.disconnect();
        // Counting down only after saveData returns means the worker resumes, and the service may
        // stop, only once the fix has been handed to both routes.
        mDone.countDown();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failure path: nothing is saved and the waiting worker is released.
        mDone.countDown();
    }

    // ==================================================
    // Private Method ===================================
    // ==================================================
    private void saveData(Location location) {
        if (location == null) {
            Log.d(TAG, "***************** save data location null 1 *****************");
            // A null fix falls back to the client's last known location. If that is also null,
            // nothing is sent or logged.
            location = mLocationClient.getLastLocation();
            if (location == null) {
                Log.d(TAG, "***************** save data last location null 2 *****************");
                return;
            }
        }

        // Geocoding runs in this callback, so it blocks until the lookup returns or throws.
        String addressStr = this.getAddress(location);
        Double latitude = location.getLatitude();
        Double longitude = location.getLongitude();
        long time = System.currentTimeMillis();

        // The capture time is taken here, when the fix is saved, not from the Location object.
        Intent intent = new Intent(Constants.ACTION_LOCATION_HERE, null, this, ServiceMessageToWear.class)
            .putExtra(Constants.DATA_DOUBLE_LATITUDE, latitude)
            .putExtra(Constants.DATA_DOUBLE_LONGITUDE, longitude)
            .putExtra(Constants.DATA_STRING_ADDRESS, addressStr)
            .putExtra(Constants.DATA_LONG_DATETIME, time)
            ;

        // The fix goes to the watch first and then into the local log, with the same time value
        // for both.
        this.startService(intent);
        LocationLogManager.get(this).setLocation(latitude, longitude, addressStr, time);
    }

    /**
     * Returns the default text when the geocoder finds nothing or throws. Otherwise it joins every
     * address line with no separator; for example, lines "1 Main St" and "Springfield" become "1
     * Main StSpringfield".
     */
    private String getAddress(Location location) {
        String addressStr = "no address found.";

        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            Geocoder geocd = new Geocoder(this.getApplicationContext(), Locale.getDefault());
            List<Address> addressList;

            try {
                // Requests at most one address. An empty result keeps the default text.
                addressList = geocd.getFromLocation(lat, lon, 1);

                if (addressList.size() > 0) {
                    Address address = addressList.get(0);
                    addressStr = "";
                    Log.d(TAG, "address > " + address.toString());
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        String addLine = address.getAddressLine(i);
                        addressStr += String.format("%s", addLine);
                    }
                }
            } catch (Exception e){

            }
        }
        return addressStr;
    }
}
