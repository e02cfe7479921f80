/*
 * Robolectric tests of finding in both directions. In one direction ActFinding on the phone keeps
 * sending /finding/start to the watch and sends /finding/stop when closed. In the other, paths
 * handed straight to ServiceWearableListener.onMessageReceived start ActFindMe with EXTRA_STATUS 0
 * or 1, and the ring screen plays sound, vibrates and blinks until stopped. setUp connects the
 * watch and pauses the choreographer, so animation advances only while Device.idle runs. Messages
 * are lambdas that supply just the path.
 */
package com.qualario.wear.watchfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.qualario.wear.watchfinder.act.ActFindMe;
import com.qualario.wear.watchfinder.act.ActFinding;
import com.qualario.wear.watchfinder.act.ActMain;
import com.qualario.wear.watchfinder.service.ServiceWearableListener;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Finding both ways: the phone rings the watch, and the watch rings the phone. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

    private Application app;
    private ServiceWearableListener listener;

    @Before
    public void setUp() {
        app = Host.fresh();
        // frames only as time passes: the finding dots animate without end
        ShadowChoreographer.setPaused(true);
        Host.connectWatch();
        // The watch is connected before the service is built, so the tests begin in the connected
        // state.
        listener = Robolectric.buildService(ServiceWearableListener.class).create().get();
    }

    /**
     * Clicks the Button that Host.find locates in the window, which must finish the activity, and
     * then drives the activity through pause, stop and destroy so its teardown runs.
     */
    private static void stop(ActivityController<? extends Activity> controller) {
        Host.find(controller.get().getWindow().getDecorView(), Button.class).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /** The finding dots of a closed screen no longer move. */
    private static void assertDotsStill(View dot) {
        // Reads the dot's scale once, then requires it to stay exactly equal over ten 100 ms
        // steps, one second in all.
        float scale = dot.getScaleX();
        for (int i = 0; i < 10; i++) {
            Device.idle(100);
            assertEquals(scale, dot.getScaleX(), 0);
        }
    }

    @Test
    public void findingRingsTheWatchEveryTwoSecondsUntilStopped() throws Exception {
        ActivityController<ActFinding> finding = Robolectric.buildActivity(ActFinding.class).setup();
        Device.runServices();
        Device.idle(2000);
        Device.runServices();
        // Two start messages are expected: one at launch and one after 2000 ms, each sent once
        // services run.
        assertEquals(Arrays.asList("/finding/start", "/finding/start"), Host.sentToWatch());

        View dot = finding.get().findViewById(R.id.act_finding_dot1);
        stop(finding);
        assertDotsStill(dot);
        // Four more seconds after stopping must add only the single stop message and no further
        // start messages.
        Device.idle(4000);
        Device.runServices();
        assertEquals(Arrays.asList("/finding/start", "/finding/start", "/finding/stop"), Host.sentToWatch());
    }

    @Test
    public void theWatchStoppingClosesFinding() {
        ActivityController<ActFinding> finding = Robolectric.buildActivity(ActFinding.class).setup();

        // stopFromOther is sent as a broadcast, and ActFinding must close within 100 ms of
        // receiving it.
        listener.onMessageReceived(() -> "/finding/stopFromOther");
        Device.idle(100);
        assertTrue(finding.get().isFinishing());
    }

    @Test
    public void theWatchStoppingClosesFindingWhileTheScreenIsOff() {
        // The activity is already paused and stopped, so its receiver must stay registered while
        // off screen for the broadcast to close it.
        ActivityController<ActFinding> finding = Robolectric.buildActivity(ActFinding.class).setup().pause().stop();

        listener.onMessageReceived(() -> "/finding/stopFromOther");
        Device.idle(100);
        assertTrue(finding.get().isFinishing());
    }

    @Test
    public void returningFromFindingChecksTheTrial() {
        // The static flag is set directly, so the main screen treats the watch as connected.
        ServiceWearableListener.setConnected(true);
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.btn_find).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActFinding.class.getName(), started.getComponent().getClassName());
        // Returning from ActFinding, even as canceled, must show the trial dialog again.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        AlertDialog trial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(trial.isShowing());
    }

    private ActivityController<ActFindMe> watchAsks() {
        // With the turn-on setting left at its default, a start message must launch ActFindMe with
        // EXTRA_STATUS 0.
        listener.onMessageReceived(() -> "/finding/start");
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(0, ring.getIntExtra("EXTRA_STATUS", -1));
        return Robolectric.buildActivity(ActFindMe.class, ring).setup();
    }

    @Test
    public void thePhoneRingsVibratesAndBlinksUntilStoppedAndTellsTheWatch() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.setting_find_volume_key), 50).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A find volume of 50 should give a player volume of 0.5, and the alarm stream starts at
        // 1. Checks that follow expect the stream raised to its maximum while ringing and restored
        // to 1 afterwards.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        ActivityController<ActFindMe> findMe = watchAsks();

        MediaPlayer player = ReflectionHelpers.getField(findMe.get(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        TextView title = findMe.get().findViewById(R.id.act_find_me_title);
        boolean blink = title.isSelected();
        Device.idle(1500);
        // Within 1.5 s the title's selected state must have flipped, which is the blink.
        assertFalse(blink == title.isSelected());

        View dot = findMe.get().findViewById(R.id.act_findme_dot1);
        stop(findMe);
        assertDotsStill(dot);
        Device.runServices();
        // Stopping on the phone must tell the watch with stopFromOther only.
        assertEquals(Arrays.asList("/finding/stopFromOther"), Host.sentToWatch());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void theWatchStoppingClosesTheRingWithoutAnEcho() throws Exception {
        ActivityController<ActFindMe> findMe = watchAsks();

        listener.onMessageReceived(() -> "/finding/stop");
        // The stop message starts ActFindMe with status 1, and delivering that intent through
        // newIntent, as SINGLE_TOP would, must finish the ring screen.
        findMe.newIntent(shadowOf(app).getNextStartedActivity());
        assertTrue(findMe.get().isFinishing());
        findMe.pause().stop().destroy();
        Device.runServices();
        // A stop that came from the watch must not send any message back to it.
        assertTrue(Host.sentToWatch().isEmpty());
    }

    @Test
    public void nothingRingsWhenTurnedOff() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.setting_turn_on_key), false).commit();

        // isTurnOn is false, so the listener must start no activity for the start message.
        listener.onMessageReceived(() -> "/finding/start");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
