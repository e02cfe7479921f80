/*
 * Shows a finding screen that keeps asking ServiceMessageToWear to start finding and animates
 * three dots until the activity closes. A Handler message reschedules itself to send the start
 * intent again and again. onDestroy removes the pending message and sends a stop intent. The
 * activity closes on the stop button or on a broadcast with the stop-from-other action. In the dot
 * animation, each dot's scale-up end action scales that dot down and starts the next dot, and the
 * third dot restarts the cycle.
 */
package com.qualario.wear.watchfinder.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.qualario.wear.watchfinder.R;
import com.qualario.wear.watchfinder.common.defined.Constants;
import com.qualario.wear.watchfinder.service.ServiceMessageToWear;

public class ActFinding extends Activity {

    private View dot1;
    private View dot2;
    private View dot3;
    /**
     * Null intents and empty actions are ignored; on a matching action, finish leads to onDestroy,
     * which also tells the service to stop.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (Constants.ACTION_FINDING_STOP_FROM_OTHER.equals(action)) {
                finish();
            }
        }
    };
    // Re-sends the finding request every 2 seconds until stopped
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            startService(new Intent(Constants.ACTION_FINDING_START, null, ActFinding.this, ServiceMessageToWear.class));
            // The first request goes out at once from doFindingStart, then every 2000 ms after
            // that, because each run queues the next.
            mHandler.sendEmptyMessageDelayed(0, 2000);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout
        setContentView(R.layout.act_finding);

        dot1 = findViewById(R.id.act_finding_dot1);
        dot2 = findViewById(R.id.act_finding_dot2);
        dot3 = findViewById(R.id.act_finding_dot3);

        // Start finding
        doFindingStart();
        aniFinding();

        IntentFilter bcIf = new IntentFilter();
        bcIf.addAction(Constants.ACTION_FINDING_STOP_FROM_OTHER);
        // The receiver stays registered for as long as the loop runs, so a stop broadcast that
        // arrives while paused (e.g. screen off) still closes this activity.
        registerReceiver(mBroadcastReceiver, bcIf);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        doFindingStop();
        // Cancelled animations skip their end actions, which ends the dot loop.
        dot1.animate().cancel();
        dot2.animate().cancel();
        dot3.animate().cancel();

        super.onDestroy();
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void onFindingStop(View v) {
        finish();
    }

    private void doFindingStart() {
        mHandler.sendEmptyMessage(0);
    }

    private void doFindingStop() {
        // Pending messages are removed before the stop intent, so no queued start request runs
        // after the stop.
        mHandler.removeMessages(0);
        startService(new Intent(Constants.ACTION_FINDING_STOP, null, this, ServiceMessageToWear.class));
    }

    /**
     * Each step lasts 300 ms: dot1 scales up over 0–300 ms, then dot1 scales down while dot2
     * scales up over 300–600 ms, dot3 scales up over 600–900 ms, and the cycle repeats from 900 ms
     * while dot3 is still shrinking.
     */
    private void aniFinding() {
        aniScaleUp(dot1, new Runnable() {
            @Override
            public void run() {
                aniScaleDown(dot1);

                aniScaleUp(dot2, new Runnable() {
                    @Override
                    public void run() {
                        aniScaleDown(dot2);

                        aniScaleUp(dot3, new Runnable() {
                            @Override
                            public void run() {
                                aniScaleDown(dot3);

                                aniFinding();
                            }
                        });
                    }
                });
            }
        });
    }

    private void aniScaleUp(View view, Runnable endAction) {
        // Stops any animation still running on the view, so the new scale-up does not compete with
        // it.
        view.animate().cancel();
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).withEndAction(endAction).start();
    }

    /**
     * It has no end action, so it never moves the chain forward.
     */
    void aniScaleDown(View view) {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
    }
}
