/*
 * Shows a map whose behaviour depends on a flag read once in onCreate from
 * ServiceWearableListener.isConnected(). When the flag is false, onResume places a marker at the
 * position stored by LocationLogManager, showing its address and time in a custom info window, and
 * the camera centers on that marker. When the flag is true, onResume starts ServiceLocationSave
 * with ACTION_LOCATION_HERE, and the camera follows live fixes instead. A LocationClient is
 * created lazily, connected in onResume and disconnected in onPause. Its onConnected callback
 * registers for updates and makes the first camera move.
 */
package com.qualario.wear.watchfinder.act;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qualario.wear.watchfinder.R;
import com.qualario.wear.watchfinder.common.defined.Constants;
import com.qualario.wear.watchfinder.manager.LocationLogManager;
import com.qualario.wear.watchfinder.service.ServiceLocationSave;
import com.qualario.wear.watchfinder.service.ServiceWearableListener;

public class ActMap extends ActAbs implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Updates are requested every 5000 ms at high accuracy; setFastestInterval lets faster fixes,
	 * down to 16 ms apart, reach onLocationChanged.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000)
			.setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	/**
	 * Both moveToLocation and moveToMarker use this zoom level, so live and logged positions show
	 * at the same scale.
	 */
	private static final int MAP_ZOOM = 18;

	private GoogleMap mMap;
    /**
     * This is set only when a logged location exists; it stays null otherwise, which makes
     * moveToMarker do nothing.
     */
    private Marker mMarker;

	private LocationClient mLocationClient;

    /**
     * This flag is read once in onCreate and is not refreshed on resume, so the activity keeps one
     * mode until it is recreated.
     */
    private boolean isConnected;

    /**
     * Tapping anywhere on the map re-centers on the logged marker and reopens its info window;
     * this listener is registered only in the not-connected mode.
     */
    private GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            moveToMarker();
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map);
		checkPremium();

        ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        isConnected = ServiceWearableListener.isConnected();
	}

	@Override
	public boolean onNavigateUp() {
		// Up behaves like Back here.
		onBackPressed();
		return super.onNavigateUp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		// No map means no Play services, so no location client could connect either.
		if (mMap == null) {
			return;
		}
		setUpLocationClientIfNeeded();
		// The connection completes asynchronously, and onConnected makes the camera move when it
		// does. Because onPause disconnects, each resume reconnects.
		mLocationClient.connect();

        if(!isConnected){
            mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
            mMap.setOnMapClickListener(onMapClickListener);

            LocationLogManager llm = LocationLogManager.get(this);

            double latitude = llm.getLatitude();
            double longitude = llm.getLongitude();

            // Either coordinate being exactly 0 counts as no stored data, so a stored pair such as
            // (0.0, 13.4) also shows the toast instead of a marker.
            if(latitude == 0d || longitude == 0d){
                Toast.makeText(this, R.string.toast_no_location_data, Toast.LENGTH_LONG).show();
            }else{
                String title = getString(R.string.last_location);
                String address = llm.getAddress();
                String datetime = llm.getDateTimeFormatWithoutYear();
                // The address and time are separated by a blank line, and getInfoContents puts the
                // whole snippet into one TextView.
                String snippet = address + "\n\n" + datetime;

                // Clearing the map first keeps repeated resumes from stacking duplicate markers.
                mMap.clear();
                mMarker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .title(title)
                        .snippet(snippet)
                        .visible(true));

                mMarker.showInfoWindow();
            }
        }else{
            mMap.getMyLocation();
            // In connected mode no marker is added; the camera is driven by onConnected and
            // onLocationChanged.
            startService(new Intent(Constants.ACTION_LOCATION_HERE, null, this, ServiceLocationSave.class));
        }
	}

	@Override
	public void onPause() {
		if (mLocationClient != null) {
			// The client is null when onResume returned early because the map was unavailable.
			mLocationClient.disconnect();
		}
		super.onPause();
	}

	@Override
	public void onLocationChanged(Location location) {
        // In the not-connected mode, live fixes are ignored so the camera stays on the logged
        // marker.
        if(isConnected){
            moveToLocation(location);
        }
	}

	@Override
	public void onConnected(Bundle bundle) {
		// This runs on every connect, so updates are registered again after each resume.
		mLocationClient.requestLocationUpdates(REQUEST, this);
		if(isConnected){
            // getLastLocation can return null, and moveToLocation reports that case with a toast.
            moveToLocation(mLocationClient.getLastLocation());
        }else{
            moveToMarker();
        }
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	private void setUpMapIfNeeded() {
		if (mMap == null) {
			// getMap can return null; mMap then stays null and the next onResume tries again.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			if (mMap != null) {
				mMap.setMyLocationEnabled(true);
			}
		}
	}

	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			// The client is created once and reused across resumes; this activity receives both
			// the connection and the failure callbacks.
			mLocationClient = new LocationClient(getApplicationContext(), this,
					this);
		}
	}

    private void moveToLocation(Location location) {
        if (location == null){
            Toast.makeText(this, "location null ", Toast.LENGTH_LONG).show();
        }else{
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();

            LatLng latLng = new LatLng(latitude, longitude);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition
                    .fromLatLngZoom(latLng, MAP_ZOOM)));
        }
    }

    private void moveToMarker(){
        if(mMarker != null){
            // The info window is reopened on each move so the address shows again after a map tap.
            mMarker.showInfoWindow();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(mMarker.getPosition(), MAP_ZOOM)));
        }
    }

    /**
     * Returning null from getInfoWindow keeps the default window frame, so only its contents come
     * from view_marker_info, filled from the marker's title and snippet.
     */
    private static class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

        /**
         * The view is inflated once and reused for every marker; its text views are overwritten on
         * each call.
         */
        View mContents;

        public CustomInfoWindowAdapter(Context context) {
            mContents = LayoutInflater.from(context).inflate(R.layout.view_marker_info, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            TextView tvTitle = (TextView)mContents.findViewById(R.id.tvTitle);
            TextView tvSnippet = (TextView)mContents.findViewById(R.id.tvSnippet);
            tvTitle.setText(marker.getTitle());
            tvSnippet.setText(marker.getSnippet());
            return mContents;
        }
    }
}
