/*
 * Runs the phone's main screen, a sliding pane that holds a settings list next to the find and map
 * buttons, and checks once whether any wearable node is connected. onCreate builds and connects a
 * Google API client and lays out the screen. onConnected asks for the connected nodes,
 * disconnects, stores the result through ServiceWearableListener, sets or cancels the
 * AlarmManagerReceiver alarm and refreshes the button states. FragSettings builds its preference
 * tree in code from the default SharedPreferences. While resumed, it listens to the location log
 * and the wear settings and either refreshes summaries or starts ServiceMessageToWear.
 */
package com.qualario.wear.watchfinder.act;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.qualario.wear.watchfinder.R;
import com.qualario.wear.watchfinder.common.defined.Constants;
import com.qualario.wear.watchfinder.common.manager.TrialManager;
import com.qualario.wear.watchfinder.manager.InAppManager;
import com.qualario.wear.watchfinder.manager.LocationLogManager;
import com.qualario.wear.watchfinder.manager.SettingManager;
import com.qualario.wear.watchfinder.receiver.AlarmManagerReceiver;
import com.qualario.wear.watchfinder.service.ServiceMessageToWear;
import com.qualario.wear.watchfinder.service.ServiceWearableListener;
import com.qualario.wear.watchfinder.view.SeekBarPreference;

/**
 * Acts as the callback target for the client built in onCreate, so the node query can start as
 * soon as the connection is up.
 */
