/*
 * A toggle button drives the find request. Selecting it shows the progress bar and starts
 * ServiceMessageToMobile with the start action, which mHandler repeats every 2 seconds.
 * Deselecting it removes the pending repeat and sends the stop action once. onCancel stops a
 * running request by replaying a click, so the UI and the messages stay in step.
 */
package com.qualario.wear.watchfinder.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualario.wear.watchfinder.R;
import com.qualario.wear.watchfinder.service.ServiceMessageToMobile;

public class FragFind extends FragAbs {

    private Context activity;

    private TextView tvTitle;
    private ProgressBar pbWait;

    private ImageButton ibAction;

    /**
     * Message what 0 is used throughout; each handled message sends one start request and queues
     * the next, so the chain runs until removeMessages(0).
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // activity is set in onCreateView, so messages are only expected after the view
            // exists.
            activity.startService(new Intent("com.kodegalm.wear.watchfinder.ACTION_FINDING_START", null, activity,
                    ServiceMessageToMobile.class));
            mHandler.sendEmptyMessageDelayed(0, 2000); // Repeat send 2 sec.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        View v = inflater.inflate(R.layout.frag_find, container, false);

        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        ibAction = (ImageButton) v.findViewById(R.id.ibAction);
        pbWait = (ProgressBar) v.findViewById(R.id.pbWait);

        ibAction.setOnClickListener(onActionClickListener);

        return v;
    }

    @Override
    protected void onCancel() {
        // Selected means finding is in progress; when unselected there is nothing to cancel, so
        // nothing happens.
        if (ibAction.isSelected()) { // Progress
            // Going through the listener stops the repeat, sends the stop action and returns the
            // title and progress bar to idle.
            ibAction.performClick(); // Do stop find
            Toast.makeText(activity, R.string.toast_find_phone_cancel, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start find
     */
    void doStartFinding() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Stop find
     */
    void doStopFinding() {
        mHandler.removeMessages(0);
        activity.startService(new Intent("com.kodegalm.wear.watchfinder.ACTION_FINDING_STOP", null, activity,
                ServiceMessageToMobile.class));
    }

    /**
     * Listener
     */
    private View.OnClickListener onActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's selected state is the only record of whether finding is running.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                doStartFinding();
                pbWait.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.finding);

            } else {
                doStopFinding();
                pbWait.setVisibility(View.GONE);
                tvTitle.setText(R.string.find_phone);
            }
        }
    };
}
