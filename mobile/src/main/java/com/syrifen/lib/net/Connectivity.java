package com.syrifen.lib.net;

import android.net.NetworkInfo;

public class Connectivity {

    private static boolean sOnline = false;

    // No active network (null) or one that is not connected counts as offline
    public static void setOnline(NetworkInfo info) {
        sOnline = info != null && info.isConnected();
    }
}
