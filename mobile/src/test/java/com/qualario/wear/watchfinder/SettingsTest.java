/*
 * Drives the phone's settings screen as a user would. setUp opens ActMain, closes the dialog it
 * shows at start, and keeps the PreferenceFragment placed in R.id.flFragment. pref() looks a
 * preference up by its string-resource key, and click() clicks it and then idles the main looper
 * so that the change handlers run before the test asserts. The tests cover dependencies and
 * default summaries, the volume dialog, the interval list and its alarm, the settings sent to the
 * watch, and the summaries that follow the location log.
 */
package com.qualario.wear.watchfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.SeekBar;
import com.google.android.gms.wearable.DataMap;
import com.qualario.wear.watchfinder.act.ActMain;
import com.qualario.wear.watchfinder.manager.LocationLogManager;
import com.qualario.wear.watchfinder.manager.SettingManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private PreferenceFragment settings;

    @Before
    public void setUp() {
        app = Host.fresh();
        ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();
        // setUp depends on ActMain having shown a dialog; if it has not, getLatestDialog() is null
        // and setUp fails here.
        ShadowDialog.getLatestDialog().dismiss();
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.flFragment);
    }

    private Preference pref(int key) {
        return settings.findPreference(app.getString(key));
    }

    private void click(int key) {
        pref(key).performClick(settings.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void everyPreferenceShowsWithItsDependencyAndSummary() {
        assertEquals(app.getString(R.string.setting_disconnect_sound_key),
                pref(R.string.setting_disconnect_volume_key).getDependency());
        assertEquals("Default (None)", pref(R.string.setting_find_sound_default_key).getSummary().toString());
        assertEquals("100%", pref(R.string.setting_disconnect_volume_key).getSummary().toString());
        assertEquals("5 minutes", pref(R.string.setting_interval_key).getSummary().toString());
        assertEquals("Not saved yet", pref(R.string.setting_location_key).getSummary().toString());

        // Clicking the disconnect checkbox switches it off, which disables its sound and volume
        // preferences but leaves the find sound enabled. Switching turn_on off then disables the
        // find sound and the interval.
        click(R.string.setting_disconnect_key);
        assertFalse(pref(R.string.setting_disconnect_sound_key).isEnabled());
        assertFalse(pref(R.string.setting_disconnect_volume_key).isEnabled());
        assertTrue(pref(R.string.setting_find_sound_key).isEnabled());
        click(R.string.setting_turn_on_key);
        assertFalse(pref(R.string.setting_find_sound_key).isEnabled());
        assertFalse(pref(R.string.setting_interval_key).isEnabled());
    }

    @Test
    public void volumeIsPickedOnASeekBarAndKeptAsAnInt() {
        click(R.string.setting_find_volume_key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = Host.find(dialog.getWindow().getDecorView(), SeekBar.class);
        // Progress 40 becomes the stored int 40 and the summary "40%" only after the positive
        // button is pressed.
        bar.setProgress(40);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(40, SettingManager.get(app).getFindVolume());
        assertEquals("40%", pref(R.string.setting_find_volume_key).getSummary().toString());
        // No service is started, so a volume change is not synced to the watch.
        assertNull("a volume is not the watch's", shadowOf(app).getNextStartedService());
    }

    @Test
    public void intervalResetsTheAlarmWithTheNewMinutes() {
        click(R.string.setting_interval_key);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks row 1, position 1, id 1, which is the "10 minutes" choice.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals("10 minutes", pref(R.string.setting_interval_key).getSummary().toString());
        assertEquals(10, SettingManager.get(app).getInterval());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long in = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // A 10-minute interval puts the trigger 600000 ms ahead, with up to 10 s allowed to pass
        // before this check.
        assertTrue("alarm in " + in, in > 590000 && in <= 600000);
    }

    @Test
    public void aChangedSwitchIsSentToTheWatch() throws Exception {
        // The click switches find-vibrate off; running the services then lets the settings item
        // reach the data layer.
        click(R.string.setting_find_vibrate_key);
        Device.runServices();

        DataMap sent = Host.item("/settings");
        // Each key is read with the opposite default, so a missing key fails the assertion instead
        // of passing it.
        assertFalse(sent.getBoolean("DATA_FIND_VIBRATE", true));
        assertTrue(sent.getBoolean("DATA_TURN_ON", false));
        assertTrue(sent.getBoolean("DATA_DISCONNECT", false));
        assertTrue(sent.getBoolean("DATA_DISCONNECT_VIBRATE", false));
    }

    @Test
    public void lastLocationAndTimeFollowTheLog() {
        LocationLogManager.get(app).setLocation(37.5, 127.0, "1 Main St", 1700000000000L);
        // After the log changes, idling the looper must be enough for both preference summaries to
        // show the new address and time.
        ShadowLooper.idleMainLooper();

        assertEquals("1 Main St", pref(R.string.setting_location_key).getSummary().toString());
        assertEquals(LocationLogManager.get(app).getDateTimeFormat(),
                pref(R.string.setting_location_time_key).getSummary().toString());
    }
}
