/*
 * Gives the phone's tests a shared starting state and a few probes into it. Each test's setup
 * calls fresh() first, which clears the statics the managers keep between tests and registers a
 * playable alarm sound. connectWatch and sentToWatch both work on the node WATCH in the device's
 * data layer, so the paths a test reads back are the ones sent to the node it connected. find
 * walks a view tree for the first view of a given class, and item reads back a data item this
 * device put at a path.
 */
package com.qualario.wear.watchfinder;

import android.app.Application;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.DeviceDataLayer;
import com.google.android.gms.wearable.Wearable;
import com.qualario.wear.watchfinder.common.manager.TrialManager;
import com.qualario.wear.watchfinder.manager.LocationLogManager;
import com.qualario.wear.watchfinder.manager.MovementManager;
import com.qualario.wear.watchfinder.manager.SettingManager;
import com.qualario.wear.watchfinder.service.ServiceWearableListener;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Plays the system's and the watch's part for the phone's tests. */
final class Host {

    static final String WATCH = "watch";

    /** Robolectric keeps the app's statics from test to test; a new application starts without them. */
    static Application fresh() {
        Application app = RuntimeEnvironment.getApplication();
        // The managers' cached statics are nulled so that the next get() call builds them again
        // against this test's application.
        ReflectionHelpers.setStaticField(SettingManager.class, "sSp", null);
        ReflectionHelpers.setStaticField(LocationLogManager.class, "sSp", null);
        ReflectionHelpers.setStaticField(TrialManager.class, "sSp", null);
        ReflectionHelpers.setStaticField(MovementManager.class, "sContext", null);
        ReflectionHelpers.setStaticField(MovementManager.class, "sSensorManager", null);
        // The step detector field is cleared on the instance that MovementManager.get returns once
        // its statics have been nulled.
        ReflectionHelpers.setField(MovementManager.get(app), "mStepDetector", null);
        App.isRegisterAlarm = false;
        // Both flags are set back to their defaults so that a test only sees the alarm or the
        // connected state if it sets them itself.
        ServiceWearableListener.setConnected(false);
        // the device's alarm sound, which Robolectric lacks
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The default alarm URI now has media info with a duration of 60000 ms and no preparation
        // delay, so a player opened on it can prepare and play.
        return app;
    }

    static void connectWatch() {
        DeviceDataLayer.of(RuntimeEnvironment.getApplication()).connectNode(WATCH, "Watch");
    }

    static List<String> sentToWatch() {
        return DeviceDataLayer.of(RuntimeEnvironment.getApplication()).sentPaths(WATCH);
    }

    /**
     * Searches depth first, checking the view itself before its children, and returns the first
     * match. For a view that is not a ViewGroup, the loop condition is false at once, so a leaf
     * that does not match gives null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The data item this device put at that path, or null. */
    static DataMap item(String path) {
        // Builds a new client on each call; blockingConnect with a zero timeout is enough here
        // because the result does not depend on the wait.
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Wearable.API).build();
        client.blockingConnect(0, TimeUnit.MILLISECONDS);
        for (DataItem item : Wearable.DataApi.getDataItems(client).await()) {
            // The URI path must equal the path exactly, so "/location/here" does not match
            // "/location/here/" or a longer path; the first item that matches wins.
            if (path.equals(item.getUri().getPath())) {
                return DataMapItem.fromDataItem(item).getDataMap();
            }
        }
        return null;
    }
}
