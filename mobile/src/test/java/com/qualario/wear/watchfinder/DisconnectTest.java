/*
 * Robolectric tests of the left-behind flow. A peer disconnect makes ServiceWearableListener start
 * the movement wait. A step detector registered on the accelerometer then counts movement, and a
 * step opens ActDisconnected with sound, vibration and a reminder alarm about 5 minutes out. setUp
 * adds a fake accelerometer, builds the listener service and connects a watch node.
 * Device.runServices follows each step that starts a service, before its effects are checked.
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
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import com.google.android.gms.wearable.DeviceDataLayer;
import com.google.android.gms.wearable.Node;
import com.qualario.wear.watchfinder.act.ActDisconnected;
import com.qualario.wear.watchfinder.common.utils.SensorStepDetector;
import com.qualario.wear.watchfinder.service.ServiceDisconnected;
import com.qualario.wear.watchfinder.service.ServiceWearableListener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The watch is left behind: the phone waits for movement, then alerts every 5 minutes. */
@RunWith(RobolectricTestRunner.class)
public class DisconnectTest {

    private Application app;
    private SensorManager sensors;
    private Sensor accelerometer;
    private AlarmManager alarms;
    private ServiceWearableListener listener;
    private Node watch;
    private SensorStepDetector waiting;

    @Before
    public void setUp() {
        app = Host.fresh();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The fake accelerometer gives the step detector a sensor to register on and gives swing()
        // a source for its events.
        shadowOf(sensors).addSensor(accelerometer);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        listener = Robolectric.buildService(ServiceWearableListener.class).create().get();
        watch = DeviceDataLayer.of(app).connectNode(Host.WATCH, "Watch");
    }

    /** The phone swings: each value is the same on all three axes. */
    private void swing(float... values) {
        // Each value becomes one event with x = y = z, so swing(0, 10, 0, 10) alternates between
        // rest and a reading of 10 on every axis.
        for (float value : values) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {value, value, value}).build());
        }
    }

    private ActivityController<ActDisconnected> alert() throws Exception {
        // The disconnect has to run through services before the detector exists. Only then can
        // sensorListener() fetch it and can the swing be counted as a step. The popup it opens
        // must carry EXTRA_STATUS 0.
        listener.onPeerDisconnected(watch);
        Device.runServices();
        waiting = sensorListener();
        swing(0, 10, 0, 10);
        Device.runServices();
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(0, popup.getIntExtra("EXTRA_STATUS", -1));
        return Robolectric.buildActivity(ActDisconnected.class, popup).setup();
    }

    private SensorStepDetector sensorListener() {
        // The detector is expected to be the first registered listener; the cast fails if another
        // type is first.
        return (SensorStepDetector) shadowOf(sensors).getListeners().get(0);
    }

    private long reminderIn() {
        // Gives the milliseconds from now to the next scheduled alarm. 300000 ms is 5 minutes.
        return shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
    }

    @Test
    public void movementAfterTheDisconnectAlertsWithSoundVibrationAndAReminder() throws Exception {
        ActivityController<ActDisconnected> alert = alert();

        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        MediaPlayer player = ReflectionHelpers.getField(alert.get(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The reminder must lie between 290000 and 300000 ms ahead, that is about 5 minutes,
        // allowing for time that passes during the test.
        assertTrue(reminderIn() > 290000 && reminderIn() <= 300000);
        // Once the alert fires, the detector must be unregistered so that further movement does
        // not alert again.
        assertFalse("waits no more", shadowOf(sensors).hasListener(waiting));

        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle(0);
        assertTrue(alert.get().isFinishing());
        alert.pause().stop().destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
        // Taking the alarm off the shadow's queue acts as the reminder firing. The services that
        // run after it must schedule a new reminder about 5 minutes out.
        shadowOf(alarms).getNextScheduledAlarm();
        Device.runServices();
        assertTrue("re-armed", reminderIn() > 290000);
    }

    @Test
    public void dontAgainCancelsTheReminder() throws Exception {
        ActivityController<ActDisconnected> alert = alert();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(0);
        assertTrue(alert.get().isFinishing());
        Device.runServices();
        // The positive button is the "don't again" choice, and after it no reminder may remain
        // scheduled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void theWatchComingBackCancelsAll() throws Exception {
        listener.onPeerDisconnected(watch);
        Device.runServices();
        waiting = sensorListener();

        // Reconnecting must unregister the detector and clear the reminder. It must also start an
        // activity with EXTRA_STATUS 1.
        listener.onPeerConnected(watch);
        Device.runServices();
        assertFalse(shadowOf(sensors).hasListener(waiting));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("EXTRA_STATUS", -1));
    }

    @Test
    public void smallSwingsAreNoStep() throws Exception {
        listener.onPeerDisconnected(watch);
        Device.runServices();

        // Three swings of amplitude 3 must not count as a step, unlike the 0/10 swing used in
        // alert().
        swing(0, 3, 0, 3, 0, 3);
        Device.runServices();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPhoneLyingStillIsNoStep() throws Exception {
        listener.onPeerDisconnected(watch);
        Device.runServices();

        // Constant readings of 5 have no change between samples, so no step may be detected.
        swing(5, 5, 5, 5, 5, 5);
        Device.runServices();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSilentPhoneNeitherRingsNorVibrates() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // With the ringer silent, the alert must not create a media player and must not vibrate.
        ActivityController<ActDisconnected> alert = alert();

        assertNull(ReflectionHelpers.getField(alert.get(), "mMediaPlayer"));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
