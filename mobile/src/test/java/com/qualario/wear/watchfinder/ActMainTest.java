/*
 * Robolectric tests of the main screen: the trial dialog, the settings pane that closes itself,
 * find and map buttons that follow the watch connection, back-to-exit, the store link, donations
 * and premium. Each test starts from Host.fresh(). start() builds the activity and registers a
 * billing listener that records each onError call in billingErrors, so a refused purchase shows up
 * as one "type code message" string. settle() advances time in frame-sized steps while redrawing,
 * so pane animations make progress.
 */
package com.qualario.wear.watchfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.qualario.wear.watchfinder.act.ActMain;
import com.qualario.wear.watchfinder.manager.InAppManager;
import com.syrifen.lib.google.billing.BillingStore;
import com.syrifen.lib.google.billing.IabManager;
import com.syrifen.lib.google.billing.util.Inventory;
import com.syrifen.lib.google.billing.util.Purchase;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {

    private Application app;
    /**
     * Holds one entry per billing error, formatted as type, code and message separated by single
     * spaces.
     */
    private final List<String> billingErrors = new ArrayList<>();
    private final IabManager.OnIabListener billing = new IabManager.OnIabListener() {
        @Override public void onSetup() { }
        @Override public void onQuery(Inventory inv) { }
        @Override public void onPurchase(Purchase info) { }
        @Override public void onConsume(Purchase purchase) { }
        @Override public void onError(IabManager.IabRequestType type, int code, String message) {
            billingErrors.add(type + " " + code + " " + message);
        }
    };

    @Before
    public void setUp() {
        app = Host.fresh();
    }

    private ActMain start() {
        ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class).setup();
        // The listener is registered only after setup, so it records errors from the clicks the
        // tests make and none raised during startup.
        InAppManager.get().registerInAppListener(billing);
        return controller.get();
    }

    /**
     * Each step idles 16 ms and draws the whole decor view into an off-screen bitmap. For example,
     * settle(activity, 1000) runs 63 steps (t = 0 to 992), covering 1008 ms.
     */
    private static void settle(ActMain activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            Device.idle(16);
            decor.draw(canvas);
        }
    }

    private static String text(ActMain activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsTrialClosesPaneAndFollowsTheWatch() {
        // The watch is connected before the activity starts, so the screen should come up in its
        // connected state.
        Host.connectWatch();
        ActMain activity = start();

        AlertDialog trial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(trial.isShowing());
        assertEquals("Trial expired", ((TextView) trial.findViewById(R.id.tvTitle)).getText().toString());
        SlidingPaneLayout pane = activity.findViewById(R.id.splMain);
        assertTrue(pane.isOpen());
        // About 1 s of settling and then 1.5 s more place the checks on either side of a 2 s
        // auto-close: the pane is still open after 1008 ms and closed after 2512 ms.
        settle(activity, 1000);
        assertTrue("still open before 2 s", pane.isOpen());
        settle(activity, 1500);
        assertFalse(pane.isOpen());

        // The menu item toggles the pane. Each toggle gets 500 ms to animate before its state is
        // read.
        shadowOf(activity).clickMenuItem(R.id.mSettingOpenClose);
        settle(activity, 500);
        assertTrue(pane.isOpen());
        shadowOf(activity).clickMenuItem(R.id.mSettingOpenClose);
        settle(activity, 500);
        assertFalse(pane.isOpen());

        assertTrue(activity.findViewById(R.id.btn_find).isEnabled());
        assertEquals("Find my watch", text(activity, R.id.btn_find_text));
        assertEquals("Current location", text(activity, R.id.btn_map_text));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm is expected while connected, and the disconnected test expects none.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void turningThePhoneKeepsOneSettingsScreen() {
        // Built directly instead of through start(), because this test needs the controller in
        // order to recreate the activity as a rotation would.
        ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class).setup();

        controller.recreate();
        ViewGroup settings = controller.get().findViewById(R.id.flFragment);
        // A single child after recreate means the settings fragment was not added a second time on
        // top of the restored one.
        assertEquals(1, settings.getChildCount());
    }

    @Test
    public void withoutWatchFindIsDisabledAndTheAlarmCancelled() {
        ActMain activity = start();

        assertFalse(activity.findViewById(R.id.btn_find).isEnabled());
        assertEquals("Watch disconnected", text(activity, R.id.btn_find_text));
        assertEquals("Last location", text(activity, R.id.btn_map_text));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void backKeyOffersExitThatClosesTheApp() {
        ActMain activity = start();
        // The startup dialog is dismissed first, so that getLatestDialog afterwards returns the
        // dialog opened by back.
        ShadowDialog.getLatestDialog().dismiss();

        activity.onBackPressed();
        AlertDialog trial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(trial.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("Exit", trial.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        trial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isFinishing is checked only after idling, so the exit may complete through queued work
        // rather than inside performClick.
        Device.idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreAppsOpensTheStoreSearchForThePublisher() {
        ActMain activity = start();

        activity.findViewById(R.id.btnMoreApp).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is an ACTION_VIEW intent carrying a market search URI for the publisher.
        assertEquals("market://search?q=pub:Sample Apps Studio", store.getDataString());
    }

    @Test
    public void thanksToListsTheDonationsAndBuysThePickedOne() {
        ActMain activity = start();

        activity.findViewById(R.id.btnThanks).performClick();
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = thanks.getListView();
        // Four donation rows are expected, and position 2 is the coffee item priced at $2.99.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Buy me a coffee", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("$2.99", ((TextView) row.findViewById(R.id.tvPrice)).getText().toString());

        // Picking that row starts a purchase that fails here, reaching onError with type PURCHASE,
        // code 4 and a message that ends in the coffee SKU.
        list.performItemClick(row, 2, 2);
        assertEquals(1, billingErrors.size());
        assertTrue(billingErrors.get(0), billingErrors.get(0).startsWith("PURCHASE 4 ")
                && billingErrors.get(0).endsWith(InAppManager.SKU_DONATE_COFFEE));
    }

    @Test
    public void premiumButtonStartsAPurchaseThatTheStoreRefuses() {
        ActMain activity = start();

        View premium = activity.findViewById(R.id.ibPremium);
        assertFalse(premium.isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlBanner).getVisibility());
        // Without premium owned, the button is unselected and the banner is visible. Clicking it
        // must give one error naming the premium SKU and leave isPremium false.
        premium.performClick();
        assertEquals(1, billingErrors.size());
        assertTrue(billingErrors.get(0).endsWith(InAppManager.SKU_PREMIUM));
        assertFalse(InAppManager.get().isPremium());
    }

    @Test
    public void premiumHidesTheBannerSkipsTheTrialAndTellsTheWatch() throws Exception {
        BillingStore.own(app, new Purchase(InAppManager.SKU_PREMIUM, ""));
        // The reset clears dialogs from earlier work, so the null check that follows refers only
        // to this start.
        ShadowDialog.reset();
        ActMain activity = start();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.findViewById(R.id.ibPremium).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.rlBanner).getVisibility());
        // Running services is what pushes the premium flag to the watch, as the /inapp/premium
        // item with DATA_PREMIUM true.
        Device.runServices();
        assertNotNull(Host.item("/inapp/premium"));
        assertTrue(Host.item("/inapp/premium").getBoolean("DATA_PREMIUM", false));
    }
}
