package com.syrifen.lib.message;

public class ToastLib {

    private static boolean sDebug = false;

    // Debug toasts are shown only while this is on
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
