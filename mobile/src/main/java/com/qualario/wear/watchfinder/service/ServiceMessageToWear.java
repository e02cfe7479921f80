/*
 * Pushes phone state and commands to the paired watch over the Wearable API, handling one intent
 * at a time on the IntentService worker thread. For each intent the shared client built in
 * onCreate blocks to connect with a timeout, sends according to the action, then disconnects. If
 * no connection comes up in time, the intent is dropped. Premium, settings and location state go
 * out as DataItems under fixed paths. The finding commands go out as payload-less messages to
 * every connected node.
 */
package com.qualario.wear.watchfinder.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.qualario.wear.watchfinder.common.defined.Constants;
import com.qualario.wear.watchfinder.manager.SettingManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ServiceMessageToWear extends IntentService implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private static final String TAG = ServiceMessageToWear.class.getSimpleName();
    private GoogleApiClient mGoogleApiClient;

    // ==================================================
    // Constructor ======================================
    // ==================================================
    public ServiceMessageToWear() {
        super(ServiceMessageToWear.class.getSimpleName());
    }

    // ==================================================
    // Override Method ==================================
    // ==================================================
    @Override
    public void onCreate() {
        super.onCreate();
        // Built once per service instance and reused for every intent. The callbacks below only
        // log, because connecting is done with blockingConnect.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Waits at most GOOGLE_API_CLIENT_CONNECTION_TIME_OUT_MS. The returned result is not used;
        // isConnected decides below whether anything is sent.
        mGoogleApiClient.blockingConnect(Constants.GOOGLE_API_CLIENT_CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);

        // A null intent or a failed connection skips all sending, but the client is still
        // disconnected at the end.
        if (mGoogleApiClient.isConnected() && intent != null) {
            String action = intent.getAction();

            if (Constants.ACTION_IS_PREMIUM.equals(action)) {
                Bundle bundle = intent.getExtras();

                // DataItems are keyed by path, so each put replaces the previous premium item
                // rather than adding a new one.
                PutDataMapRequest dataMapRequest = PutDataMapRequest.create(Constants.PATH_INAPP_PREMIUM);
                DataMap dataMap = dataMapRequest.getDataMap();

                // A missing extra reads as false, so the watch would be told the user is not
                // premium.
                dataMap.putBoolean(Constants.DATA_BOO_PREMIUM, bundle.getBoolean(Constants.DATA_BOO_PREMIUM));

                PutDataRequest request = dataMapRequest.asPutDataRequest();
                // await blocks the worker until the put completes. A failure is only logged and
                // not retried.
                DataApi.DataItemResult result = Wearable.DataApi.putDataItem(mGoogleApiClient, request).await();

                if (result.getStatus().isSuccess()) {
                    Log.d(TAG, "onHandleIntent :: ACTION_IS_PREMIUM :: SUCCESS");
                } else {
                    Log.d(TAG, "onHandleIntent :: ACTION_IS_PREMIUM :: FAILED");
                }
            } else if (Constants.ACTION_SETTING_CHANGED.equals(action)) {
                // The values are read from SettingManager at send time, not from intent extras, so
                // the watch gets the settings current when this intent is handled.
                SettingManager sm = SettingManager.get(this);

                PutDataMapRequest dataMapRequest = PutDataMapRequest.create(Constants.PATH_SETTINGS);
                DataMap dataMap = dataMapRequest.getDataMap();

                // Only these four flags are synced to the watch.
                dataMap.putBoolean(Constants.DATA_BOO_TURN_ON, sm.isTurnOn());
                dataMap.putBoolean(Constants.DATA_BOO_DISCONNECT_ALERT, sm.isDisconnectAlert());
                dataMap.putBoolean(Constants.DATA_BOO_DISCONNECT_VIBRATE, sm.isDisconnectVibrate());
                dataMap.putBoolean(Constants.DATA_BOO_FIND_VIBRATE, sm.isFindVibrate());

                PutDataRequest request = dataMapRequest.asPutDataRequest();
                DataApi.DataItemResult result = Wearable.DataApi.putDataItem(mGoogleApiClient, request).await();

                if (result.getStatus().isSuccess()) {
                    Log.d(TAG, "onHandleIntent :: ACTION_SETTING_CHANGED :: SUCCESS");
                } else {
                    Log.d(TAG, "onHandleIntent :: ACTION_SETTING_CHANGED :: FAILED");
                }
            } else if (Constants.ACTION_FINDING_START.equals(action)) {
                // If no nodes are connected, the loop sends nothing and logs nothing.
                List<Node> nodes = this.getNodes();
                for (Node node: nodes) {
                    // Each node gets its own blocking send. The path carries the whole command, so
                    // the payload is null.
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                            mGoogleApiClient, node.getId(), Constants.PATH_FINDING_START, null).await();

                    if (result.getStatus().isSuccess()) {
                        Log.d(TAG, "onHandleIntent :: ACTION_FINDING_START :: SUCCESS");
                    } else {
                        Log.d(TAG, "onHandleIntent :: ACTION_FINDING_START :: FAILED");
                    }
                }
            } else if (Constants.ACTION_FINDING_STOP.equals(action)) {
                List<Node> nodes = this.getNodes();
                for (Node node: nodes) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                            mGoogleApiClient, node.getId(), Constants.PATH_FINDING_STOP, null).await();

                    if (result.getStatus().isSuccess()) {
                        Log.d(TAG, "onHandleIntent :: ACTION_FINDING_STOP :: SUCCESS");
                    } else {
                        Log.d(TAG, "onHandleIntent :: ACTION_FINDING_STOP :: FAILED");
                    }
                }
            } else if (Constants.ACTION_FINDING_STOP_FROM_OTHER.equals(action)) {
                List<Node> nodes = this.getNodes();
                for (Node node: nodes) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                            mGoogleApiClient, node.getId(), Constants.PATH_FINDING_STOP_FROM_OTHER, null).await();

                    if (result.getStatus().isSuccess()) {
                        Log.d(TAG, "onHandleIntent :: ACTION_FINDING_STOP_FROM_OTHER :: SUCCESS");
                    } else {
                        Log.d(TAG, "onHandleIntent :: ACTION_FINDING_STOP_FROM_OTHER :: FAILED");
                    }
                }
            } else if (Constants.ACTION_LOCATION_HERE.equals(action)) {
                // The extras are the ones ServiceLocationSave attaches. Any missing value defaults
                // to 0 or null in the DataMap.
                Bundle bundle = intent.getExtras();

                PutDataMapRequest dataMapRequest = PutDataMapRequest.create(Constants.PATH_LOCATION_HERE);
                DataMap dataMap = dataMapRequest.getDataMap();

                dataMap.putDouble(Constants.DATA_DOUBLE_LATITUDE, bundle.getDouble(Constants.DATA_DOUBLE_LATITUDE));
                dataMap.putDouble(Constants.DATA_DOUBLE_LONGITUDE, bundle.getDouble(Constants.DATA_DOUBLE_LONGITUDE));
                dataMap.putString(Constants.DATA_STRING_ADDRESS, bundle.getString(Constants.DATA_STRING_ADDRESS));
                // The datetime changes with every fix, so the item's contents differ on each put
                // even when the coordinates repeat.
                dataMap.putLong(Constants.DATA_LONG_DATETIME, bundle.getLong(Constants.DATA_LONG_DATETIME));

                PutDataRequest request = dataMapRequest.asPutDataRequest();
                DataApi.DataItemResult result = Wearable.DataApi.putDataItem(mGoogleApiClient, request).await();

                if (result.getStatus().isSuccess()) {
                    Log.d(TAG, "onHandleIntent :: ACTION_LOCATION_HERE :: SUCCESS");
                } else {
                    Log.d(TAG, "onHandleIntent :: ACTION_LOCATION_HERE :: FAILED");
                }
            }
        }
        // Disconnects after every intent, whatever the outcome. The next intent reconnects through
        // blockingConnect.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected :: bundle :: " + bundle);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended :: cause :: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended :: connectionResult :: " + connectionResult);
    }

    /**
     * Returns the nodes connected at this moment and blocks the worker until the query completes.
     */
    private List<Node> getNodes() {
        NodeApi.GetConnectedNodesResult result =
                Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

        return result.getNodes();
    }
}
