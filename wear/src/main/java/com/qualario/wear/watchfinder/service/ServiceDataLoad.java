/*
 * Reads data items synced through the Wearable Data API and copies their values into local
 * managers: a premium flag goes to InAppManager and four alert switches go to SettingManager. Each
 * intent is handled on the IntentService worker thread. onHandleIntent connects the client built
 * in onCreate, reads either the one item named by the intent's URI or every item, routes each item
 * by its URI path to isPremium or changeSettings, and then disconnects. The connection callbacks
 * only log, so the work depends on the blocking connect alone.
 */
package com.qualario.wear.watchfinder.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.qualario.wear.watchfinder.manager.InAppManager;
import com.qualario.wear.watchfinder.manager.SettingManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ServiceDataLoad extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {

    private static final String TAG = ServiceDataLoad.class.getSimpleName();

    /**
     * Built once for each service instance in onCreate, then connected and disconnected around
     * every intent.
     */
    private GoogleApiClient mGoogleApiClient;

    public ServiceDataLoad() {
        super(ServiceDataLoad.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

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
        // Waits at most 100 ms. If the connection is not up by then, isConnected is false and the
        // intent does nothing apart from the disconnect at the end.
        mGoogleApiClient.blockingConnect(100, TimeUnit.MILLISECONDS);

        if (mGoogleApiClient.isConnected()) {
            getNodes();

            if (intent != null) {
                String action = intent.getAction();

                // This action needs the intent's data URI to name a single data item. When the URI
                // is null, nothing is read.
                if ("com.qualario.wear.watchfinder.ACTION_IS_PREMIUM".equals(action)) {
                    Log.d(TAG, "onHandleIntent :: ACTION_IS_PREMIUM");

                    Uri uri = intent.getData();

                    if (uri != null) {
                        // Blocks until the item arrives, which works only because onHandleIntent
                        // runs off the main thread.
                        DataApi.DataItemResult result = Wearable.DataApi.getDataItem(mGoogleApiClient, uri).await();
                        if (result.getStatus().isSuccess()) {
                            Log.d(TAG, "onHandleIntent :: ACTION_IS_PREMIUM :: SUCCESS");

                            DataItem item = result.getDataItem();
                            String path = item.getUri().getPath();
                            // The item is applied only when its path is exactly /inapp/premium.
                            // Any other item fetched through this action is ignored.
                            if ("/inapp/premium".equals(path)) {
                                isPremium(item);
                            }
                        } else
                            Log.d(TAG, "onHandleIntent :: ACTION_IS_PREMIUM :: FAILED");
                    } else {
                        new RuntimeException("Intent data is null");
                    }
                } else {
                    // Any other action, including a null one, reads every data item. Items whose
                    // paths match neither branch below are skipped.
                    DataItemBuffer dataItems = Wearable.DataApi.getDataItems(mGoogleApiClient).await();

                    if (dataItems.getStatus().isSuccess()) {
                        Log.d(TAG, "onHandleIntent :: SUCCESS");

                        for (DataItem item : dataItems) {
                            String path = item.getUri().getPath();

                            if ("/inapp/premium".equals(path)) {
                                isPremium(item);
                            } else if ("/settings".equals(path)) {
                                changeSettings(item);
                            }
                        }
                    } else {
                        Log.d(TAG, "onHandleIntent :: FAILED");
                    }
                    // Releases the buffer whether or not the query succeeded.
                    dataItems.release();
                }
            }
        }

        // Reached on every path, including a failed connect, so each intent ends with the client
        // disconnected.
        mGoogleApiClient.disconnect();
    }

    /**
     * Only logs. The blocking connect in onHandleIntent does not wait on this callback.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected :: bundle :: " + bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended :: cause :: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionSuspended :: connectionResult :: " + connectionResult);
    }

    /**
     * Blocks until the Node API answers, so this must only be called from the worker thread.
     */
    private List<Node> getNodes() {
        NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
        return result.getNodes();
    }

    /**
     * Each missing key defaults to true, so a map holding only DATA_TURN_ON=false stores the
     * values (false, true, true, true).
     */
    private void changeSettings(DataItem item) {
        DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
        DataMap dataMap = dataMapItem.getDataMap();
        boolean isTurnOn = dataMap.getBoolean("DATA_TURN_ON", true);
        boolean isDisconnectAlert = dataMap.getBoolean("DATA_DISCONNECT", true);
        boolean isDisconnectVibrate = dataMap.getBoolean("DATA_DISCONNECT_VIBRATE", true);
        boolean isFindVibrate = dataMap.getBoolean("DATA_FIND_VIBRATE", true);
        SettingManager.get(this).set(isTurnOn, isDisconnectAlert, isDisconnectVibrate, isFindVibrate);
    }

    /**
     * A missing DATA_PREMIUM key defaults to false, so an item without that key clears the premium
     * state.
     */
    private void isPremium(DataItem item) {
        DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
        DataMap dataMap = dataMapItem.getDataMap();
        boolean isPremium = dataMap.getBoolean("DATA_PREMIUM", false);
        InAppManager.get(this).setPremium(isPremium);
    }

}
