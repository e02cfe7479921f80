package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in's own part, no class of Play services: what the data layer of this device holds,
 * kept per application, so each start of the app begins empty. The other device is not here: the
 * nodes connected to this one are none until a test connects one, and the messages sent to a node
 * are kept for a test to read, as that device would get them.
 */
public final class DeviceDataLayer {

    /** This device's own node id, the host of the uris of the data items put here. */
    public static final String LOCAL_NODE_ID = "local";

    private static final Map<Context, DeviceDataLayer> LAYERS = new WeakHashMap<Context, DeviceDataLayer>();

    private final List<Node> mNodes = new ArrayList<Node>();
    private final Map<Uri, DataItem> mItems = new LinkedHashMap<Uri, DataItem>();
    private final Map<String, List<String>> mSentPaths = new LinkedHashMap<String, List<String>>();

    public static synchronized DeviceDataLayer of(Context context) {
        Context app = context.getApplicationContext();
        DeviceDataLayer layer = LAYERS.get(app);
        if (layer == null) {
            layer = new DeviceDataLayer();
            LAYERS.put(app, layer);
        }
        return layer;
    }

    public synchronized Node connectNode(final String id, final String displayName) {
        Node node = new Node() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        };
        mNodes.add(node);
        return node;
    }

    /** The paths of the messages sent to that node, oldest first. */
    public synchronized List<String> sentPaths(String nodeId) {
        List<String> paths = mSentPaths.get(nodeId);
        return paths == null ? new ArrayList<String>() : new ArrayList<String>(paths);
    }

    synchronized List<Node> nodes() {
        return new ArrayList<Node>(mNodes);
    }

    synchronized boolean send(String nodeId, String path) {
        for (Node node : mNodes) {
            if (node.getId().equals(nodeId)) {
                List<String> paths = mSentPaths.get(nodeId);
                if (paths == null) {
                    mSentPaths.put(nodeId, paths = new ArrayList<String>());
                }
                paths.add(path);
                return true;
            }
        }
        return false;
    }

    synchronized DataItem put(PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority(LOCAL_NODE_ID).path(request.mPath).build();
        DataItem item = new DataItem(uri, request.mDataMap.copy());
        mItems.put(uri, item);
        return item;
    }

    synchronized DataItem get(Uri uri) {
        return mItems.get(uri);
    }

    synchronized List<DataItem> items() {
        return new ArrayList<DataItem>(mItems.values());
    }
}
