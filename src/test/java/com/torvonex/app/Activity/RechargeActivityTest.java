/*
 * Covers the recharge hub that the home tile opens: its wallet balance, which screen each tile
 * starts, tiles that only toast "coming soon", and send and receive being gated on the KYC state
 * from the hub's own wallet reply. The open and openTile helpers are static so that other tests
 * can reach the hub the same way.
 */
package com.torvonex.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    /**
     * Package-visible so other tests log in as the same user.
     */
    static final String MOBILE = "9876543210";
    private RechargeActivity hub;

    @Before
    public void openHub() throws Exception {
        StubBackend.server();
        hub = open(LoginActivityTest.logInToDashboard(MOBILE).get());
    }
    /** The recharge hub as the home tile opens it, with its wallet balance loaded. */
    static RechargeActivity open(Dashboard dashboard) throws InterruptedException {
        // Clicking the tile only records an intent; the hub is built from it and returned once its
        // balance text has filled in.
        dashboard.findViewById(R.id.linearrecharge).performClick();
        Intent intent = StubBackend.awaitStarted(dashboard, RechargeActivity.class);
        RechargeActivity hub = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        TextView balance = (TextView) hub.findViewById(R.id.walletbalance);
        StubBackend.await(() -> balance.getText().length() > 0);
        return hub;
    }

    /** Taps a tile of the hub and opens the screen it starts. */
    static <T extends Activity> T openTile(Activity hub, int tile, Class<T> screen) throws InterruptedException {
        hub.findViewById(tile).performClick();
        return Robolectric.buildActivity(screen, StubBackend.awaitStarted(hub, screen)).setup().get();
    }

    /**
     * Returns the short class name of the screen a click started, or null when the click started
     * none. getNextStartedActivity removes the intent it returns, so each call sees only its own
     * click.
     */
    private String started(int view) {
        hub.findViewById(view).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void showsTheWalletBalanceAndEachTileOpensItsService() {
        // The server's balance of 500 is shown as "500.0".
        assertEquals("500.0", ((TextView) hub.findViewById(R.id.walletbalance)).getText().toString());
        assertEquals(".Activity.SelectProvider", started(R.id.linearmobile));
        assertEquals(".Activity.SelectDTHServiceProvide", started(R.id.lineardth));
        assertEquals(".Activity.LandlineActivity", started(R.id.linearlandline));
        assertEquals(".Activity.LandlineBillPay", started(R.id.linearlandlinebill));
        assertEquals(".Activity.ElectricityBillPay", started(R.id.electricitylinear));
        assertEquals(".Activity.DatacardActivity", started(R.id.lineardatacard));
        assertEquals(".Activity.InsuranceProvider", started(R.id.linearinsurance));
        assertEquals(".Activity.GasBillPayment", started(R.id.gaslinearlayout));
    }

    @Test
    public void broadbandAndMetroAreComingSoon() {
        assertNull(started(R.id.linearbroadband));
        assertEquals(hub.getString(R.string.comming_soon), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertNull(started(R.id.linearmetro));
        assertEquals(hub.getString(R.string.comming_soon), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendAndReceiveOpenOnlyWhileTheWalletSaysKycIsVerified() throws Exception {
        assertEquals(".Activity.SendALC", started(R.id.sendmoney));
        assertEquals(".Activity.ReceiveALC", started(R.id.receivemoney));

        // KYC withdrawn after the home screen loaded: the hub's own wallet reply refuses both.
        StubBackend.running().user(MOBILE).put("kyc_verified", JSONObject.NULL);
        // A new hub from the same intent asks for the wallet again and so picks up the withdrawn
        // KYC state.
        hub = Robolectric.buildActivity(RechargeActivity.class, hub.getIntent()).setup().get();
        // The hub keeps the KYC value in a static field, and a JSON null reply leaves it as the
        // text "null".
        StubBackend.await(() -> "null".equals(RechargeActivity.kycVerified));
        assertNull(started(R.id.sendmoney));
        assertEquals(hub.getString(R.string.kyc_not_verified), ShadowToast.getTextOfLatestToast());
        // Receive is refused too; the toast from send's refusal is the one checked above.
        assertNull(started(R.id.receivemoney));
    }
}
