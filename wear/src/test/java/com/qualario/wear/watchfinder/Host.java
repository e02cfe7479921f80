/*
 * Sets up each watch test. fresh clears the managers' cached preferences, builds a
 * ServiceWearableListener and adds a phone node. The other methods use those statics to flip the
 * connection, read what the watch sent to the phone, and deliver the phone's data items, so fresh
 * must run first.
 */
package com.qualario.wear.watchfinder;

import android.app.Application;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DeviceDataLayer;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.qualario.wear.watchfinder.manager.InAppManager;
import com.qualario.wear.watchfinder.manager.LocationManager;
import com.qualario.wear.watchfinder.manager.SettingManager;
import com.qualario.wear.watchfinder.service.ServiceWearableListener;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Plays the system's and the phone's part for the watch's tests. */
final class Host {

    static final String PHONE = "phone";

    static ServiceWearableListener listener;
    static Node phone;

    /** Robolectric keeps the app's statics from test to test; a new application starts without them. */
    static Application fresh() {
        // Nulling sSp makes each manager's next get reopen its preference file from the current
        // application.
        ReflectionHelpers.setStaticField(LocationManager.class, "sSp", null);
        ReflectionHelpers.setStaticField(SettingManager.class, "sSp", null);
        ReflectionHelpers.setStaticField(InAppManager.class, "sSp", null);
        Application app = RuntimeEnvironment.getApplication();
        listener = Robolectric.buildService(ServiceWearableListener.class).create().get();
        // The node is added to the data layer and then reported disconnected, so each test starts
        // with isConnected false until connectPhone.
        phone = DeviceDataLayer.of(app).connectNode(PHONE, "Phone");
        listener.onPeerDisconnected(phone);
        return app;
    }

    static void connectPhone() {
        listener.onPeerConnected(phone);
    }

    static List<String> sentToPhone() {
        // The tests compare this with ordered lists of paths.
        return DeviceDataLayer.of(RuntimeEnvironment.getApplication()).sentPaths(PHONE);
    }

    /** The phone's data item reaches this watch: it is stored here and the listener told. */
    static void phonePuts(PutDataMapRequest request) {
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Wearable.API).build();
        client.blockingConnect(0, TimeUnit.MILLISECONDS);
        // The item is stored through the Data API first. Then a single TYPE_CHANGED event for it
        // is handed straight to the listener's onDataChanged, on the calling thread.
        final DataItem item = Wearable.DataApi.putDataItem(client, request.asPutDataRequest()).await().getDataItem();
        listener.onDataChanged(new DataEventBuffer(Collections.<DataEvent>singletonList(new DataEvent() {
            @Override public int getType() { return DataEvent.TYPE_CHANGED; }
            @Override public DataItem getDataItem() { return item; }
        })));
    }
}
