/*
 * Covers the phone's location features: the map screen when the watch is disconnected and when it
 * is connected, the save service that logs a fix and sends it to the watch, what starts a save,
 * and the repeating alarm. Each test begins with Host.fresh() and keeps the alarm service for the
 * alarm checks. Every geocoder lookup goes through StreetGeocoder, so any fix gets the same two
 * address lines, and the tests can predict the saved address exactly.
 */
package com.qualario.wear.watchfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wearable.DataMap;
import com.qualario.wear.watchfinder.act.ActMap;
import com.qualario.wear.watchfinder.manager.LocationLogManager;
import com.qualario.wear.watchfinder.receiver.AlarmManagerReceiver;
import com.qualario.wear.watchfinder.service.ServiceLocationSave;
import com.qualario.wear.watchfinder.service.ServiceWearableListener;
import com.google.android.gms.wearable.Node;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Where the phone was: the map, the location save and its alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.StreetGeocoder.class)
public class LocationTest {

    /** The host's geocoder, which knows one street. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns one address. The first line
         * ends in ", ", so the two lines joined end to end give "1 Main St, Springfield", which is
         * the address the save test expects in the log and on the watch.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Main St, ");
            address.setAddressLine(1, "Springfield");
            return Collections.singletonList(address);
        }
    }

    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        app = Host.fresh();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Builds a GPS-provider fix stamped with the current time, ready to be fed to the shadow
     * LocationManager with simulateLocation.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static GoogleMap map(ActMap activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void disconnectedMapShowsTheLastLocationWithAddressAndTime() {
        // Logs a location first, so the map has a last location to show while the watch is
        // disconnected.
        LocationLogManager.get(app).setLocation(37.5, 127.25, "1 Main St", 1700000000000L);
        ActMap activity = Robolectric.buildActivity(ActMap.class).setup().get();
        Device.idle(0);

        ViewGroup mapView = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertEquals("Last location", ((TextView) mapView.findViewById(R.id.tvTitle)).getText().toString());
        // The snippet is the address, then a blank line, then the log's date and time without the
        // year.
        assertEquals("1 Main St\n\n" + LocationLogManager.get(app).getDateTimeFormatWithoutYear(),
                ((TextView) mapView.findViewById(R.id.tvSnippet)).getText().toString());
        GoogleMap map = map(activity);
        assertEquals(127.25, map.getCameraPosition().target.longitude, 0);

        // Moves the camera away to (1, 2) at zoom 5. Clicking the info view must then bring it
        // back to the logged latitude 37.5 at zoom 18.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(1, 2), 5)));
        mapView.performClick();
        assertEquals(37.5, map.getCameraPosition().target.latitude, 0);
        assertEquals(18, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void disconnectedMapWithNothingSavedSaysSo() {
        // Nothing is logged in this test, so opening the map can only end in the toast.
        Robolectric.buildActivity(ActMap.class).setup();

        assertEquals("No location has been saved yet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPlayServicesTheMapScreenStillOpens() {
        ActivityController<ActMap> controller = Robolectric.buildActivity(ActMap.class).create();
        // Play services missing: the map fragment gives no map
        ReflectionHelpers.setField(controller.get().getSupportFragmentManager().findFragmentById(R.id.map), "mMap", null);

        controller.start().resume().visible();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void connectedMapFollowsThisPhoneAndAsksForASave() {
        // Marking the watch as connected selects the branch that follows this phone live instead
        // of showing the log.
        ServiceWearableListener.setConnected(true);
        ActMap activity = Robolectric.buildActivity(ActMap.class).setup().get();
        Device.idle(0);

        assertEquals(ServiceLocationSave.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A fix at 51.5 latitude must move the camera there, which shows the activity listens for
        // location updates itself.
        shadowOf(lm).simulateLocation(fix(51.5, -0.1));
        Device.idle(0);
        assertEquals(51.5, map(activity).getCameraPosition().target.latitude, 0);
    }

    @Test
    public void aSaveLogsTheFixWithItsAddressAndSendsItToTheWatch() throws Exception {
        // Starts the save with its action. The first runServices reports one service still
        // waiting, because no fix has arrived yet.
        app.startService(new Intent("com.qualario.wear.watchfinder.ACTION_LOCATION_HERE", null, app, ServiceLocationSave.class));
        assertEquals("waits for the fix", 1, Device.runServices().size());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(48.85, 2.35));
        Device.idle(0);
        // Once the fix has been delivered, the services are run again so that the save can finish
        // and send its data item.
        Device.runServices();

        LocationLogManager log = LocationLogManager.get(app);
        assertEquals(48.85, log.getLatitude(), 0);
        assertEquals("1 Main St, Springfield", log.getAddress());
        DataMap sent = Host.item("/location/here");
        assertEquals(2.35, sent.getDouble("DATA_DOUBLE_LONGITUDE"), 0);
        assertEquals("1 Main St, Springfield", sent.getString("DATA_STRING_ADDRESS"));
        // The log keeps the datetime as a decimal string, and it must equal the long sent to the
        // watch.
        assertEquals(Long.parseLong(log.getDatetime()), sent.getLong("DATA_LONG_DATETIME"));

        // A second fix after the save must not change the log, because a save takes one fix and
        // then stops listening.
        shadowOf(lm).simulateLocation(fix(1, 1));
        Device.idle(0);
        assertEquals("one fix per save", 48.85, log.getLatitude(), 0);
    }

    @Test
    public void aSaveIsAskedByTheAlarmThePeerAndTheWatch() {
        ServiceWearableListener listener = Robolectric.buildService(ServiceWearableListener.class).create().get();
        Node watch = new Node() {
            @Override public String getId() { return Host.WATCH; }
            @Override public String getDisplayName() { return "Watch"; }
        };
        // Four triggers are fired: peer connected, peer disconnected, a message whose path is
        // "/location/here", and the alarm receiver. Each one is expected to start one save.
        listener.onPeerConnected(watch);
        listener.onPeerDisconnected(watch);
        listener.onMessageReceived(() -> "/location/here");
        new AlarmManagerReceiver().onReceive(app, new Intent());

        int saves = 0;
        // Drains every started service but counts only the ServiceLocationSave ones, so other
        // services the triggers start do not change the count.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(ServiceLocationSave.class.getName())) {
                saves++;
            }
        }
        assertEquals(4, saves);
    }

    @Test
    public void theAlarmIsSetOnceCancelledAndReArmedWhenItFires() {
        // Calling setAlarm twice must still leave only one scheduled alarm.
        AlarmManagerReceiver.setAlarm(app);
        AlarmManagerReceiver.setAlarm(app);
        List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, set.size());
        long in = set.get(0).triggerAtTime - System.currentTimeMillis();
        // With the default of 5 minutes, the trigger lies 300000 ms ahead. The lower bound of
        // 290000 allows up to 10 s to pass between scheduling and this check.
        assertTrue("5 minutes by default: " + in, in > 290000 && in <= 300000);

        AlarmManagerReceiver.cancelAlarm(app);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        AlarmManagerReceiver.setAlarm(app);
        // Started services are cleared, so the next check sees only the save started by firing the
        // alarm.
        shadowOf(app).clearStartedServices();
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Device.idle(0);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("re-armed with a save", ServiceLocationSave.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
