/*
 * Log.d calls are dropped unless setDebug(true) has been called on the static flag.
 */
package com.syrifen.lib.util;

import android.util.Log;

public class LogLib {

    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    // Logs only while debug is on
    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }
}
