/*
 * Robolectric tests of the recharge and bill-payment screens reached from the RechargeActivity
 * hub, run against the stub backend with a logged-in user whose wallet holds 500 ALC. Static
 * helpers open a tile and wait for its providers and live rate, fill in the provider, number and
 * amount, and confirm the deduction dialog; other tests reuse open, fill and payGas. The failure
 * tests point one static ApiEndpoints URL at a canned reply and restore it in finally. They check
 * that each screen marks the field, asks to try later or shows the server's error, and never
 * charges the wallet.
 */
package com.torvonex.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.torvonex.app.Activity.MobileRechargeTest.balance;
import static com.torvonex.app.Activity.MobileRechargeTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {
    private RechargeActivity hub;

    @Before
    public void openHub() throws Exception {
        StubBackend.server();
        // Starts the stub, logs in and opens the hub, so each test begins on the hub with a full
        // wallet.
        hub = RechargeActivityTest.open(LoginActivityTest.logInToDashboard("9876543210").get());
    }

    /** Opens a service from its hub tile once its providers and the live rate have arrived. */
    static <T extends Activity> T open(RechargeActivity hub, int tile, Class<T> screen) throws InterruptedException {
        T activity = RechargeActivityTest.openTile(hub, tile, screen);
        Spinner providers = (Spinner) activity.findViewById(R.id.spinneroperator);
        TextView inr = (TextView) activity.findViewById(R.id.currentinrtxt);
        // Both the provider list and the live-rate reply must have been applied, shown by an
        // adapter on the spinner and a non-empty INR text.
        StubBackend.await(() -> providers.getAdapter() != null && inr.getText().length() > 0);
        return activity;
    }

    /**
     * Position 1 is the first real provider on most screens; position 0 counts as no provider
     * there, as the missing-provider test shows.
     */
    static void fill(Activity screen, int provider, int numberField, String number, String amount) {
        ((Spinner) screen.findViewById(R.id.spinneroperator)).setSelection(provider);
        ((EditText) screen.findViewById(numberField)).setText(number);
        ((EditText) screen.findViewById(R.id.rechargeamount)).setText(amount);
    }

    /** Pays a gas bill from the hub, as a user does, up to the success screen. */
    static void payGas(RechargeActivity hub, String customer, String amount) throws InterruptedException {
        GasBillPayment gas = open(hub, R.id.gaslinearlayout, GasBillPayment.class);
        // Uses provider 1 and the serviceno field.
        fill(gas, 1, R.id.serviceno, customer, amount);
        confirm(gas);
        // Waiting for SuccessMessage means the payment reply has been handled before payGas
        // returns.
        StubBackend.awaitStarted(gas, SuccessMessage.class);
    }

    /** Fills a screen, confirms its dialog and checks the dialog's ALC, the success screen and the wallet. */
    private void pays(Activity screen, String provider, int numberField, String number, String rupees, String alc) throws Exception {
        // Position 1 must hold the named provider before it is chosen.
        assertEquals(provider, ((Spinner) screen.findViewById(R.id.spinneroperator)).getItemAtPosition(1));
        fill(screen, 1, numberField, number, rupees);
        // confirm returns the dialog's text; note the two spaces after the colon. In every quoted
        // case the deduction is 0.4 of the rupees, so 250 gives 100.0.
        assertEquals("Total ALC deduct :  " + alc, confirm(screen));
        StubBackend.awaitStarted(screen, SuccessMessage.class);
        // The wallet starts at 500 ALC in every test, so 250 rupees leave 400.
        assertEquals(500 - Double.parseDouble(alc), balance(), 0.001);
    }

    @Test
    public void dthRechargePaysTheServersQuote() throws Exception {
        // DTH takes its subscriber number in usermobile.
        pays(open(hub, R.id.lineardth, SelectDTHServiceProvide.class), "Tata Play", R.id.usermobile, "12345678", "250", "100.0");
    }

    @Test
    public void datacardRecharge() throws Exception {
        pays(open(hub, R.id.lineardatacard, DatacardActivity.class), "JioFi", R.id.serviceno, "9876512345", "100", "40.0");
    }

    @Test
    public void landlineRecharge() throws Exception {
        pays(open(hub, R.id.linearlandline, LandlineActivity.class), "BSNL Landline", R.id.serviceno, "02212345678", "50", "20.0");
    }

    @Test
    public void landlineBillIsPaidAtOnceToTheFirstProvider() throws Exception {
        LandlineBillPay bill = open(hub, R.id.linearlandlinebill, LandlineBillPay.class);
        // On this screen position 0 is already a provider, so no choice is made.
        assertEquals("BSNL Landline", ((Spinner) bill.findViewById(R.id.spinneroperator)).getSelectedItem());
        ((EditText) bill.findViewById(R.id.usermobile)).setText("02212345678");
        ((EditText) bill.findViewById(R.id.rechargeamount)).setText("125");
        // There is no confirmation dialog here: one tap pays, and 125 rupees take 50 ALC from the
        // 500.
        bill.findViewById(R.id.rechargebtn).performClick();
        StubBackend.awaitStarted(bill, SuccessMessage.class);
        assertEquals(450.0, balance(), 0.001);
    }

    @Test
    public void electricityBillOfAPickedContactPaysTheServersQuote() throws Exception {
        MobileRechargeTest.Contacts.install();
        ElectricityBillPay bill = open(hub, R.id.electricitylinear, ElectricityBillPay.class);
        bill.findViewById(R.id.Changetxt).performClick();
        // Changetxt starts the contact picker; a picked contact is returned to it, and its number
        // lands in serviceno.
        Intent pick = shadowOf(bill).getNextStartedActivity();
        shadowOf(bill).receiveResult(pick, Activity.RESULT_OK, MobileRechargeTest.Contacts.picked(2));
        assertEquals("9876500001", ((EditText) bill.findViewById(R.id.serviceno)).getText().toString());
        ((EditText) bill.findViewById(R.id.edtCity)).setText("AC1001");
        // The city field is filled before paying as well; pays then chooses the provider and
        // re-enters the same number.
        pays(bill, "Torrent Power", R.id.serviceno, "9876500001", "500", "200.0");
    }

    @Test
    public void gasBill() throws Exception {
        pays(open(hub, R.id.gaslinearlayout, GasBillPayment.class), "Adani Gas", R.id.serviceno, "100200300", "400", "160.0");
    }

    @Test
    public void insurancePremium() throws Exception {
        pays(open(hub, R.id.linearinsurance, InsuranceProvider.class), "LIC", R.id.serviceno, "POL778899", "25", "10.0");
    }

    @Test
    public void aMissingProviderNumberOrAmountIsMarkedAndNothingIsAsked() throws Exception {
        InsuranceProvider screen = open(hub, R.id.linearinsurance, InsuranceProvider.class);
        // Each tap has exactly one thing missing: the provider, then the number, then the amount.
        fill(screen, 0, R.id.serviceno, "POL778899", "25");
        screen.findViewById(R.id.rechargebtn).performClick();
        // A missing provider is shown in the spinner's selected row, not as a field error.
        TextView row = (TextView) ((Spinner) screen.findViewById(R.id.spinneroperator)).getSelectedView();
        assertEquals(screen.getString(R.string.provider_not_selected), row.getText().toString());
        fill(screen, 1, R.id.serviceno, "", "25");
        screen.findViewById(R.id.rechargebtn).performClick();
        assertEquals(screen.getString(R.string.enter_policy_no), ((EditText) screen.findViewById(R.id.serviceno)).getError().toString());
        fill(screen, 1, R.id.serviceno, "POL778899", "");
        screen.findViewById(R.id.rechargebtn).performClick();
        assertEquals(screen.getString(R.string.enter_amount), ((EditText) screen.findViewById(R.id.rechargeamount)).getError().toString());
        // None of the three taps may have opened the confirmation dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aShortBalanceIsRefusedOnTransactionFailWithTheServersError() throws Exception {
        GasBillPayment gas = open(hub, R.id.gaslinearlayout, GasBillPayment.class);
        // 2000 rupees need 800 ALC against the 500 held, so the server refuses the payment.
        fill(gas, 1, R.id.serviceno, "100200300", "2000");
        assertEquals("Total ALC deduct :  800.0", confirm(gas));
        // awaitStarted returns the Intent that started TransactionFail, which carries the server's
        // message as its "Error" extra.
        Intent fail = StubBackend.awaitStarted(gas, TransactionFail.class);
        assertEquals("Insufficient wallet balance: 800.0 ALC needed, 500.0 ALC held", fail.getStringExtra("Error"));
        // Nothing was taken from the wallet.
        assertEquals(500.0, balance(), 0.001);
    }

    @Test
    public void aBadNumberIsRefusedOnTransactionFailWithTheServersError() throws Exception {
        DatacardActivity datacard = open(hub, R.id.lineardatacard, DatacardActivity.class);
        // The server refuses a five-digit number, again without touching the wallet.
        fill(datacard, 1, R.id.serviceno, "12345", "100");
        confirm(datacard);
        Intent fail = StubBackend.awaitStarted(datacard, TransactionFail.class);
        assertEquals("Invalid datacard number: 12345", fail.getStringExtra("Error"));
        assertEquals(500.0, balance(), 0.001);
    }

    private static void noDialogIsShowing() {
        // The latest alert is null when no alert has been shown in the test.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** A service screen of the hub once all its calls have had their replies, whatever they were. */
    private <T extends Activity> T openAnswered(int tile, Class<T> screen) throws InterruptedException {
        // Unlike open, this does not wait for providers or a rate, so it suits screens whose calls
        // fail.
        T activity = RechargeActivityTest.openTile(hub, tile, screen);
        StubBackend.awaitReplies();
        return activity;
    }

    /** Forgets the buy rate that a screen keeps for its later instances, as on the app's first launch. */
    private static void forgetRate(Class<?> screen) throws Exception {
        // buyRate is static, so without this a rate kept from an earlier screen would survive the
        // failing live-rate reply.
        Field rate = screen.getDeclaredField("buyRate");
        rate.setAccessible(true);
        // Setting a static field needs no instance, hence the null target.
        rate.set(null, null);
    }

    private void asksToTryLaterWithoutARate(int tile, Class<? extends Activity> type, String number) throws Exception {
        forgetRate(type);
        Activity screen = openAnswered(tile, type);
        fill(screen, 1, R.id.serviceno, number, "100");
        // Cleared so that the toast read afterwards can only come from this tap.
        ShadowToast.reset();
        screen.findViewById(R.id.rechargebtn).performClick();
        // The missing rate is reported as a toast, and no confirmation dialog opens.
        assertEquals(screen.getString(R.string.try_latter), ShadowToast.getTextOfLatestToast());
        noDialogIsShowing();
    }

    @Test
    public void aTapWhileNoRateHasComeAsksToTryLater() throws Exception {
        String saved = ApiEndpoints.liveRateUrl;
        // The live-rate call fails with 500 for every screen opened in this test.
        ApiEndpoints.liveRateUrl = StubBackend.replying(500, "");
        try {
            asksToTryLaterWithoutARate(R.id.lineardatacard, DatacardActivity.class, "9876512345");
            asksToTryLaterWithoutARate(R.id.linearinsurance, InsuranceProvider.class, "POL778899");
            asksToTryLaterWithoutARate(R.id.linearlandline, LandlineActivity.class, "02212345678");
            asksToTryLaterWithoutARate(R.id.gaslinearlayout, GasBillPayment.class, "100200300");
        } finally {
            ApiEndpoints.liveRateUrl = saved;
        }
        // No payment went through on any of the four screens.
        assertEquals(500.0, balance(), 0.001);
    }

    private void refusesAnAmountThatIsNotANumber(int tile, Class<? extends Activity> type, String number) throws Exception {
        Activity screen = open(hub, tile, type);
        // A lone "." is text that is not a number, and it must be marked before any dialog opens.
        fill(screen, 1, R.id.serviceno, number, ".");
        screen.findViewById(R.id.rechargebtn).performClick();
        assertEquals(screen.getString(R.string.enter_valid_amount), ((EditText) screen.findViewById(R.id.rechargeamount)).getError().toString());
        noDialogIsShowing();
    }

    @Test
    public void anAmountThatIsNotANumberIsMarkedAndNothingIsAsked() throws Exception {
        refusesAnAmountThatIsNotANumber(R.id.lineardatacard, DatacardActivity.class, "9876512345");
        refusesAnAmountThatIsNotANumber(R.id.linearinsurance, InsuranceProvider.class, "POL778899");
        refusesAnAmountThatIsNotANumber(R.id.linearlandline, LandlineActivity.class, "02212345678");
        refusesAnAmountThatIsNotANumber(R.id.gaslinearlayout, GasBillPayment.class, "100200300");
    }

    private void asksForAProviderWhenNoneCame(int tile, Class<? extends Activity> type, int numberField, String number, int message) throws Exception {
        Activity screen = openAnswered(tile, type);
        // With the provider call failed, the spinner never gets an adapter.
        assertNull(((Spinner) screen.findViewById(R.id.spinneroperator)).getAdapter());
        ((EditText) screen.findViewById(numberField)).setText(number);
        ((EditText) screen.findViewById(R.id.rechargeamount)).setText("100");
        ShadowToast.reset();
        screen.findViewById(R.id.rechargebtn).performClick();
        // The tap reports the missing provider as a toast instead of a field error.
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
        noDialogIsShowing();
    }

    @Test
    public void aTapWhenTheProvidersFailedAsksForAProvider() throws Exception {
        String saved = ApiEndpoints.serviceProvidersUrl;
        ApiEndpoints.serviceProvidersUrl = StubBackend.replying(500, "");
        try {
            asksForAProviderWhenNoneCame(R.id.lineardatacard, DatacardActivity.class, R.id.serviceno, "9876512345", R.string.provider_not_selected);
            asksForAProviderWhenNoneCame(R.id.linearinsurance, InsuranceProvider.class, R.id.serviceno, "POL778899", R.string.provider_not_selected);
            asksForAProviderWhenNoneCame(R.id.linearlandline, LandlineActivity.class, R.id.serviceno, "02212345678", R.string.provider_not_selected);
            // DTH has its own message and keeps its number in usermobile.
            asksForAProviderWhenNoneCame(R.id.lineardth, SelectDTHServiceProvide.class, R.id.usermobile, "12345678", R.string.dth_select_not_selected);
            asksForAProviderWhenNoneCame(R.id.electricitylinear, ElectricityBillPay.class, R.id.serviceno, "9876500001", R.string.provider_not_selected);
            asksForAProviderWhenNoneCame(R.id.gaslinearlayout, GasBillPayment.class, R.id.serviceno, "100200300", R.string.provider_not_selected);
        } finally {
            ApiEndpoints.serviceProvidersUrl = saved;
        }
    }

    /** Pays on each service screen against a payment reply the stub never gives: each asks to try later. */
    private void eachPaymentAsksToTryLater(int code, String body) throws Exception {
        // All screens are opened while the real payment endpoint is still in place, so their
        // providers and rate load normally.
        Activity[] screens = {open(hub, R.id.lineardatacard, DatacardActivity.class),
                open(hub, R.id.linearinsurance, InsuranceProvider.class),
                open(hub, R.id.linearlandline, LandlineActivity.class),
                open(hub, R.id.linearlandlinebill, LandlineBillPay.class),
                open(hub, R.id.lineardth, SelectDTHServiceProvide.class),
                open(hub, R.id.electricitylinear, ElectricityBillPay.class),
                open(hub, R.id.gaslinearlayout, GasBillPayment.class)};
        // numbers lines up with screens by index; the second landline number is the one for
        // LandlineBillPay.
        String[] numbers = {"9876512345", "POL778899", "02212345678", "02212345678", "12345678", "9876500001", "100200300"};
        String saved = ApiEndpoints.rechargeUrl;
        // Every payment in the loop gets this same reply, whatever the screen.
        ApiEndpoints.rechargeUrl = StubBackend.replying(code, body);
        try {
            // Each screen pays in turn, so one failing screen does not hide the others.
            for (int i = 0; i < screens.length; i++) {
                ShadowToast.reset();
                if (screens[i] instanceof LandlineBillPay) {
                    // LandlineBillPay pays on one tap with provider 0, since it has no
                    // confirmation dialog.
                    fill(screens[i], 0, R.id.usermobile, numbers[i], "100");
                    screens[i].findViewById(R.id.rechargebtn).performClick();
                } else {
                    // The DTH screen takes its number in usermobile, the others in serviceno.
                    fill(screens[i], 1, screens[i] instanceof SelectDTHServiceProvide ? R.id.usermobile : R.id.serviceno, numbers[i], "100");
                    confirm(screens[i]);
                }
                StubBackend.awaitReplies();
                // The class name in the message tells which screen failed.
                assertEquals(screens[i].getLocalClassName(), screens[i].getString(R.string.try_latter), ShadowToast.getTextOfLatestToast());
                // No next screen of any kind may be started.
                assertNull(shadowOf(screens[i]).getNextStartedActivity());
                noDialogIsShowing();
            }
        } finally {
            ApiEndpoints.rechargeUrl = saved;
        }
    }

    @Test
    public void aPaymentThatFailsAsksToTryLater() throws Exception {
        eachPaymentAsksToTryLater(500, "");
    }

    @Test
    public void aPaymentReplyThatCannotBeReadAsksToTryLater() throws Exception {
        eachPaymentAsksToTryLater(200, "not json");
    }

    @Test
    public void aBalanceComingAfterTheRateIsConvertedAtThatRate() throws Exception {
        String saved = ApiEndpoints.walletBalanceUrl;
        // The wallet-balance call fails only while the screens open; the real endpoint is back
        // before they ask again.
        ApiEndpoints.walletBalanceUrl = StubBackend.replying(500, "");
        DatacardActivity datacard;
        InsuranceProvider insurance;
        LandlineActivity landline;
        LandlineBillPay bill;
        SelectDTHServiceProvide dth;
        ElectricityBillPay electricity;
        GasBillPayment gas;
        try {
            // open still works here because it waits for the providers and the rate, not for the
            // balance.
            datacard = open(hub, R.id.lineardatacard, DatacardActivity.class);
            insurance = open(hub, R.id.linearinsurance, InsuranceProvider.class);
            landline = open(hub, R.id.linearlandline, LandlineActivity.class);
            bill = open(hub, R.id.linearlandlinebill, LandlineBillPay.class);
            dth = open(hub, R.id.lineardth, SelectDTHServiceProvide.class);
            electricity = open(hub, R.id.electricitylinear, ElectricityBillPay.class);
            gas = open(hub, R.id.gaslinearlayout, GasBillPayment.class);
        } finally {
            ApiEndpoints.walletBalanceUrl = saved;
        }
        // The rate has come and the balance not: the screens ask for the balance again, as each does on opening.
        datacard.loadWalletBalance();
        insurance.fetchWalletBalance();
        landline.fetchWalletBalance();
        bill.fetchWalletBalance();
        dth.fetchWalletBalance();
        electricity.getWalletBalance();
        gas.loadWalletBalance();
        // All seven balance replies must arrive before the texts are read.
        StubBackend.awaitReplies();
        for (Activity screen : new Activity[]{datacard, insurance, landline, bill, dth, electricity, gas}) {
            // 1250.0 rupees is 500 ALC at 2.5 rupees each, the same rate that makes each deduction
            // 0.4 of the rupees.
            assertEquals(screen.getString(R.string.wallet_balance) + "500.0", ((TextView) screen.findViewById(R.id.currentwallettxt)).getText().toString());
            assertEquals(screen.getLocalClassName(), "1250.0", ((TextView) screen.findViewById(R.id.currentinrtxt)).getText().toString());
        }
    }

    @Test
    public void aRateThatIsNotANumberLeavesTheScreensOpen() throws Exception {
        String saved = ApiEndpoints.liveRateUrl;
        // A well-formed reply whose rates are not numbers.
        ApiEndpoints.liveRateUrl = StubBackend.replying(200, "{\"current_liverate\":{\"buy_at\":\"n/a\",\"sell_at\":\"n/a\"}}");
        try {
            Activity[] screens = {RechargeActivityTest.openTile(hub, R.id.lineardth, SelectDTHServiceProvide.class),
                    RechargeActivityTest.openTile(hub, R.id.electricitylinear, ElectricityBillPay.class),
                    RechargeActivityTest.openTile(hub, R.id.gaslinearlayout, GasBillPayment.class)};
            // Waits only for the replies, since open would wait for a rate text that never comes.
            StubBackend.awaitReplies();
            for (Activity screen : screens) {
                // The screens must stay open and show no converted amount.
                assertFalse(screen.isFinishing());
                assertEquals("", ((TextView) screen.findViewById(R.id.currentinrtxt)).getText().toString());
            }
        } finally {
            ApiEndpoints.liveRateUrl = saved;
        }
    }
}