public class ActMain extends ActAbs implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = ActMain.class.getSimpleName();

    /**
     * Both request codes get the same handling in onActivityResult: checkTrial runs after
     * returning from either child screen.
     */
    private static final int REQUEST_CODE_FIND = 0;
    private static final int REQUEST_CODE_MAP = 1;

    /**
     * Time in milliseconds that the pane stays open after setLayout opens it, before
     * mSlidingAutoClose tries to close it.
     */
    private static final long DELAY_AUTO_CLOSE = 2000;

    /**
     * Built and connected in onCreate, then disconnected inside the first node-list result, so it
     * serves that single query only.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Assigned in setLayout; the null checks elsewhere cover callbacks that could run before that.
     */
    private SlidingPaneLayout splMain;

    /**
     * Closes the pane only while auto-close is still wanted, the layout can actually slide
     * (isSlideable is false when both panes fit side by side) and the pane is open.
     */
    private Runnable mSlidingAutoClose = new Runnable() {
        @Override
        public void run() {
            if (isAutoClose && splMain != null && splMain.isSlideable() && splMain.isOpen()) {
                splMain.closePane();
            }
        }
    };

    /**
     * Cleared in onPanelClosed and never set back to true, so after the first close, from any
     * source, this runnable does nothing.
     */
    private boolean isAutoClose = true;

    /**
     * Order matters: setContentView must come before setLayout looks up its views. setLayout draws
     * the buttons from the stored connected flag, and onConnected later redraws them with the
     * fresh answer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        if (!checkPremium()) {
            showDialogTrial(false, TrialManager.get(this).isExpired());
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The connection is asynchronous: onConnected or onConnectionFailed is called later, after
        // setLayout has already run.
        mGoogleApiClient.connect();

        setLayout();
    }

    /**
     * Only the two child-screen codes are handled here; any other request code goes to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_FIND:
            case REQUEST_CODE_MAP:
                checkTrial();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * For a non-premium user, back shows the trial dialog instead of finishing, with true as the
     * first argument where onCreate passes false; premium users get the normal back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (!InAppManager.get().isPremium()) {
            showDialogTrial(true, TrialManager.get(this).isExpired());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Drops a pending auto-close so it can't fire while the activity is paused.
     */
    @Override
    protected void onPause() {
        if (splMain != null) {
            splMain.removeCallbacks(mSlidingAutoClose);
        }
        super.onPause();
    }

    /**
     * Runs once the client connects and asks the Wearable node API for the currently connected
     * nodes.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {
                        // The result is already here, so the client is released at once; nothing
                        // else in this class uses it.
                        mGoogleApiClient.disconnect();
                        // Any reachable node counts as connected: one watch in range gives a list
                        // of size 1, so the flag is true and the alarm is set; an empty list
                        // clears the flag and cancels the alarm.
                        ServiceWearableListener.setConnected(!result.getNodes().isEmpty());
                        if (ServiceWearableListener.isConnected()) {
                            AlarmManagerReceiver.setAlarm(ActMain.this);
                        } else {
                            AlarmManagerReceiver.cancelAlarm(ActMain.this);
                        }
                        // Redraws the find and map buttons from the flag just stored.
                        setLayoutDisconnected();
                    }
                }
        );
    }

    /**
     * Left empty: a suspended connection changes nothing here.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Left empty: if the connection fails, the stored connected flag keeps its previous value and
     * the buttons keep the state setLayout gave them.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Adds the activity's menu, which holds the pane toggle handled below, before the superclass
     * adds its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The settings toggle flips the pane; a close made here also fires onPanelClosed, which turns
     * auto-close off.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        int id = item.getItemId();
        switch (id) {
            case R.id.mSettingOpenClose:
                if (splMain != null) {
                    if (splMain.isOpen()) {
                        splMain.closePane();
                    } else {
                        splMain.openPane();
                    }
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Only the close callback matters; the open override just passes the call on.
     */
    private SlidingPaneLayout.SimplePanelSlideListener slidingPaneListener = new SlidingPaneLayout.SimplePanelSlideListener() {
        @Override
        public void onPanelOpened(View panel) {
            super.onPanelOpened(panel);
        }

        // Every close, including one made by mSlidingAutoClose, turns auto-close off and removes
        // any pending run. If the user closes the pane early, the delayed runnable therefore can't
        // act later.
        @Override
        public void onPanelClosed(View panel) {
            super.onPanelClosed(panel);
            if (splMain != null) {
                isAutoClose = false;
                splMain.removeCallbacks(mSlidingAutoClose);
            }
        }
    };

    /**
     * Opens the finding screen with a scale-up animation from the tapped view's full bounds; the
     * result comes back under REQUEST_CODE_FIND.
     */
    public void onStartFinder(View view) {
        startActivityForResult(
                new Intent(this, ActFinding.class),
                REQUEST_CODE_FIND,
                ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight())
                        .toBundle());
    }

    /**
     * Opens the map screen the same way; the result comes back under REQUEST_CODE_MAP.
     */
    public void onStartMap(View view) {
        startActivityForResult(
                new Intent(this, ActMap.class),
                REQUEST_CODE_MAP,
                ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight())
                        .toBundle());
    }

    /**
     * Needs the act_main layout in place. It opens the pane and posts the auto-close to run
     * DELAY_AUTO_CLOSE (2000 ms) later.
     */
    private void setLayout() {
        splMain = (SlidingPaneLayout) findViewById(R.id.splMain);
        splMain.setPanelSlideListener(slidingPaneListener);
        splMain.openPane();
        splMain.postDelayed(mSlidingAutoClose, DELAY_AUTO_CLOSE);

        // After a recreate (e.g. rotation) the restored settings fragment is already there.
        if (getFragmentManager().findFragmentById(R.id.flFragment) == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.flFragment, new FragSettings())
                    .commit();
        }

        // All three buttons share one listener, which dispatches on the view id.
        findViewById(R.id.btnMoreApp).setOnClickListener(onClickListener);
        findViewById(R.id.btnThanks).setOnClickListener(onClickListener);
        findViewById(R.id.ibPremium).setOnClickListener(onClickListener);

        // Draws the initial button state from whatever connected flag is stored before the node
        // query answers.
        setLayoutDisconnected();
    }

    /**
     * Reads the shared connected flag. When it is false, the find button is disabled and shows
     * watch_disconnected, and the map label shows last_location instead of current_location.
     */
    private void setLayoutDisconnected() {
        boolean isConnected = ServiceWearableListener.isConnected();
        findViewById(R.id.btn_find).setEnabled(isConnected);
        ((TextView)findViewById(R.id.btn_find_text)).setText(isConnected ?
                        R.string.find_watch : R.string.watch_disconnected);
        ((TextView)findViewById(R.id.btn_map_text)).setText(isConnected ?
                        R.string.current_location : R.string.last_location);
    }

    /**
     * Any id other than the three registered buttons is ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnMoreApp:
                    onMoreApp(v);
                    break;
                case R.id.btnThanks:
                    onThanksTo(v);
                    break;
                case R.id.ibPremium:
                    onPremium(v);
                    break;
            }
        }
    };

    /**
     * Public and static so the framework can recreate it on its own, as setLayout relies on after
     * a recreate. The whole preference hierarchy is built in code in onCreate.
     */
    public static class FragSettings extends PreferenceFragment {
        /**
         * Cached in onCreate and used by the listeners and helpers that run afterwards.
         */
        private Activity activity;
        /**
         * The default shared preferences; the initial values shown are read from here.
         */
        private SharedPreferences sp;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            activity = getActivity();
            sp = PreferenceManager.getDefaultSharedPreferences(activity);

            // Each preference is added to the tree before setDependency is called on it, and each
            // dependency key names a preference added earlier, so looking up the parent always
            // succeeds.
            PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
            setPreferenceScreen(root);

            SwitchPreference turnOn = new SwitchPreference(activity);
            root.addPreference(turnOn);
            turnOn.setKey(
                    getString(R.string.setting_turn_on_key));
            turnOn.setTitle(R.string.setting_turn_on_title);
            // Default and checked state both come from the stored value, or true when nothing is
            // stored yet.
            turnOn.setDefaultValue(sp.getBoolean(turnOn.getKey(), true));
            turnOn.setChecked(sp.getBoolean(turnOn.getKey(), true));

            PreferenceCategory cDisconnect = new PreferenceCategory(activity);
            root.addPreference(cDisconnect);
            cDisconnect.setTitle(R.string.setting_category_disconnect);

            /*** disconnect setting ***/

            // disconnect
            CheckBoxPreference disconnect = new CheckBoxPreference(activity);
            // Depends on the master switch, so turning it off disables this entry, and that in
            // turn disables the sound and vibrate entries that depend on it.
            cDisconnect.addPreference(disconnect);
            disconnect.setDependency(
                    getString(R.string.setting_turn_on_key));
            disconnect.setKey(
                    getString(R.string.setting_disconnect_key));
            disconnect.setTitle(R.string.setting_disconnect_title);
            disconnect.setDefaultValue(sp.getBoolean(disconnect.getKey(), true));
            disconnect.setChecked(sp.getBoolean(disconnect.getKey(), true));

            // disconnect_sound
            CheckBoxPreference disconnectSound = new CheckBoxPreference(activity);
            // Depends on the disconnect checkbox; the ringtone and volume entries below depend on
            // this one, giving a chain master, disconnect, sound, tone/volume.
            cDisconnect.addPreference(disconnectSound);
            disconnectSound.setDependency(
                    getString(R.string.setting_disconnect_key));
            disconnectSound.setKey(
                    getString(R.string.setting_disconnect_sound_key));
            disconnectSound.setTitle(R.string.setting_disconnect_sound_title);
            disconnectSound.setDefaultValue(sp.getBoolean(disconnectSound.getKey(), true));
            disconnectSound.setChecked(sp.getBoolean(disconnectSound.getKey(), true));

            // disconnect_sound_default
            setSoundDefault(getString(R.string.setting_disconnect_sound_default_key));
            // Lists alarm sounds only, with no silent choice and with a default entry.
            RingtonePreference disconnectSoundDefault = new RingtonePreference(activity);
            cDisconnect.addPreference(disconnectSoundDefault);
            disconnectSoundDefault.setDependency(
                    getString(R.string.setting_disconnect_sound_key));
            disconnectSoundDefault.setRingtoneType(RingtoneManager.TYPE_ALARM);
            disconnectSoundDefault.setShowSilent(false);
            disconnectSoundDefault.setShowDefault(true);
            disconnectSoundDefault.setKey(
                    getString(R.string.setting_disconnect_sound_default_key));
            disconnectSoundDefault.setTitle(R.string.setting_disconnect_sound_default_title);
            disconnectSoundDefault.setSummary(getSoundTitle(
                    getString(R.string.setting_disconnect_sound_default_key)));
            disconnectSoundDefault.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // The new value is the picked ringtone URI as a string; it is parsed
                            // back into a Uri so the summary shows that tone's title.
                            preference.setSummary(getSoundTitle(Uri.parse(String.valueOf(newValue))));
                            return true;
                        }
                    }
            );

            // disconnect_volume
            int dVolume = sp.getInt(getString(R.string.setting_disconnect_volume_key), 100);
            SeekBarPreference disconnectVolume = new SeekBarPreference(activity);
            cDisconnect.addPreference(disconnectVolume);
            disconnectVolume.setDependency(
                    getString(R.string.setting_disconnect_sound_key));
            disconnectVolume.setKey(
                    getString(R.string.setting_disconnect_volume_key));
            disconnectVolume.setTitle(R.string.setting_disconnect_volume_title);
            disconnectVolume.setDefaultValue(dVolume);
            disconnectVolume.setDialogTitle(R.string.setting_disconnect_volume_title);
            disconnectVolume.setSummary(
                    getString(R.string.setting_disconnect_volume_summary, dVolume));
            disconnectVolume.setProgress(dVolume);
            disconnectVolume.setMax(100);
            disconnectVolume.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // Runs before the new value is stored; returning true accepts it, so
                            // the summary and the stored volume stay in step.
                            preference.setSummary(
                                    getString(R.string.setting_disconnect_volume_summary,
                                    newValue));
                            return true;
                        }
                    }
            );

            // disconnect_vibrate
            CheckBoxPreference disconnectVibrate = new CheckBoxPreference(activity);
            // Depends on the disconnect checkbox, not on the sound entry, so vibration can stay
            // enabled while sound is off.
            cDisconnect.addPreference(disconnectVibrate);
            disconnectVibrate.setDependency(
                    getString(R.string.setting_disconnect_key));
            disconnectVibrate.setKey(
                    getString(R.string.setting_disconnect_vibrate_key));
            disconnectVibrate.setTitle(R.string.setting_disconnect_vibrate_title);
            disconnectVibrate.setDefaultValue(sp.getBoolean(disconnectVibrate.getKey(), true));
            disconnectVibrate.setChecked(sp.getBoolean(disconnectVibrate.getKey(), true));

            PreferenceCategory cFind = new PreferenceCategory(activity);
            root.addPreference(cFind);
            cFind.setTitle(R.string.setting_category_find);

            /*** find setting ***/

            // find_sound
            CheckBoxPreference findSound = new CheckBoxPreference(activity);
            // Unlike the disconnect group, the find entries hang directly off the master switch.
            cFind.addPreference(findSound);
            findSound.setDependency(
                    getString(R.string.setting_turn_on_key));
            findSound.setKey(
                    getString(R.string.setting_find_sound_key));
            findSound.setTitle(R.string.setting_find_sound_title);
            findSound.setDefaultValue(sp.getBoolean(findSound.getKey(), true));
            findSound.setChecked(sp.getBoolean(findSound.getKey(), true));

            // find_sound_default
            setSoundDefault(getString(R.string.setting_find_sound_default_key));
            RingtonePreference findSoundDefault = new RingtonePreference(activity);
            cFind.addPreference(findSoundDefault);
            findSoundDefault.setDependency(
                    getString(R.string.setting_find_sound_key));
            findSoundDefault.setRingtoneType(RingtoneManager.TYPE_ALARM);
            findSoundDefault.setShowSilent(false);
            findSoundDefault.setShowDefault(true);
            findSoundDefault.setKey(
                    getString(R.string.setting_find_sound_default_key));
            findSoundDefault.setTitle(R.string.setting_find_sound_default_title);
            findSoundDefault.setSummary(getSoundTitle(
                    getString(R.string.setting_find_sound_default_key)));
            findSoundDefault.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // Same handling as the disconnect tone: the picked URI string is
                            // parsed and its title becomes the summary.
                            preference.setSummary(getSoundTitle(Uri.parse(String.valueOf(newValue))));
                            return true;
                        }
                    }
            );

            // find_volume
            int fVolume = sp.getInt(getString(R.string.setting_find_volume_key), 100);
            SeekBarPreference findVolume = new SeekBarPreference(activity);
            cFind.addPreference(findVolume);
            findVolume.setDependency(
                    getString(R.string.setting_find_sound_key));
            findVolume.setKey(
                    getString(R.string.setting_find_volume_key));
            findVolume.setTitle(R.string.setting_find_volume_title);
            findVolume.setDefaultValue(fVolume);
            findVolume.setDialogTitle(R.string.setting_find_volume_title);
            findVolume.setSummary(
                    getString(R.string.setting_find_volume_summary, fVolume));
            findVolume.setProgress(fVolume);
            findVolume.setMax(100);
            findVolume.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // Formats the new volume into the summary before it is stored;
                            // returning true accepts the change.
                            preference.setSummary(
                                    getString(R.string.setting_find_volume_summary,
                                            newValue));
                            return true;
                        }
                    }
            );

            // find_vibrate
            CheckBoxPreference findVibrate = new CheckBoxPreference(activity);
            cFind.addPreference(findVibrate);
            // Depends straight on the master switch, so find vibration doesn't depend on find
            // sound.
            findVibrate.setDependency(
                    getString(R.string.setting_turn_on_key));
            findVibrate.setKey(
                    getString(R.string.setting_find_vibrate_key));
            findVibrate.setTitle(R.string.setting_find_vibrate_title);
            findVibrate.setDefaultValue(sp.getBoolean(findVibrate.getKey(), true));
            findVibrate.setChecked(sp.getBoolean(findVibrate.getKey(), true));

            /*** location ***/
            PreferenceCategory cLocation = new PreferenceCategory(activity);
            root.addPreference(cLocation);
            cLocation.setTitle(R.string.setting_category_location);

            // interval
            final ListPreference interval = new ListPreference(activity);
            cLocation.addPreference(interval);
            interval.setEntries(R.array.interval_items);
            interval.setEntryValues(R.array.interval_items_value);
            interval.setDialogTitle(R.string.setting_interval_dialog_title);
            interval.setKey(
                    getString(R.string.setting_interval_key));
            interval.setTitle(R.string.setting_interval_title);
            // When nothing is stored, the first entry value is used, and the summary shows the
            // matching entry label.
            interval.setDefaultValue(sp.getString(interval.getKey(), interval.getEntryValues()[0].toString()));
            interval.setValue(sp.getString(interval.getKey(), interval.getEntryValues()[0].toString()));
            interval.setSummary(interval.getEntry());
            interval.setDependency(
                    getString(R.string.setting_turn_on_key));
            interval.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // Looks up the label at the same index as the new value. If no entry
                            // matches, the summary stays as it was, but the alarm is still reset.
                            String value = String.valueOf(newValue);
                            for (int i = 0; i < interval.getEntryValues().length; i++) {
                                CharSequence sequence = interval.getEntryValues()[i];
                                if (sequence.equals(value)) {
                                    interval.setSummary(interval.getEntries()[i]);
                                    break;
                                }
                            }
                            // The entry values must parse as integers, or parseInt throws before
                            // the change is accepted.
                            AlarmManagerReceiver.resetAlarm(activity, Integer.parseInt(value));
                            return true;
                        }
                    }
            );


            // location
            Preference location = new Preference(activity);
            // Its summary is the last logged address, refreshed by onLocationChangeListener while
            // the fragment is resumed.
            cLocation.addPreference(location);
            location.setDependency(
                    getString(R.string.setting_turn_on_key));
            location.setKey(getString(R.string.setting_location_key));
            location.setTitle(R.string.setting_location_title);
            location.setSummary(getLastLocation());



            // date time
            Preference time = new Preference(activity);
            // Its summary is the time of the last logged location, refreshed the same way.
            cLocation.addPreference(time);
            time.setDependency(
                    getString(R.string.setting_turn_on_key));
            time.setKey(getString(R.string.setting_location_time_key));
            time.setTitle(R.string.setting_location_time_title);
            time.setSummary(getLastTime());




            // disabled, unselectable entry at the end of the list
            Preference dummy = new Preference(activity);
            root.addPreference(dummy);
            dummy.setEnabled(false);
            dummy.setSelectable(false);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Observers are registered only while the fragment is resumed and dropped again in
            // onPause.
            LocationLogManager.get(activity).registerLocationChangeObserver(onLocationChangeListener);
            SettingManager.get(activity).registerSettingChangeObserverForWear(onSettingChangeListenerForWear);
        }

        @Override
        public void onPause() {
            // Unregisters before super.onPause, the reverse of the order used in onResume.
            LocationLogManager.get(activity).unregisterLocationChangeObserver();
            SettingManager.get(activity).unregisterSettingChangeObserverForWear();

            super.onPause();
        }

        /**
         * Ignores which key changed and refreshes both location summaries; findPreference finds
         * the entries added in onCreate by their keys.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener
                onLocationChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                Preference location = findPreference(
                        getString(R.string.setting_location_key));
                location.setSummary(getLastLocation());

                Preference time = findPreference(
                        getString(R.string.setting_location_time_key));
                time.setSummary(getLastTime());
            }
        };

        /**
         * Any wear-setting change starts ServiceMessageToWear with ACTION_SETTING_CHANGED; the
         * intent carries no data and names the service class directly.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener
                onSettingChangeListenerForWear = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                activity.startService(new Intent(
                        Constants.ACTION_SETTING_CHANGED,
                        null,
                        activity,
                        ServiceMessageToWear.class));
            }
        };

        /**
         * Falls back to setting_location_summary when the stored address is null or empty.
         */
        private String getLastLocation() {
            String address =
                    LocationLogManager.get(activity).getAddress();
            if (TextUtils.isEmpty(address)) {
                address = getString(R.string.setting_location_summary);
            }
            return address;
        }

        /**
         * Uses the same fallback string as getLastLocation when no formatted time is stored.
         */
        private String getLastTime() {
            String datetime = LocationLogManager.get(activity).getDateTimeFormat();
            if (TextUtils.isEmpty(datetime)) {
                datetime = getString(R.string.setting_location_summary);
            }
            return datetime;
        }

        /**
         * When the key is missing, it reads as the default alarm URI, matches, and that URI string
         * is written out, so the key is then stored explicitly. A stored custom tone doesn't match
         * and is left as it is.
         */
        private void setSoundDefault(String key) {
            Uri fUri = Uri.parse(sp.getString(key,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()));
            if (fUri.equals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))) {
                sp.edit().putString(key,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString())
                        .apply();
            }
        }

        /**
         * A missing or empty stored value maps to the default alarm URI before the title is looked
         * up.
         */
        private String getSoundTitle(String key) {
            String sound = sp.getString(key, "");
            Uri uri = TextUtils.isEmpty(sound) ?
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(sound);
            return getSoundTitle(uri);
        }

        /**
         * Resolves the URI to a Ringtone and returns its title as shown to the user.
         */
        private String getSoundTitle(Uri uri) {
            return RingtoneManager.getRingtone(activity, uri).getTitle(activity);
        }
    }
}
