package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services' DataApi: data items put on this device are kept under
 * wear://&lt;this node&gt;/&lt;path&gt; and read back by uri or all at once. A uri with no item
 * there gets a failed status.
 */
public final class DataApi {

    public interface DataItemResult extends Result {
        DataItem getDataItem();
    }

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        boolean connected = client.hasConnectedApi(Wearable.API);
        return result(client, connected ? Wearable.layer(client).put(request) : null);
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        boolean connected = client.hasConnectedApi(Wearable.API);
        return result(client, connected ? Wearable.layer(client).get(uri) : null);
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        Status status = Wearable.status(client, true);
        return new PendingResult<DataItemBuffer>(new DataItemBuffer(status,
                status.isSuccess() ? Wearable.layer(client).items() : new ArrayList<DataItem>()));
    }

    private static PendingResult<DataItemResult> result(GoogleApiClient client, final DataItem item) {
        final Status status = Wearable.status(client, item != null);
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
