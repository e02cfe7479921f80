/*
 * Shows a location text in one of two modes, fixed at view creation by
 * ServiceWearableListener.isConnected(). When disconnected, it immediately shows the last stored
 * address under its date and time, with the action button hidden. When connected, the button
 * toggles a request. Selecting it registers a listener on LocationManager's SharedPreferences and
 * starts ServiceMessageToMobile with the location action. The first change to those preferences
 * unregisters the listener and shows the address, animating it from 0.8 to full scale.
 * onDestroyView always unregisters the listener, so it cannot outlive the view.
 */
package com.qualario.wear.watchfinder.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualario.wear.watchfinder.R;
import com.qualario.wear.watchfinder.manager.LocationManager;
import com.qualario.wear.watchfinder.service.ServiceMessageToMobile;
import com.qualario.wear.watchfinder.service.ServiceWearableListener;

public class FragLocation extends FragAbs {

    private Context activity;

    private LocationManager mLocationManager;
    /**
     * Read once per view, so a later change in connection only takes effect when the view is
     * recreated.
     */
    private boolean isConnected;

    private ViewGroup rlAction;
    private TextView tvTitle;
    private ProgressBar pbWait;

    private ImageButton ibAction;
    private TextView tvContents;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        View v = inflater.inflate(R.layout.frag_location, container, false);

        mLocationManager = LocationManager.get(activity);

        isConnected = ServiceWearableListener.isConnected();

        rlAction = ((ViewGroup) v.findViewById(R.id.rlAction));
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        ibAction = (ImageButton) v.findViewById(R.id.ibAction);
        pbWait = (ProgressBar) v.findViewById(R.id.pbWait);
        tvContents = (TextView) v.findViewById(R.id.tvContents);
        tvContents.setPressed(true);

        // When connected, the text starts small so setContents can animate it up to full size;
        // reset restores this starting scale.
        if (isConnected) {
            // Resize at scaling animation
            tvContents.setScaleX(0.8f);
            tvContents.setScaleY(0.8f);

            ibAction.setOnClickListener(onActionClickListener);
        } else {
            // No button listener is set in this mode, so the page never sends a request.
            setContents();
        }

        return v;
    }

    @Override
    protected void onCancel() {
        // Selected means a request is pending, and clicking stops it and unregisters the listener.
        // Otherwise a connected page returns to its starting layout; a disconnected one keeps the
        // last location.
        if (ibAction.isSelected()) { // Progress
            ibAction.performClick(); // Do stop location request
            Toast.makeText(activity, R.string.toast_location_here_cancel, Toast.LENGTH_SHORT).show();
        } else if (isConnected) {
            reset();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the preference listener so a late answer does not call setContents on a
        // destroyed view.
        doStopLocationHere();
        super.onDestroyView();
    }

    private void doStartLocationHere() {
        // The listener is registered before the request goes out, so an answer that is stored
        // quickly is not missed.
        registerChangeLocation();
        activity.startService(new Intent("com.qualario.wear.watchfinder.ACTION_LOCATION_HERE", null, activity, ServiceMessageToMobile.class));
    }

    private void doStopLocationHere() {
        unRegisterChangeLocation();
    }

    private void registerChangeLocation() {
        mLocationManager.getSharedPreference().registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    private void unRegisterChangeLocation() {
        mLocationManager.getSharedPreference().unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    private void reset() {
        // The null checks allow a call before onCreateView has found the views.
        if (rlAction != null) {
            rlAction.setVisibility(View.VISIBLE);
        }

        if (pbWait != null) {
            pbWait.setVisibility(View.GONE);
        }

        if (ibAction != null) {
            ibAction.setSelected(false);
            ibAction.setVisibility(View.VISIBLE);
        }

        if (tvContents != null) {
            // A running scale-up is cancelled first; otherwise it would keep growing the text
            // after the scale is set back.
            tvContents.animate().cancel(); // Stop running animation
            tvContents.setScaleX(0.8f);
            tvContents.setScaleY(0.8f);
            // Hidden until the next answer arrives.
            tvContents.setVisibility(View.GONE);
        }

        if (tvTitle != null) {
            tvTitle.setText(R.string.location_where);
        }
    }

    private void setContents() {
        if (rlAction != null) {
            rlAction.setVisibility(View.GONE);
        }

        if (pbWait != null) {
            pbWait.setVisibility(View.GONE);
        }

        if (ibAction != null) {
            ibAction.setSelected(false);
            ibAction.setVisibility(View.GONE);
        }

        if (tvContents != null) {
            // The values are read from LocationManager at call time, so they are whatever was last
            // stored.
            String address = mLocationManager.getAddress();
            String date = mLocationManager.getDateFormat();
            String time = mLocationManager.getTimeFormat();
            // Disconnected, the text is date, newline, time, two newlines, then the address;
            // connected, it is just the address.
            SpannableStringBuilder ssb = new SpannableStringBuilder(isConnected ? address : date + "\n" + time + "\n\n" + address);

            if (!isConnected) {
                // Bold covers the date, the first newline and the time: with a 10-character date
                // and a 5-character time the span runs from 0 to 16, so characters 0 through 15.
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, date.length() + time.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next two characters, 16 and 17 in that example, are the double newline;
                // sizing them at 13 sets the height of the gap above the address.
                ssb.setSpan(new AbsoluteSizeSpan(13), date.length() + time.length() + 1, date.length() + time.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A multiplier of 0.85 tightens lines to 85 percent of their normal spacing.
                tvContents.setLineSpacing(0.f, 0.85f);
            }

            // An empty address leaves any earlier text in place, yet the view is still made
            // visible.
            if (!TextUtils.isEmpty(address)) {
                tvContents.setText(ssb);
            }
            tvContents.setVisibility(View.VISIBLE);

            // Resize at scaling animation
            if (isConnected) {
                // Grows from the 0.8 set in onCreateView or reset up to full size.
                tvContents.animate().scaleX(1.0f).scaleY(1.0f).start();
            }
        }

        if (tvTitle != null) {
            // A different title string is picked for each mode.
            tvTitle.setText(isConnected ? R.string.location_here : R.string.location_last_connect);
        }
    }

    /**
     * Listener
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        // The key is ignored: any change in this preference file counts as the answer.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The answer has come, so the listener goes.
            doStopLocationHere();
            // Runs after unregistering, so setContents runs once per request.
            setContents();
        }
    };

    private View.OnClickListener onActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selected marks a pending request, which onCancel reads.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                doStartLocationHere();
                pbWait.setVisibility(View.VISIBLE);
            } else {
                // Deselecting only unregisters the listener, so an answer that arrives afterwards
                // is not shown.
                doStopLocationHere();
                pbWait.setVisibility(View.GONE);
            }
        }
    };
}
