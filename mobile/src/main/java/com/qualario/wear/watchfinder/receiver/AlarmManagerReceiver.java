/*
 * Keeps a repeating wake-up cycle that records the phone's location. setAlarm arms a one-shot
 * RTC_WAKEUP alarm that broadcasts back to this receiver and immediately starts
 * ServiceLocationSave. Each delivery of the alarm re-arms it through resetAlarm, using the
 * interval from SettingManager. The static App.isRegisterAlarm flag is shared by all methods:
 * setAlarm does nothing while it is set and cancelAlarm clears it, so cancelAlarm must run before
 * setAlarm whenever the alarm is to be re-armed.
 */
package com.qualario.wear.watchfinder.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualario.wear.watchfinder.App;
import com.qualario.wear.watchfinder.common.defined.Constants;
import com.qualario.wear.watchfinder.manager.SettingManager;
import com.qualario.wear.watchfinder.service.ServiceLocationSave;

public class AlarmManagerReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmManagerReceiver.class.getSimpleName();

    // ==================================================
    // Override Method ==================================
    // ==================================================
    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm is set with set(), not setRepeating(), so it fires once. Re-arming here on
        // every delivery is what keeps the cycle going.
        AlarmManagerReceiver.resetAlarm(context);
    }

    // ==================================================
    // Public Method ====================================
    // ==================================================
    public static void setAlarm(Context context) {
        // If an alarm is already registered, the flag makes this call a no-op. Use resetAlarm to
        // force a new period.
        AlarmManagerReceiver.setAlarm(context, SettingManager.get(context).getIntervalLong());
    }

    public static void resetAlarm(Context context) {
        AlarmManagerReceiver.cancelAlarm(context);
        AlarmManagerReceiver.setAlarm(context, SettingManager.get(context).getIntervalLong());
    }

    public static void resetAlarm(Context context, int minute) {
        AlarmManagerReceiver.cancelAlarm(context);

        // Converts minutes to milliseconds. For example, minute = 5 gives 60000 * 5 = 300000 ms.
        long millis = 60000 * minute;
        AlarmManagerReceiver.setAlarm(context, millis);
    }

    public static void cancelAlarm(Context context) {
        App.isRegisterAlarm = false;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The action, component and request code 0 match setAlarm, so this builds the same
        // PendingIntent and cancel removes the alarm that setAlarm armed.
        Intent alarm = new Intent(Constants.ACTION_LOCATION_ALARM, null, context, AlarmManagerReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pending);
    }

    // ==================================================
    // Private Method ===================================
    // ==================================================
    private static void setAlarm(Context context, long period) {
        // Guard against arming twice. The flag is set before the alarm is scheduled, and only
        // cancelAlarm clears it.
        if (App.isRegisterAlarm) return;
        else App.isRegisterAlarm = true;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = new Intent(Constants.ACTION_LOCATION_ALARM, null, context, AlarmManagerReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT);

        // Wall-clock trigger. For example, a period of 600000 ms fires ten minutes from now and
        // wakes the device.
        long triggerAt = (System.currentTimeMillis() + period);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pending);

        // A location save starts each time the alarm is armed, not when it fires. Because
        // onReceive re-arms, each cycle still produces one save.
        context.startService(new Intent(Constants.ACTION_LOCATION_HERE, null, context, ServiceLocationSave.class));
    }
}
