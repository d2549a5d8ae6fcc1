/*
 * Tests the gold screens: buy-rate and sell-rate conversions, the redeem quote with its 30-second
 * expiry, the delivery products and the gift greetings. openGold builds GoldActivity as the home
 * tile does and waits for both the displayed rate and unitRate. Conversions use a buy rate of 2500
 * and a sell rate of 2400 from the stub server. Purchases are checked against the stored balance,
 * which starts at 500. Timers are driven by idling the main looper for set durations.
 */
package com.torvonex.app.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoldTest {
    /**
     * Fresh for each test, so the balance of account 9876543210 starts at 500.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubBackend.server();
    }

    /** GoldActivity as the home tile opens it (no extras), with both rates loaded. */
    private static GoldActivity openGold() throws InterruptedException {
        GoldActivity gold = Robolectric.buildActivity(GoldActivity.class).setup().get();
        // The text and unitRate are filled in separately, so both are awaited before any
        // conversion is typed.
        StubBackend.await(() -> text(gold, R.id.liverate).equals("2500") && gold.unitRate != null);
        return gold;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void enter(Activity screen, String value) {
        ((EditText) screen.findViewById(R.id.enter)).setText(value);
    }

    @Test
    public void theBuyRateConvertsAWeightOrAnAlcAmount() throws Exception {
        GoldActivity gold = openGold();
        enter(gold, "0.1");
        // 0.1 g times the buy rate of 2500 gives 250.0.
        assertEquals("250.0", text(gold, R.id.amount));

        // Switches the input to ALC: the hint changes and the old result is cleared.
        gold.findViewById(R.id.gram_amount).performClick();
        assertEquals("Enter ALC", ((EditText) gold.findViewById(R.id.enter)).getHint().toString());
        assertEquals("", text(gold, R.id.amount));
        enter(gold, "280");
        // 280 ALC divided by 2500 is 0.112, shown to six decimals, with "g" as the unit.
        assertEquals("0.112000", text(gold, R.id.amount));
        assertEquals("g", text(gold, R.id.alc));
    }

    @Test
    public void redeemQuotesOnCheckoutAndSubmitBuysTheGold() throws Exception {
        // Logging in first means the purchase is debited from that account.
        Dashboard dashboard = LoginActivityTest.logInToDashboard("9876543210").get();
        dashboard.findViewById(R.id.travellinglinear).performClick();
        Intent opened = StubBackend.awaitStarted(dashboard, GoldActivity.class);
        GoldActivity gold = Robolectric.buildActivity(GoldActivity.class, opened).setup().get();
        StubBackend.await(() -> text(gold, R.id.liverate).equals("2500"));
        enter(gold, "0.1");
        gold.findViewById(R.id.redeem).performClick();
        Intent quote = StubBackend.awaitStarted(gold, Checkout.class);

        Checkout checkout = Robolectric.buildActivity(Checkout.class, quote).setup().get();
        // Idling runs the work the checkout posted on setup, so its fields and timer text are
        // filled in.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.1g gold", text(checkout, R.id.grams));
        assertEquals("250.0 ALC", text(checkout, R.id.total));
        assertEquals("2500 ALC", text(checkout, R.id.redeem));
        // The quote counts down from 30 seconds. The pattern accepts any value from 20 to 39.
        assertTrue(text(checkout, R.id.timer).matches("Price Valid for: [23]\\d"));
        checkout.findViewById(R.id.sub).performClick();
        Intent bought = StubBackend.awaitStarted(checkout, InvoiceGold.class);
        // 500 less the 250 paid leaves 250.
        assertEquals(250.0, server.user("9876543210").getDouble("balance"), 0);

        InvoiceGold invoice = Robolectric.buildActivity(InvoiceGold.class, bought).setup().get();
        assertEquals("0.1g gold", text(invoice, R.id.invoice_grams));
        assertEquals("Paid: 250.0 ALC", text(invoice, R.id.invoice_alc));
        assertTrue(text(invoice, R.id.invoice_txn).startsWith("Txn ID: TXN"));
    }

    @Test
    public void anUnaffordableOrStaleQuoteIsRefusedAndAQuoteExpiresAfter30Seconds() throws Exception {
        LoginActivityTest.logInToDashboard("9876543210").get();
        // Judging by the test's own numbers: 1 g at 2500 costs 2500 ALC, more than the 500
        // balance.
        Checkout tooDear = TransactionHistoryTest.checkout("1", "2500.0", "2500");
        StubBackend.await(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
        // A quote at 2400 no longer matches the server's buy rate of 2500, so it is refused as
        // stale.
        Checkout stale = TransactionHistoryTest.checkout("1", "2400.0", "2400");
        StubBackend.await(() -> "The gold rate has changed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(tooDear).getNextStartedActivity());
        assertNull(shadowOf(stale).getNextStartedActivity());
        assertEquals(500.0, server.user("9876543210").getDouble("balance"), 0);

        // Still open before the 30 seconds run out, and finishing once 31 seconds have been idled.
        assertFalse(tooDear.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(tooDear.isFinishing());
    }

    @Test
    public void sellConvertsByTheSellRate() throws Exception {
        GoldActivity gold = openGold();
        gold.findViewById(R.id.sell).performClick();
        Sell sell = Robolectric.buildActivity(Sell.class, StubBackend.awaitStarted(gold, Sell.class)).setup().get();
        // The sell screen loads its own rate, 2400, and unitRatePerGram before input.
        StubBackend.await(() -> text(sell, R.id.live_rate).equals("2400") && sell.unitRatePerGram != null);
        EditText input = (EditText) sell.findViewById(R.id.enter);
        // Proceeding with an empty field sets an error on the field rather than showing a toast.
        sell.findViewById(R.id.proceed).performClick();
        assertEquals("Enter value", input.getError().toString());

        enter(sell, "2");
        // 2 g times 2400 gives 4800.0.
        assertEquals("4800.0", text(sell, R.id.gram_amount));
        // The error is cleared by hand, so a null error afterwards shows that proceeding with a
        // value set none.
        input.setError(null);
        sell.findViewById(R.id.proceed).performClick();
        assertNull(input.getError());

        // Switches to ALC input: 480 divided by 2400 is 0.2000, shown to four decimals.
        sell.findViewById(R.id.change_value).performClick();
        enter(sell, "480");
        assertEquals("0.2000", text(sell, R.id.gram_amount));
    }

    @Test
    public void deliveryProductsComeFromTheServer() throws Exception {
        GoldActivity gold = openGold();
        gold.findViewById(R.id.delivered).performClick();
        Intent intent = StubBackend.awaitStarted(gold, SelectGoldPRoduct.class);
        SelectGoldPRoduct products = Robolectric.buildActivity(SelectGoldPRoduct.class, intent).setup().get();
        GridView grid = (GridView) products.findViewById(R.id.gridview);
        StubBackend.await(() -> grid.getAdapter() != null);
        // The server seeds three products; index 1 is 5 g, priced at 12500, which is five times
        // 2500.
        assertEquals(3, grid.getAdapter().getCount());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("5g", ((TextView) second.findViewById(R.id.gramtext)).getText().toString());
        assertEquals("12500ALC", ((TextView) second.findViewById(R.id.price)).getText().toString());
        StubBackend.awaitImage((ImageView) second.findViewById(R.id.goldimage));
    }

    @Test
    public void giftShowsTheGreetingPicked() throws Exception {
        GoldActivity gold = openGold();
        gold.findViewById(R.id.gift).performClick();
        Gift gift = Robolectric.buildActivity(Gift.class, StubBackend.awaitStarted(gold, Gift.class)).setup().get();
        // Tiles and greetings pair up by index.
        int[] tiles = {R.id.anniversary, R.id.birthday, R.id.congrats, R.id.thank_you};
        String[] greetings = {"Warm wishes to you on your marriage milestone. Happy Anniversary!",
                "Happy birthday. Have a truly wonderful time on your special day.", "Congratulations!", "Thank you!"};
        for (int i = 0; i < tiles.length; i++) {
            gift.findViewById(tiles[i]).performClick();
            assertEquals(greetings[i], text(gift, R.id.set_text));
        }
    }

    @Test
    public void largeConversionsKeepEveryWholeDigit() throws Exception {
        GoldActivity gold = openGold();
        gold.findViewById(R.id.gram_amount).performClick();
        // 500000000000 ALC divided by 2500 gives 200000000. It must appear with every digit, not
        // rounded or in exponent form.
        enter(gold, "500000000000");
        assertEquals("200000000", text(gold, R.id.amount));

        gold.findViewById(R.id.sell).performClick();
        Sell sell = Robolectric.buildActivity(Sell.class, StubBackend.awaitStarted(gold, Sell.class)).setup().get();
        StubBackend.await(() -> text(sell, R.id.live_rate).equals("2400") && sell.unitRatePerGram != null);
        sell.findViewById(R.id.change_value).performClick();
        // 3600000000 divided by the sell rate of 2400 gives 1500000.
        enter(sell, "3600000000");
        assertEquals("1500000", text(sell, R.id.gram_amount));
    }

    @Test
    public void aRateScreenClosedWhileTheRateLoadsTakesItsDialogAlong() throws Exception {
        // Holding the stub server keeps the rates from being answered until the screens are gone.
        synchronized (server) {
            ActivityController<GoldActivity> gold = Robolectric.buildActivity(GoldActivity.class).setup();
            // The latest dialog is the loading dialog that setup showed while the rate request
            // waits.
            Dialog goldLoading = ShadowDialog.getLatestDialog();
            gold.pause().stop().destroy();
            // Destroying the screen must dismiss the dialog it opened.
            assertFalse(goldLoading.isShowing());

            ActivityController<Sell> sell = Robolectric.buildActivity(Sell.class).setup();
            Dialog sellLoading = ShadowDialog.getLatestDialog();
            sell.pause().stop().destroy();
            assertFalse(sellLoading.isShowing());
        }
        // After the lock is released the rate replies run, and they find both screens already
        // gone.
        StubBackend.awaitReplies();
    }

    @Test
    public void aQuoteRecreatedOnRotationStillExpires() throws Exception {
        // Carries the same extras a redeem of 0.1 g at 2500 passes to Checkout.
        Intent quote = new Intent().putExtra("finalweight", "0.1").putExtra("alc", "250.0").putExtra("liverate", "2500");
        ActivityController<Checkout> checkout = Robolectric.buildActivity(Checkout.class, quote).setup();
        // 10 seconds pass, the screen is recreated, then 31 more pass. So the recreated instance
        // must still finish within its own 30 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        checkout.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(checkout.get().isFinishing());
    }
}
