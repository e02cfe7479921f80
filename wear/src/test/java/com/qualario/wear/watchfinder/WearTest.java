/*
 * Drives the watch app under Robolectric the way the phone and the system would. Each test starts
 * from Host.fresh and builds ActMain or ActFindMe, then acts on their views. It advances the main
 * looper with Device.idle and runs started services with Device.runServices. It then checks the
 * paths sent to the phone, the texts shown and the stored preferences.
 */
package com.qualario.wear.watchfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.wearable.view.GridViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.qualario.wear.watchfinder.activity.ActFindMe;
import com.qualario.wear.watchfinder.activity.ActMain;
import com.qualario.wear.watchfinder.fragment.FragFind;
import com.qualario.wear.watchfinder.fragment.FragLocation;
import com.qualario.wear.watchfinder.manager.LocationManager;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WearTest {

    private Application app;
    /**
     * Built lazily by page and torn down in tearDown; setting it to null makes the next page call
     * build a new ActMain.
     */
    private ActivityController<ActMain> main;

    @Before
    public void setUp() {
        app = Host.fresh();
    }

    @After
    public void tearDown() {
        // ActMain's pages are shared by every ActMain, as on the watch
        if (main != null) {
            // Destroying runs ActMain.onDestroy, which unregisters its stop receiver and cancels
            // the current page, so nothing from this test reacts in the next one.
            main.pause().stop().destroy();
        }
    }

    private Fragment page() {
        // Reuses the open activity, so a page set read at create time stays until main is nulled.
        main = main != null ? main : Robolectric.buildActivity(ActMain.class).setup();
        // Idling zero milliseconds runs queued main-looper work, such as fragment transactions,
        // before the lookup.
        Device.idle(0);
        return main.get().getFragmentManager().findFragmentById(R.id.pager);
    }

    /**
     * A fast upward drag: with pager height h, the finger goes down at 0.8h, moves to 0.4h after
     * 10 ms and lifts at 0.2h after 20 ms, which takes the pager to the next row.
     */
    private void swipeUp() {
        GridViewPager pager = main.get().findViewById(R.id.pager);
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() * 0.8f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y / 2, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y / 4, 0));
        Device.idle(0);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void thePagerShowsFindAndLocationOnlyWhileConnected() {
        assertTrue(page() instanceof FragLocation);
        // The page set is read only in ActMain.onCreate, so after connecting a new activity must
        // be built before FragFind can show.
        main.pause().stop().destroy();
        main = null;

        Host.connectPhone();
        assertTrue(page() instanceof FragFind);
        swipeUp();
        assertTrue(page() instanceof FragLocation);
        assertEquals(1, ((GridViewPager) main.get().findViewById(R.id.pager)).getCurrentItem().y);
    }

    @Test
    public void findRingsThePhoneEveryTwoSecondsUntilPressedAgain() throws Exception {
        Host.connectPhone();
        Fragment find = page();
        View action = find.getView().findViewById(R.id.ibAction);

        action.performClick();
        assertEquals(View.VISIBLE, find.getView().findViewById(R.id.pbWait).getVisibility());
        assertEquals("Finding…", text(find, R.id.tvTitle));
        // Waiting 2000 ms sends a second start, so one click and one wait give two starts before
        // the stop.
        Device.idle(2000);
        action.performClick();
        // The paths are only recorded once the started services run.
        Device.runServices();
        assertEquals(Arrays.asList("/finding/start", "/finding/start", "/finding/stop"), Host.sentToPhone());
        assertEquals("Find phone", text(find, R.id.tvTitle));
    }

    @Test
    public void leavingThePageOrAStopFromThePhoneCancelsFinding() throws Exception {
        Host.connectPhone();
        Fragment find = page();
        View action = find.getView().findViewById(R.id.ibAction);

        action.performClick();
        // This is the same broadcast the listener sends for a stop from the phone; ActMain cancels
        // the current page on it.
        main.get().sendBroadcast(new Intent("com.kodegalm.wear.watchfinder.ACTION_FINDING_STOP_FROM_OTHER"));
        Device.idle(100);
        assertFalse(action.isSelected());
        assertEquals("Finding the phone was cancelled", ShadowToast.getTextOfLatestToast());

        action.performClick();
        Device.idle(0);
        // Swiping off the find page cancels it through onPageSelected, which adds the second start
        // and stop pair.
        swipeUp();
        assertFalse(action.isSelected());
        Device.runServices();
        assertEquals(Arrays.asList("/finding/start", "/finding/stop", "/finding/start", "/finding/stop"),
                Host.sentToPhone());
    }

    @Test
    public void aStopFromThePhoneWhileTheScreenIsOffCancelsFinding() {
        Host.connectPhone();
        View action = page().getView().findViewById(R.id.ibAction);
        action.performClick();

        // The receiver stays registered while paused, because ActMain registers it in onCreate and
        // drops it only in onDestroy.
        main.pause();
        main.get().sendBroadcast(new Intent("com.kodegalm.wear.watchfinder.ACTION_FINDING_STOP_FROM_OTHER"));
        Device.idle(100);
        assertFalse(action.isSelected());
        main.resume();
    }

    @Test
    public void locationIsAskedOfThePhoneAndShownWhenItArrives() throws Exception {
        Host.connectPhone();
        page();
        swipeUp();
        Fragment location = page();

        // Asking only sends a request; the answer comes back as a data item.
        location.getView().findViewById(R.id.ibAction).performClick();
        Device.runServices();
        assertEquals(Collections.singletonList("/location/here"), Host.sentToPhone());
        PutDataMapRequest here = PutDataMapRequest.create("/location/here");
        here.getDataMap().putDouble("DATA_DOUBLE_LATITUDE", 37.5);
        here.getDataMap().putDouble("DATA_DOUBLE_LONGITUDE", 127.0);
        here.getDataMap().putString("DATA_STRING_ADDRESS", "1 Main St");
        here.getDataMap().putLong("DATA_LONG_DATETIME", 1700000000000L);
        // The listener stores the location through LocationManager, and the page shows it once the
        // looper idles.
        Host.phonePuts(here);
        Device.idle(0);

        assertEquals("Phone is here", text(location, R.id.tvTitle));
        assertEquals("1 Main St", text(location, R.id.tvContents));
        assertEquals("37.5", LocationManager.get(app).getLatitude());
    }

    @Test
    public void disconnectedTheLastLocationShowsAtOnce() {
        // Stored before the activity is built, so the page has a location to show while
        // disconnected.
        LocationManager.get(app).set(37.5, 127.0, "1 Main St", 1700000000000L);
        Fragment location = page();

        assertEquals("Last connected here", text(location, R.id.tvTitle));
        LocationManager lm = LocationManager.get(app);
        assertEquals(lm.getDateFormat() + "\n" + lm.getTimeFormat() + "\n\n1 Main St", text(location, R.id.tvContents));
        // There is no action row while disconnected, and the stop broadcast below leaves the page
        // as it was.
        assertEquals(View.GONE, location.getView().findViewById(R.id.rlAction).getVisibility());

        main.get().sendBroadcast(new Intent("com.kodegalm.wear.watchfinder.ACTION_FINDING_STOP_FROM_OTHER"));
        Device.idle(100);
        assertEquals(View.VISIBLE, location.getView().findViewById(R.id.tvContents).getVisibility());
        assertEquals(View.GONE, location.getView().findViewById(R.id.rlAction).getVisibility());
    }

    private ActivityController<ActFindMe> phoneAsks() {
        // The message event is given as a lambda whose only answer is the path.
        Host.listener.onMessageReceived(() -> "/finding/start");
        Intent ring = shadowOf(app).getNextStartedActivity();
        // The -1 default tells a missing extra apart from the 0 that starts the alert.
        assertEquals(0, ring.getIntExtra("EXTRA_STATUS", -1));
        return Robolectric.buildActivity(ActFindMe.class, ring).setup();
    }

    @Test
    public void theWatchRingsUntilStoppedAndTellsThePhone() throws Exception {
        ActivityController<ActFindMe> findMe = phoneAsks();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        TextView title = findMe.get().findViewById(R.id.tvTitle);
        boolean blink = title.isSelected();
        Device.idle(1500);
        // The title's selected state must flip within 1500 ms, which shows the blink is running.
        assertFalse(blink == title.isSelected());

        findMe.get().findViewById(R.id.ibStop).performClick();
        findMe.pause().stop().destroy();
        Device.runServices();
        // Pressing stop on the watch tells the phone with stopFromOther.
        assertEquals(Collections.singletonList("/finding/stopFromOther"), Host.sentToPhone());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void thePhoneStoppingClosesTheRingWithoutAnEcho() throws Exception {
        ActivityController<ActFindMe> findMe = phoneAsks();

        Host.listener.onMessageReceived(() -> "/finding/stop");
        // Delivered as a new intent, because the listener's SINGLE_TOP start reaches the running
        // ActFindMe.
        findMe.newIntent(shadowOf(app).getNextStartedActivity());
        assertTrue(findMe.get().isFinishing());
        findMe.pause().stop().destroy();
        Device.runServices();
        // A stop that came from the phone is not sent back.
        assertTrue(Host.sentToPhone().isEmpty());
    }

    @Test
    public void thePhonesSettingsAndPremiumAreStoredAndFollowed() throws Exception {
        PutDataMapRequest settings = PutDataMapRequest.create("/settings");
        // Only the find-vibrate setting is sent, and the watch must then ring without vibrating.
        settings.getDataMap().putBoolean("DATA_FIND_VIBRATE", false);
        Host.phonePuts(settings);
        PutDataMapRequest premium = PutDataMapRequest.create("/inapp/premium");
        premium.getDataMap().putBoolean("DATA_PREMIUM", true);
        Host.phonePuts(premium);
        // Both items only start ServiceDataLoad, so the preferences change only after runServices.
        Device.runServices();

        assertTrue(app.getSharedPreferences("IN_APP", Context.MODE_PRIVATE).getBoolean("KEY_PREMIUM", false));
        phoneAsks();
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
