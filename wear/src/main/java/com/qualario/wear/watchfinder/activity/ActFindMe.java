/*
 * Runs a repeating alert driven by the status extra of its intents: status 0 starts it once, and
 * any other value finishes the activity. Starting wakes the screen at full brightness under a wake
 * lock, loops a vibration pattern when SettingManager allows it, and toggles the title's selected
 * state every 1.5 seconds. onDestroy undoes all three. Unless the finish came from a nonzero
 * status, it also starts ServiceMessageToMobile with the stop action, so a stop made on this
 * screen is passed on. isStarted prevents a double start, and isStopFromMobile decides whether the
 * stop notice is sent.
 */
package com.qualario.wear.watchfinder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qualario.wear.watchfinder.R;
import com.qualario.wear.watchfinder.manager.SettingManager;
import com.qualario.wear.watchfinder.service.ServiceMessageToMobile;

public class ActFindMe extends Activity {

    private static final String TAG = ActFindMe.class.getSimpleName();

    // Vibrate ===============================================================================
    private static final int DELAY = 0; // delay
    /**
     * With DELAY and INTERVAL this makes a 1.5 second cycle: wait 0 ms, vibrate 500 ms, then pause
     * 1000 ms.
     */
    private static final int ACTION = 500; // vibrate
    private static final int INTERVAL = 1000; // sleep
    /**
     * doVibrationOn passes this with repeat index 0, so the whole pattern loops from its start
     * until doVibrationOff cancels it.
     */
    private long[] mPattern = {DELAY, ACTION, INTERVAL};

    private Vibrator mVibrator;
    /**
     * Set only by doScreenOn, and null again once doScreenOff releases it.
     */
    private PowerManager.WakeLock mWakeLock;
    // =======================================================================================

    private TextView tvTitle;

    /**
     * Set by doStart, so a second status 0 intent, such as one delivered through onNewIntent, does
     * not acquire a second wake lock or restart vibration.
     */
    private boolean isStarted = false;
    /**
     * Set only by doStop; when true, onDestroy skips sending the stop action because the stop came
     * in by intent rather than from this screen.
     */
    private boolean isStopFromMobile = false;

    /**
     * Created on the main thread, so lightingRunnable runs on the UI thread where touching tvTitle
     * is allowed.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_me);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        isStarted = false;

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        findViewById(R.id.ibStop).setOnClickListener(onStopClickListener);

        // If the extras lack the status key, nothing starts and the activity stays open with no
        // alert.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent to the running instance follows the same rules, so a nonzero status here
        // is how an outside stop ends the alert.
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Each off step checks its own state, so these calls do nothing harmful when doStart never
        // ran.
        doScreenOff();
        doVibrationOff();
        doLightingOff();

        // The stop button and back navigation reach here with the flag false and send the stop
        // action; a nonzero status intent sets the flag first.
        if (!isStopFromMobile) {
            startService(new Intent("com.kodegalm.wear.watchfinder.ACTION_FINDING_STOP_FROM_OTHER", null, this,
                    ServiceMessageToMobile.class));
        }
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("EXTRA_STATUS")) {
                    int status = bundle.getInt("EXTRA_STATUS");
                    // 0 means start, and any other value, for example 1, means stop.
                    if (status == 0) {
                        if (!isStarted) {
                            doStart();
                        }
                    } else {
                        doStop();
                    }
                } else {
                    new RuntimeException("Must be status value");
                }
            }
        }
    }

    private void doStart() {
        isStarted = true;

        // Screen
        doScreenOn();

        // Vibrate
        doVibrationOn();

        // Lighting
        doLightingOn();
    }

    private void doStop() {
        isStarted = false;
        // Marked before finish so that the onDestroy which follows does not send the stop back
        // out.
        isStopFromMobile = true;

        finish();
    }

    /**
     * Screen ON
     */
    private void doScreenOn() {
        // Turn the screen on, and bright up
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // 1f is the maximum window brightness and applies only while this window is shown.
        layout.screenBrightness = 1f;
        getWindow().setAttributes(layout);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness until doScreenOff
        // releases it.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        mWakeLock.acquire();
    }

    /**
     * Screen OFF
     */
    private void doScreenOff() {
        // The isHeld check makes a repeated call, or a call with no earlier start, do nothing.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Vibrate alert ON
     */
    private void doVibrationOn() {
        // When the setting is off, mVibrator stays null and doVibrationOff does nothing.
        if (SettingManager.get(this).isFindVibrate()) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            mVibrator.vibrate(mPattern, 0);
        }
    }

    /**
     * Vibrate alert OFF
     */
    private void doVibrationOff() {
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    private void doLightingOn() {
        // DELAY is 0, so the first toggle runs on the next pass of the message loop, and the
        // runnable then reposts itself.
        handler.postDelayed(lightingRunnable, DELAY);
    }

    private void doLightingOff() {
        // Removing the pending repost ends the toggle chain.
        handler.removeCallbacks(lightingRunnable);
    }

    /**
     * Listener
     */
    private Runnable lightingRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvTitle != null) {
                tvTitle.setSelected(!tvTitle.isSelected());
                // 1500 ms between toggles is the same length as one vibration cycle.
                handler.postDelayed(this, 1500);
            }
        }
    };

    private View.OnClickListener onStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishing leads to onDestroy with isStopFromMobile still false, so the stop action
            // is sent.
            finish();
        }
    };
}
