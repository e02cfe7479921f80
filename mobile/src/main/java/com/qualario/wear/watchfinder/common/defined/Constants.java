/*
 * Holds the string keys and fixed values that the app's components share: intent action names,
 * message path strings, data keys, a notification id, timing values, the trial length and a
 * vibration pattern. In the code here, only ACTION_LOCATION_HERE and TRIAL_DAYS are used, by
 * ActMap and TrialManager respectively. Because senders and receivers match on these exact
 * strings, editing one on a single side breaks that link.
 */
package com.qualario.wear.watchfinder.common.defined;

public class Constants {
    public static final String ACTION_FINDING_START = "com.kodegalm.wear.watchfinder.ACTION_FINDING_START";
    public static final String ACTION_FINDING_STOP = "com.kodegalm.wear.watchfinder.ACTION_FINDING_STOP";
    public static final String ACTION_FINDING_STOP_FROM_OTHER = "com.kodegalm.wear.watchfinder.ACTION_FINDING_STOP_FROM_OTHER";
    public static final String ACTION_DISCONNECTED_NOTIFICATION = "com.qualario.wear.watchfinder.ACTION_DISCONNECTED_NOTIFICATION";
    public static final String ACTION_DISCONNECTED_NOTIFICATION_CANCEL = "com.qualario.wear.watchfinder.ACTION_DISCONNECTED_NOTIFICATION_CANCEL";
    public static final String ACTION_DISCONNECTED_AGAIN = "com.qualario.wear.watchfinder.ACTION_DISCONNECTED_AGAIN";
    public static final String ACTION_DISCONNECTED_AGAIN_CANCEL = "com.qualario.wear.watchfinder.ACTION_DISCONNECTED_AGAIN_CANCEL";
    public static final String ACTION_DISCONNECTED_WAIT_MOVEMENT = "com.qualario.wear.watchfinder.ACTION_DISCONNECTED_WAIT_MOVEMENT";
    public static final String ACTION_DISCONNECTED_WAIT_MOVEMENT_CANCEL = "com.qualario.wear.watchfinder.ACTION_DISCONNECTED_WAIT_MOVEMENT_CANCEL";
    public static final String ACTION_SETTING_CHANGED = "com.qualario.wear.watchfinder.ACTION_SETTING_CHANGED";
    public static final String ACTION_LOCATION_HERE = "com.qualario.wear.watchfinder.ACTION_LOCATION_HERE";
    public static final String ACTION_DATA_CHANGED = "com.qualario.wear.watchfinder.ACTION_DATA_CHANGED";
    public static final String ACTION_IS_PREMIUM = "com.qualario.wear.watchfinder.ACTION_IS_PREMIUM";
    public static final String ACTION_LOCATION_ALARM = "com.qualario.wear.watchfinder.ACTION_ALARM_REGISTER";

    public static final String SCHEME = "wear";

    /**
     * These two status codes are values for the extra named by EXTRA_INT_STATUS, so they must stay
     * distinct from each other.
     */
    public static final int EXTRA_STATUS_START = 0;
    public static final int EXTRA_STATUS_STOP = 1;
    public static final String EXTRA_INT_STATUS = "EXTRA_STATUS";

    /**
     * The path strings start with a slash and are grouped by feature (finding, inapp, settings,
     * location); a path must be spelled identically wherever it is sent and matched.
     */
    public static final String PATH_FINDING_START = "/finding/start";
    public static final String PATH_FINDING_STOP = "/finding/stop";
    public static final String PATH_INAPP_PREMIUM = "/inapp/premium";
    public static final String PATH_FINDING_STOP_FROM_OTHER = "/finding/stopFromOther";
    public static final String PATH_SETTINGS = "/settings";
    public static final String PATH_LOCATION_HERE = "/location/here";

    /**
     * These are the keys under which values are stored or sent; changing a key string makes values
     * written under the old key unreadable.
     */
    public static final String DATA_BOO_FIND_VIBRATE = "DATA_FIND_VIBRATE";
    public static final String DATA_BOO_DISCONNECT_VIBRATE = "DATA_DISCONNECT_VIBRATE";
    public static final String DATA_BOO_DISCONNECT_ALERT = "DATA_DISCONNECT";
    public static final String DATA_BOO_TURN_ON = "DATA_TURN_ON";
    public static final String DATA_LONG_DATETIME = "DATA_LONG_DATETIME";
    public static final String DATA_DOUBLE_LATITUDE = "DATA_DOUBLE_LATITUDE";
    public static final String DATA_DOUBLE_LONGITUDE = "DATA_DOUBLE_LONGITUDE";
    public static final String DATA_STRING_ADDRESS = "DATA_STRING_ADDRESS";

    public static final String DATA_BOO_PREMIUM = "DATA_PREMIUM";

    public static final String DATA_ASSET_MAP = "DATA_ASSET_MAP";

    /**
     * A single fixed id is used for the disconnection notification, so every post under it refers
     * to the same notification.
     */
    public static final int NOTIFICATION_ID_DISCONNECTED =1;

    public static final long GOOGLE_API_CLIENT_CONNECTION_TIME_OUT_MS = 100;

    public static final long DISCONNECTED_REPEAT_ALARM_TIME = 300000; //300sec

    /**
     * TrialManager.isExpired adds this many calendar days to the install time; with 7, an install
     * at 10:00 on day 1 expires once the clock passes 10:00 on day 8.
     */
    public static final int TRIAL_DAYS = 7;

    private static final int VIBRATE_DELAY = 0;
    private static final int VIBRATE_ACTION = 500;
    private static final int VIBRATE_INTERVAL = 1000;
    /**
     * The pattern is built from the three private values in the order delay, action, interval,
     * which gives {0, 500, 1000}.
     */
    public static final long[] VIBRATE_PATTERN = {VIBRATE_DELAY, VIBRATE_ACTION, VIBRATE_INTERVAL };
}
