/*
 * Turns Wearable data-layer callbacks into watch actions. The peer callbacks set the connection
 * flag that ActMain reads when it is created. Finding messages open or stop ActFindMe, or
 * broadcast a stop to ActMain. Changed data items either store the phone's location or start
 * ServiceDataLoad for premium and settings.
 */
package com.qualario.wear.watchfinder.service;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.qualario.wear.watchfinder.activity.ActFindMe;
import com.qualario.wear.watchfinder.manager.LocationManager;

/**
 * Handles the phone's connect and disconnect, messages and data items on the watch. The
 * connection state is kept in a static flag.
 */
public class ServiceWearableListener extends WearableListenerService {

    private static final String TAG = ServiceWearableListener.class.getSimpleName();

    /**
     * Starts false and is written only by the peer callbacks, so it reads false until the phone is
     * reported connected in this process.
     */
    private static boolean isConnected = false;

    public static boolean isConnected() {
        return isConnected;
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        Log.d(TAG, "onPeerConnected :: NODE :: " + peer.getId() + " / " + peer.getDisplayName());
        isConnected = true;
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        Log.d(TAG, "onPeerDisconnected :: NODE :: " + peer.getId() + " / " + peer.getDisplayName());
        isConnected = false;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        String path = messageEvent.getPath();
        // Unknown paths are ignored. Start and stop both go to ActFindMe, while stopFromOther is
        // only broadcast, to the receiver ActMain registers.
        if ("/finding/start".equals(path)) {
            startActivityFindMe(0);
        } else if ("/finding/stop".equals(path)) {
            startActivityFindMe(1);
        } else if ("/finding/stopFromOther".equals(path)) {
            sendBroadcast(new Intent("com.kodegalm.wear.watchfinder.ACTION_FINDING_STOP_FROM_OTHER"));
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);

        for (DataEvent dataEvent : dataEvents) {
            // Deletions are skipped, so removing an item on the phone changes nothing here.
            if (DataEvent.TYPE_CHANGED != dataEvent.getType()) {
                continue;
            }
            DataItem item = dataEvent.getDataItem();
            String path = item.getUri().getPath();
            if ("/location/here".equals(path)) {
                DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                // The location is written straight to LocationManager on this thread; the other
                // two paths hand their work to ServiceDataLoad.
                LocationManager.get(this).set(dataMap.getDouble("DATA_DOUBLE_LATITUDE"), dataMap.getDouble("DATA_DOUBLE_LONGITUDE"),
                        dataMap.getString("DATA_STRING_ADDRESS"), dataMap.getLong("DATA_LONG_DATETIME"));
            } else if ("/inapp/premium".equals(path)) {
                // The item's URI goes along as the intent's data, while the settings intent
                // carries none.
                startService(new Intent("com.qualario.wear.watchfinder.ACTION_IS_PREMIUM", item.getUri(), this, ServiceDataLoad.class));
            } else if ("/settings".equals(path)) {
                startService(new Intent("com.qualario.wear.watchfinder.ACTION_DATA_CHANGED", null, this, ServiceDataLoad.class));
            }
        }
    }

    /**
     * EXTRA_STATUS 0 starts the alert and 1 stops it; SINGLE_TOP hands it to a running one.
     */
    private void startActivityFindMe(int status) {
        // NEW_TASK is needed to start an activity from a service context.
        startActivity(new Intent(this, ActFindMe.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("EXTRA_STATUS", status));
    }
}
