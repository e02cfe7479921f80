/*
 * Checks two gates: the trial, which is judged from the package's first install time, and premium,
 * which InAppManager decides on each startUp from the owned purchases. Every test starts from
 * Host.fresh(), so TrialManager's cached preferences are rebuilt for this test.
 */
package com.qualario.wear.watchfinder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import com.qualario.wear.watchfinder.common.manager.TrialManager;
import com.qualario.wear.watchfinder.manager.InAppManager;
import com.syrifen.lib.google.billing.BillingStore;
import com.syrifen.lib.google.billing.util.Purchase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Application app;

    @Before
    public void setUp() {
        app = Host.fresh();
    }

    @Test
    public void theTrialEndsSevenDaysAfterInstallAndStaysEnded() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Six days after install the trial is still running, and eight days after it has expired.
        // Moving the install time back to now must still leave it expired, because once the trial
        // has ended it stays ended.
        info.firstInstallTime = System.currentTimeMillis() - 6 * DAY;
        assertFalse(TrialManager.get(app).isExpired());
        info.firstInstallTime = System.currentTimeMillis() - 8 * DAY;
        assertTrue(TrialManager.get(app).isExpired());
        info.firstInstallTime = System.currentTimeMillis();
        assertTrue(TrialManager.get(app).isExpired());
    }

    @Test
    public void premiumNeedsAVerifiedPurchaseAndIsClearedWithoutOne() {
        // A premium flag stored in the "IN_APP" preferences does not count by itself; startUp must
        // find no purchase and clear it.
        app.getSharedPreferences("IN_APP", Context.MODE_PRIVATE).edit().putBoolean("KEY_PREMIUM", true).commit();
        InAppManager.get().startUp(app);
        assertFalse("no purchase", InAppManager.get().isPremium());

        // Owning the SKU with a null payload is still not enough. Only the third purchase, whose
        // payload is not null, makes the user premium after startUp.
        BillingStore.own(app, new Purchase(InAppManager.SKU_PREMIUM, null));
        InAppManager.get().startUp(app);
        assertFalse("no payload", InAppManager.get().isPremium());

        BillingStore.own(app, new Purchase(InAppManager.SKU_PREMIUM, ""));
        InAppManager.get().startUp(app);
        assertTrue(InAppManager.get().isPremium());
    }
}
