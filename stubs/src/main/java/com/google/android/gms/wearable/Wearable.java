package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' Wearable entry point (the old NodeApi, DataApi and MessageApi
 * are served in no version). They work on this device's data layer (DeviceDataLayer); a client
 * that is not connected with Wearable.API gets a failed status.
 */
public class Wearable {

    public static final Api API = new Api("Wearable.API");

    public static final NodeApi NodeApi = new NodeApi();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();

    static Status status(GoogleApiClient client, boolean done) {
        if (!client.hasConnectedApi(API)) {
            return new Status(Status.API_NOT_CONNECTED);
        }
        return new Status(done ? Status.SUCCESS : Status.ERROR);
    }

    static DeviceDataLayer layer(GoogleApiClient client) {
        return DeviceDataLayer.of(client.getContext());
    }
}
