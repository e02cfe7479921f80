/*
 * Sends one-way Wearable messages with no payload from the watch to every connected node.
 * Depending on the intent action, the message starts a find, stops it, reports a stop made
 * elsewhere, or asks for the current location. Each intent runs on the IntentService worker
 * thread: onHandleIntent connects the client built in onCreate, fetches the connected nodes, maps
 * the action to a message path, sends to each node in turn while waiting for each result, and then
 * disconnects. Send results are only logged and are never retried.
 */
package com.qualario.wear.watchfinder.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ServiceMessageToMobile extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {

    private static final String TAG = ServiceMessageToMobile.class.getSimpleName();

    /**
     * Built once in onCreate and connected and disconnected around each intent.
     */
    private GoogleApiClient mGoogleApiClient;

    public ServiceMessageToMobile() {
        super(ServiceMessageToMobile.class.getSimpleName());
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
        // Gives up after 100 ms. Without a connection no messages are sent, and only the
        // disconnect below runs.
        mGoogleApiClient.blockingConnect(100, TimeUnit.MILLISECONDS);

        if (mGoogleApiClient.isConnected()) {
            // Fetched before the action is checked, so the node query runs even for actions that
            // match no branch. With no connected nodes, every loop below sends nothing.
            List<Node> nodes = getNodes();

            if (intent != null) {
                String action = intent.getAction();

                // Sends the path /finding/start to each node, with no payload.
                if ("com.kodegalm.wear.watchfinder.ACTION_FINDING_START".equals(action)) {
                    Log.d(TAG, "onHandleIntent :: ACTION_FINDING_START");

                    for (Node node : nodes) {
                        Log.d(TAG, "onHandleIntent :: ACTION_FINDING_START :: NODE :: " + node.getId() + " / " + node.getDisplayName());

                        // await makes the sends run one after another, so a slow node delays the
                        // nodes after it. A failure is logged and the loop goes on to the next
                        // node.
                        MessageApi.SendMessageResult result =
                                Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), "/finding/start", null).await();
                        if (result.getStatus().isSuccess()) {
                            Log.d(TAG, "onHandleIntent :: ACTION_FINDING_START :: SUCCESS");
                        } else {
                            Log.d(TAG, "onHandleIntent :: ACTION_FINDING_START :: FAILED");
                        }
                    }
                } else if ("com.kodegalm.wear.watchfinder.ACTION_FINDING_STOP".equals(action)) {
                    // Sends the path /finding/stop to each node in the same way as the start
                    // branch.
                    Log.d(TAG, "onHandleIntent :: ACTION_FINDING_STOP");

                    for (Node node : nodes) {
                        Log.d(TAG, "onHandleIntent :: ACTION_FINDING_STOP :: NODE :: " + node.getId() + " / " + node.getDisplayName());

                        MessageApi.SendMessageResult result =
                                Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), "/finding/stop", null).await();
                        if (result.getStatus().isSuccess()) {
                            Log.d(TAG, "onHandleIntent :: ACTION_FINDING_STOP :: SUCCESS");
                        } else {
                            Log.d(TAG, "onHandleIntent :: ACTION_FINDING_STOP :: FAILED");
                        }
                    }

                } else if ("com.kodegalm.wear.watchfinder.ACTION_FINDING_STOP_FROM_OTHER".equals(action)) {
                    // Sends the path /finding/stopFromOther to each node. Unlike the other
                    // branches, this one does not log each node's id and name.
                    Log.d(TAG, "onHandleIntent :: ACTION_FINDING_STOP_FROM_OTHER");

                    for (Node node : nodes) {
                        MessageApi.SendMessageResult result =
                                Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), "/finding/stopFromOther", null).await();
                        if (result.getStatus().isSuccess()) {
                            Log.d(TAG, "onHandleIntent :: ACTION_FINDING_STOP_FROM_OTHER :: SUCCESS");
                        } else {
                            Log.d(TAG, "onHandleIntent :: ACTION_FINDING_STOP_FROM_OTHER :: FAILED");
                        }
                    }

                } else if ("com.qualario.wear.watchfinder.ACTION_LOCATION_HERE".equals(action)) {
                    // Sends the path /location/here to each node, carrying no data. The message
                    // itself is the request.
                    Log.d(TAG, "onHandleIntent :: ACTION_LOCATION_HERE");

                    for (Node node : nodes) {
                        Log.d(TAG, "onHandleIntent :: ACTION_LOCATION_HERE :: NODE :: " + node.getId() + " / " + node.getDisplayName());

                        MessageApi.SendMessageResult result =
                                Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), "/location/here", null)
                                        .await();
                        if (result.getStatus().isSuccess()) {
                            Log.d(TAG, "onHandleIntent :: ACTION_LOCATION_HERE :: SUCCESS");
                        } else {
                            Log.d(TAG, "onHandleIntent :: ACTION_LOCATION_HERE :: FAILED");
                        }
                    }
                }
            }
        }

        // Reached on every path, including an unknown action or a failed connect, so the client is
        // always disconnected after an intent.
        mGoogleApiClient.disconnect();
    }

    /**
     * The connection callbacks only log. Sending depends on blockingConnect, not on them.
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
     * Blocks until the Node API answers, which is acceptable only on the worker thread. The
     * returned list holds the nodes connected at that moment.
     */
    private List<Node> getNodes() {
        NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
        return result.getNodes();
    }

}
