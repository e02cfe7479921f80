/*
 * Runs the phone-side disconnect alert as a set of intent actions handled one at a time on the
 * IntentService worker thread. A wait action registers MovementManager. The notification action
 * brings up ActDisconnected with a start status and arms a one-shot alarm that delivers the same
 * notification action back to this service after DISCONNECTED_REPEAT_ALARM_TIME, so the alert
 * repeats until a cancel action arrives. The cancel actions send ActDisconnected a stop status and
 * drop the pending alarm. registerAlarm and cancelAlarm build identical PendingIntents, which is
 * how a cancel finds the alarm a register created.
 */
package com.qualario.wear.watchfinder.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qualario.wear.watchfinder.act.ActDisconnected;
import com.qualario.wear.watchfinder.common.defined.Constants;
import com.qualario.wear.watchfinder.manager.MovementManager;

public class ServiceDisconnected extends IntentService {
    private static final String TAG = ServiceDisconnected.class.getSimpleName();

    // ==================================================
    // Constructor ======================================
    // ==================================================
    public ServiceDisconnected() {
        super(ServiceDisconnected.class.getSimpleName());
    }

    // ==================================================
    // Override Method ==================================
    // ==================================================
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent has no action to dispatch on, so it is ignored.
        if (intent == null) return;

        String action = intent.getAction();
        if (Constants.ACTION_DISCONNECTED_WAIT_MOVEMENT.equals(action)) {
            Log.d(TAG, "onHandleIntent :: ACTION_DISCONNECTED_WAIT_MOVEMENT");
            // This only starts listening for movement. No screen and no alarm are created here.
            this.registerWaitMovement();
        } else if (Constants.ACTION_DISCONNECTED_WAIT_MOVEMENT_CANCEL.equals(action)) {
            Log.d(TAG, "onHandleIntent :: ACTION_DISCONNECTED_WAIT_MOVEMENT_CANCEL");
            this.unRegisterWaitMovement();
            // The cancel path undoes all three pieces of state: the movement listener, the
            // ActDisconnected screen and the pending repeat alarm.
            this.notificationCancel();
            this.cancelAlarm();
        } else if (Constants.ACTION_DISCONNECTED_NOTIFICATION.equals(action)) {
            Log.d(TAG, "onHandleIntent :: ACTION_DISCONNECTED_NOTIFICATION");
            this.notification();
            this.cancelAlarm();
            // Each notification schedules the next one. This makes the alert repeat every
            // DISCONNECTED_REPEAT_ALARM_TIME ms until a cancel action runs cancelAlarm.
            this.registerAlarm(Constants.DISCONNECTED_REPEAT_ALARM_TIME);
        } else if (Constants.ACTION_DISCONNECTED_NOTIFICATION_CANCEL.equals(action)) {
            Log.d(TAG, "onHandleIntent :: ACTION_DISCONNECTED_NOTIFICATION_CANCEL");
            this.notificationCancel();
            this.cancelAlarm();
        } else if (Constants.ACTION_DISCONNECTED_AGAIN.equals(action)) {
            Log.d(TAG, "onHandleIntent :: ACTION_DISCONNECTED_AGAIN");
            this.cancelAlarm();
            // Re-arms the repeat without showing the screen now. When the alarm fires it delivers
            // ACTION_DISCONNECTED_NOTIFICATION, which shows it.
            this.registerAlarm(Constants.DISCONNECTED_REPEAT_ALARM_TIME);
        } else if (Constants.ACTION_DISCONNECTED_AGAIN_CANCEL.equals(action)) {
            Log.d(TAG, "onHandleIntent :: ACTION_DISCONNECTED_AGAIN_CANCEL");
            this.notificationCancel();
            this.cancelAlarm();
        }
    }

    // ==================================================
    // Private Method ===================================
    // ==================================================
    private void registerWaitMovement() {
        MovementManager.get(this.getApplicationContext()).register();
    }

    private void unRegisterWaitMovement() {
        MovementManager.get(this.getApplicationContext()).unregister();
    }

    private void notification() {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        // SINGLE_TOP with CLEAR_TOP reuses an existing ActDisconnected, so repeated alerts deliver
        // the status extra to it instead of stacking new screens.
        Intent intent = new Intent(this, ActDisconnected.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addCategory(Intent.CATEGORY_HOME)
                .putExtra(Constants.EXTRA_INT_STATUS, Constants.EXTRA_STATUS_START);

        this.startActivity(intent);
    }

    private void notificationCancel() {
        // Stopping also goes through startActivity, carrying EXTRA_STATUS_STOP. It brings
        // ActDisconnected forward so it can act on the stop status.
        Intent intent = new Intent(this, ActDisconnected.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addCategory(Intent.CATEGORY_HOME)
                .putExtra(Constants.EXTRA_INT_STATUS, Constants.EXTRA_STATUS_STOP);

        this.startActivity(intent);
    }

    private void registerAlarm(long period) {
        AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        // The alarm targets this service through getService, so when it fires the service is
        // started again with ACTION_DISCONNECTED_NOTIFICATION.
        Intent alarm = new Intent(Constants.ACTION_DISCONNECTED_NOTIFICATION, null, this, ServiceDisconnected.class);
        PendingIntent pending = PendingIntent.getService(this, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT);

        long triggerAt = (System.currentTimeMillis() + period);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pending);
    }

    private void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        // This must match registerAlarm's action, component and request code 0, or cancel would
        // not remove the armed alarm.
        Intent alarm = new Intent(Constants.ACTION_DISCONNECTED_NOTIFICATION, null, this, ServiceDisconnected.class);
        PendingIntent pending = PendingIntent.getService(this, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pending);
    }

}
