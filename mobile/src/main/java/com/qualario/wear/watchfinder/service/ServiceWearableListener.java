/*
 * Handles Wearable events from the watch on the phone and turns them into service starts, activity
 * launches and a broadcast. Peer connect and disconnect update the static isConnected flag. On
 * disconnect, when the feature is on, it records a location and, if disconnect alerts are enabled,
 * starts waiting for movement. On connect it always cancels that wait and the alert, and records a
 * location when the feature is on. Incoming message paths map to showing or stopping ActFindMe,
 * broadcasting a stop, or taking a new location fix.
 */
package com.qualario.wear.watchfinder.service;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.qualario.wear.watchfinder.act.ActFindMe;
import com.qualario.wear.watchfinder.common.defined.Constants;
import com.qualario.wear.watchfinder.manager.SettingManager;

public class ServiceWearableListener extends WearableListenerService {
    private static final String TAG = ServiceWearableListener.class.getSimpleName();

    /**
     * Static, so other components can read and change it through isConnected and setConnected
     * without a service instance. It starts as false in each new process.
     */
    private static boolean isConnected = false;

    // ==================================================
    // Override Method ==================================
    // ==================================================
    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);

        Log.d(TAG, "onPeerConnected :: NODE :: " + peer.getId() + " / " + peer.getDisplayName());
        isConnected = true;

        // Sent whether or not the feature is on, so a pending disconnect alert is cleared even if
        // the setting was turned off meanwhile.
        startService(new Intent(Constants.ACTION_DISCONNECTED_WAIT_MOVEMENT_CANCEL, null, this, ServiceDisconnected.class));

        SettingManager sm = SettingManager.get(this.getApplicationContext());
        if (sm.isTurnOn()) {
            startService(new Intent(Constants.ACTION_LOCATION_HERE, null, this, ServiceLocationSave.class));
        }
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);

        Log.d(TAG, "onPeerDisconnected :: NODE :: " + peer.getId() + " / " + peer.getDisplayName());
        isConnected = false;

        SettingManager sm = SettingManager.get(this.getApplicationContext());
        if (sm.isTurnOn()) {
            // Movement waiting needs both isTurnOn and isDisconnectAlert. The location save below
            // needs only isTurnOn.
            if (SettingManager.get(this.getApplicationContext()).isDisconnectAlert()) {
                startService(new Intent(Constants.ACTION_DISCONNECTED_WAIT_MOVEMENT, null, this, ServiceDisconnected.class));
            }

            startService(new Intent(Constants.ACTION_LOCATION_HERE, null, this, ServiceLocationSave.class));
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);

        for (DataEvent dataEvent: dataEvents) {
            if (DataEvent.TYPE_CHANGED == dataEvent.getType()) {

            } else if (DataEvent.TYPE_DELETED == dataEvent.getType()) {

            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        Log.d(TAG, "onMessageReceived :: " + messageEvent.toString());

        String path = messageEvent.getPath();
        if (Constants.PATH_FINDING_START.equals(path)) {
            Log.d(TAG, "onMessageReceived :: PATH_FINDING_START");
            this.startActivityFinding();
        } else if (Constants.PATH_FINDING_STOP.equals(path)) {
            Log.d(TAG, "onMessageReceived :: PATH_FINDING_STOP");
            this.finishActivityFinding();
        } else if (Constants.PATH_FINDING_STOP_FROM_OTHER.equals(messageEvent.getPath())) {
            Log.d(TAG, "onMessageReceived :: PATH_FINDING_STOP_FROM_OTHER");
            this.stopFinding();
        } else if (Constants.PATH_LOCATION_HERE.equals(path)) {
            Log.d(TAG, "onMessageReceived :: PATH_LOCATION_HERE");
            // A request from the watch starts a fresh fix. ServiceLocationSave passes that fix to
            // ServiceMessageToWear, which puts it as a DataItem on the location path.
            startService(new Intent(Constants.ACTION_LOCATION_HERE, null, ServiceWearableListener.this, ServiceLocationSave.class));
        }
    }

    // ==================================================
    // Getter Setter ====================================
    // ==================================================
    public static boolean isConnected() {
        return isConnected;
    }

    /**
     * Lets other code override the flag that the peer callbacks maintain.
     */
    public static void setConnected(boolean value) {
        isConnected = value;
    }

    // ==================================================
    // Private Method ===================================
    // ==================================================
    private void startActivityFinding() {
        // Both start and stop launch ActFindMe, each with a different status extra, and only when
        // the feature is on. SINGLE_TOP makes the status reach an instance already on top instead
        // of opening a second one.
        if (SettingManager.get(this.getApplicationContext()).isTurnOn()) {
            startActivity(new Intent(ServiceWearableListener.this, ActFindMe.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(Constants.EXTRA_INT_STATUS, Constants.EXTRA_STATUS_START));
        }
    }

    private void finishActivityFinding() {
        if (SettingManager.get(this.getApplicationContext()).isTurnOn()) {
            startActivity(new Intent(ServiceWearableListener.this, ActFindMe.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(Constants.EXTRA_INT_STATUS, Constants.EXTRA_STATUS_STOP));
        }
    }

    private void stopFinding() {
        // An action-only broadcast with no component. Any receiver registered for
        // ACTION_FINDING_STOP_FROM_OTHER handles it, and no activity is launched here.
        sendBroadcast(new Intent(Constants.ACTION_FINDING_STOP_FROM_OTHER));
    }
}
