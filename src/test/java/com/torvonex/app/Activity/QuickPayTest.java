/*
 * Covers quick pay's three pages (scanner, keypad for a terminal or loyalty id, and the user's own
 * QR card), the payment form they lead to, the OTP confirmation and the virtual card screen. Setup
 * logs in once, and helpers build each screen from the intent the previous one started. The shared
 * SendAlcTest helpers answer dialogs and OTPs and read balances from the server, so tests can
 * check that money moved, or did not. Tests that swap an ApiEndpoints URL for a failing reply
 * restore it in finally, since those static fields outlive the test.
 */
package com.torvonex.app.Activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.Fragments.FragmentMyQRCode;
import com.torvonex.app.Fragments.FragmentPageHome;
import com.torvonex.app.Fragments.FragmentScanQRCode;
import com.torvonex.app.Fragments.FragmentTerminalID;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.StubServer;

import static com.torvonex.app.Activity.SendAlcTest.ASHA;
import static com.torvonex.app.Activity.SendAlcTest.RAVI;
import static com.torvonex.app.Activity.SendAlcTest.balance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickPayTest {
    /**
     * Loyalty id of the payee's account on the test server. It is 16 digits, the length the keypad
     * requires before it looks an id up.
     */
    private static final String RAVI_LOYALTY_ID = "4000100020000002";
    private StubServer server;
    private Dashboard dashboard;

    @Before
    public void logIn() throws Exception {
        server = StubBackend.server();
        dashboard = LoginActivityTest.logInToDashboard(ASHA).get();
    }

    private QuickPayActivity openQuickPay() throws InterruptedException {
        Intent intent = SendAlcTest.openTile(dashboard, R.id.linearqr, QuickPayActivity.class);
        return Robolectric.buildActivity(QuickPayActivity.class, intent).setup().get();
    }

    /**
     * Pager fragments are created as pages are selected, so this waits until one of the wanted
     * class is attached and then returns the first such fragment.
     */
    private static <T extends Fragment> T page(QuickPayActivity quickPay, int position, Class<T> type) throws InterruptedException {
        ((ViewPager) quickPay.findViewById(R.id.viewpager)).setCurrentItem(position);
        StubBackend.await(() -> quickPay.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(quickPay.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The payment screen as the scan and terminal-id pages open it, once its three replies are in. */
    private EnterAmountPaidActivity openPayment(Intent intent) throws InterruptedException {
        EnterAmountPaidActivity pay = Robolectric.buildActivity(EnterAmountPaidActivity.class, intent).setup().get();
        // The form checks amounts against the loaded balance and rate, so typing before these
        // replies arrive would test a half-loaded screen.
        StubBackend.awaitReplies();
        return pay;
    }

    private static void pay(EnterAmountPaidActivity pay, String amount, String message) {
        ((EditText) pay.findViewById(R.id.amount)).setText(amount);
        ((EditText) pay.findViewById(R.id.message)).setText(message);
        pay.findViewById(R.id.sendmoney).performClick();
    }

    /** Says yes to the "Pay: ... ALC" dialog and returns the OTP screen it leads to. */
    private static ConfirmTransactionActivity confirmScreen(EnterAmountPaidActivity pay, String dialogText) throws InterruptedException {
        assertEquals(dialogText, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        SendAlcTest.clickDialogYes();
        Intent next = StubBackend.awaitStarted(pay, ConfirmTransactionActivity.class);
        // The OTP screen receives the payee's mobile number as the "user" extra, not the loyalty
        // id that was scanned.
        assertEquals(RAVI, next.getStringExtra("user"));
        return Robolectric.buildActivity(ConfirmTransactionActivity.class, next).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aScannedCodePaysThatUserInRupeesAtTheLiveRate() throws Exception {
        QuickPayActivity quickPay = openQuickPay();
        // Hands the scanner page a decoded QR result holding the payee's loyalty id, as a camera
        // scan would.
        page(quickPay, 0, FragmentScanQRCode.class).handleResult(new Result(RAVI_LOYALTY_ID, null, null, BarcodeFormat.QR_CODE));
        Intent intent = StubBackend.awaitStarted(quickPay, EnterAmountPaidActivity.class);
        assertEquals(RAVI_LOYALTY_ID, intent.getStringExtra("loyaltyid"));

        EnterAmountPaidActivity pay = openPayment(intent);
        assertEquals("Ravi Kumar", text(pay.getWindow().getDecorView(), R.id.username));
        pay(pay, "50", "Tea");
        // 50 in rupees becomes 20.0 ALC at the rate the server returns. After the OTP, the payer
        // drops from 500 to 480 and the payee rises from 100 to 120.
        ConfirmTransactionActivity confirm = confirmScreen(pay, "Pay: 20.0 ALC");
        SendAlcTest.confirm(confirm, server.lastOtp(ASHA));
        StubBackend.awaitStarted(confirm, Dashboard.class);
        assertEquals(480, balance(ASHA), 0);
        assertEquals(120, balance(RAVI), 0);
    }

    @Test
    public void theKeypadRefusesAShortIdAndAnUnknownOneAndOpensThePaymentForAKnownOne() throws Exception {
        QuickPayActivity quickPay = openQuickPay();
        View keypad = page(quickPay, 1, FragmentTerminalID.class).getView();
        int[] keys = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
        // A five-digit id, an unknown 16-digit id and the known one, typed in that order on the
        // same keypad.
        for (String id : new String[]{"40001", "4000100020009999", RAVI_LOYALTY_ID}) {
            ((EditText) keypad.findViewById(R.id.editText1)).setText("");
            for (char digit : id.toCharArray()) {
                // digit - '0' turns a character into its key's index, e.g. '4' - '0' = 4 picks
                // num4.
                keypad.findViewById(keys[digit - '0']).performClick();
            }
            keypad.findViewById(R.id.enter).performClick();
            // Short ids are refused locally with an immediate toast. Unknown full-length ids need
            // the server's reply, so that toast is awaited. The known id is checked after the
            // loop.
            if (id.length() < 16) {
                assertEquals(quickPay.getString(R.string.enter_valid_loyaltyid), ShadowToast.getTextOfLatestToast());
            } else if (!id.equals(RAVI_LOYALTY_ID)) {
                SendAlcTest.awaitToast(quickPay.getString(R.string.usre_not_found));
            }
        }
        // Only the known id starts the payment screen, and quick pay finishes itself as it does.
        assertEquals(RAVI_LOYALTY_ID, StubBackend.awaitStarted(quickPay, EnterAmountPaidActivity.class).getStringExtra("loyaltyid"));
        assertTrue(quickPay.isFinishing());
    }

    @Test
    public void thePaymentFormRefusesEmptyFieldsUnverifiedKycAndAnEmptyWallet() throws Exception {
        // A zero balance lets the last click get past every other check and reach the balance
        // check.
        server.user(ASHA).put("balance", 0);
        EnterAmountPaidActivity pay = openPayment(new Intent(dashboard, EnterAmountPaidActivity.class).putExtra("loyaltyid", RAVI_LOYALTY_ID));
        // Checks run in the order amount, message, KYC and then balance. Both an empty amount and
        // a lone "." fail the amount check.
        pay(pay, "", "Tea");
        assertEquals(pay.getString(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());
        pay(pay, ".", "Tea");
        assertEquals(pay.getString(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());
        pay(pay, "50", "");
        assertEquals(pay.getString(R.string.message_blank), ShadowToast.getTextOfLatestToast());
        // As a user-details reply with no KYC state would leave it.
        FragmentPageHome.kycVerified = "";
        pay(pay, "50", "Tea");
        assertEquals(pay.getString(R.string.kyc_not_verified), ShadowToast.getTextOfLatestToast());
        // With KYC set to "1" the click passes that check and stops at the zero balance.
        FragmentPageHome.kycVerified = "1";
        pay(pay, "50", "Tea");
        assertEquals(pay.getString(R.string.insufficeint_balance), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaymentWithoutTheBalanceOrTheRateSaysTryLater() throws Exception {
        Intent intent = new Intent(dashboard, EnterAmountPaidActivity.class).putExtra("loyaltyid", RAVI_LOYALTY_ID);
        String savedBalance = ApiEndpoints.walletBalanceUrl;
        String savedRate = ApiEndpoints.liveRateUrl;
        try {
            // A failing balance reply makes the pay click toast try-later. A new screen is built
            // for each case, so its requests use whatever URLs are set when it opens.
            ApiEndpoints.walletBalanceUrl = StubBackend.replying(500, "");
            EnterAmountPaidActivity pay = openPayment(intent);
            pay(pay, "50", "Tea");
            assertEquals(pay.getString(R.string.try_latter), ShadowToast.getTextOfLatestToast());

            // The balance URL is put back so that the second screen fails only on the rate.
            ApiEndpoints.walletBalanceUrl = savedBalance;
            ApiEndpoints.liveRateUrl = StubBackend.replying(500, "");
            pay = openPayment(intent);
            pay(pay, "50", "Tea");
            assertEquals(pay.getString(R.string.try_latter), ShadowToast.getTextOfLatestToast());
        } finally {
            ApiEndpoints.walletBalanceUrl = savedBalance;
            ApiEndpoints.liveRateUrl = savedRate;
        }
    }

    @Test
    public void aTransferReplyThatCannotBeReadClosesTheDialogAndSaysTryLater() throws Exception {
        String saved = ApiEndpoints.TRANSFER_URL;
        // Status 200 with a body that is not JSON, so the failure comes from reading the transfer
        // reply and not from the HTTP status.
        ApiEndpoints.TRANSFER_URL = StubBackend.replying(200, "not json");
        try {
            EnterAmountPaidActivity pay = openPayment(new Intent(dashboard, EnterAmountPaidActivity.class).putExtra("loyaltyid", RAVI_LOYALTY_ID));
            pay(pay, "50", "Tea");
            // Says yes to the pay dialog, which sends the transfer whose reply cannot be read.
            SendAlcTest.clickDialogYes();
            SendAlcTest.awaitToast(pay.getString(R.string.try_latter));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ApiEndpoints.TRANSFER_URL = saved;
        }
    }

    @Test
    public void theServerRefusesAPaymentAboveTheBalance() throws Exception {
        EnterAmountPaidActivity pay = openPayment(new Intent(dashboard, EnterAmountPaidActivity.class).putExtra("loyaltyid", RAVI_LOYALTY_ID));
        pay(pay, "5000", "Rent");
        // 5000 in rupees becomes 2000.0 ALC at the same rate as 50 to 20.0. The form passes it to
        // the OTP step, and the server's refusal leaves both balances at 500 and 100.
        ConfirmTransactionActivity confirm = confirmScreen(pay, "Pay: 2000.0 ALC");
        SendAlcTest.confirm(confirm, server.lastOtp(ASHA));
        SendAlcTest.awaitToast("Insufficient balance");
        assertEquals(500, balance(ASHA), 0);
        assertEquals(100, balance(RAVI), 0);
    }

    @Test
    public void myQrCardShowsMyDetailsAndIsSavedAsAnImage() throws Exception {
        QuickPayActivity quickPay = openQuickPay();
        View card = page(quickPay, 2, FragmentMyQRCode.class).getView();
        // The card's details arrive asynchronously, and a non-empty terminal id marks that they
        // have.
        StubBackend.await(() -> text(card, R.id.terminalid).length() > 0);
        assertEquals("Pay Asha Patel by scanning this QR code", text(card, R.id.txttitle));
        assertEquals("TID: 4000100020000001", text(card, R.id.terminalid));
        assertEquals(ASHA, text(card, R.id.mobilenumber));

        // Saving must write exactly one non-empty image into the album under the public Pictures
        // directory.
        card.findViewById(R.id.paymoney).performClick();
        assertEquals("Image saved to the gallery!", ShadowToast.getTextOfLatestToast());
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AmeroCash");
        assertEquals(1, album.listFiles().length);
        assertTrue(album.listFiles()[0].length() > 0);
    }

    @Test
    public void myQrCardThatCannotBeWrittenIsNotSaidToBeSaved() throws Exception {
        // Where the album should be there is a file, so no image can be written into it.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AmeroCash");
        album.getParentFile().mkdirs();
        // createNewFile returns true only if nothing was there, which confirms the album path is
        // now a plain file.
        assertTrue(album.createNewFile());
        View card = page(openQuickPay(), 2, FragmentMyQRCode.class).getView();
        StubBackend.await(() -> text(card, R.id.terminalid).length() > 0);
        card.findViewById(R.id.paymoney).performClick();
        assertEquals("Oops! Image could not be saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repliesAfterTheUserLeftQuickPayAreDropped() throws Exception {
        ActivityController<QuickPayActivity> screen = Robolectric.buildActivity(QuickPayActivity.class,
                SendAlcTest.openTile(dashboard, R.id.linearqr, QuickPayActivity.class)).setup();
        // The keypad's page has the card's page next to it, which asks for its details and QR code.
        View keypad = page(screen.get(), 1, FragmentTerminalID.class).getView();
        // Selecting the card page makes sure its requests are out too before the keypad sends its
        // lookup.
        page(screen.get(), 2, FragmentMyQRCode.class);
        ((EditText) keypad.findViewById(R.id.editText1)).setText(RAVI_LOYALTY_ID);
        keypad.findViewById(R.id.enter).performClick();
        // The screen is torn down while those replies are still pending. Draining them afterwards
        // passes only if their late arrival throws nothing.
        screen.pause().stop().destroy();
        StubBackend.awaitReplies();
    }

    @Test
    public void theVirtualCardCopiesTheCardNumber() throws Exception {
        Intent intent = SendAlcTest.openTile(dashboard, R.id.linearcards, VirtualCardsActivity.class);
        VirtualCardsActivity cards = Robolectric.buildActivity(VirtualCardsActivity.class, intent).setup().get();
        StubBackend.awaitReplies();
        // The card screen's replies fill the help text and the card number that the copy button
        // reads.
        assertEquals("For loading ALC call on 9000000001", text(cards.getWindow().getDecorView(), R.id.refertxt));
        cards.findViewById(R.id.copyBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) cards.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip holds the user's own 16-digit card number.
        assertEquals("4000100020000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Card Number is Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheVirtualCardBeforeItLoadsDoesNotCrash() throws Exception {
        Intent intent = SendAlcTest.openTile(dashboard, R.id.linearcards, VirtualCardsActivity.class);
        // Holding the stub server keeps the card from being answered until the screen is gone.
        synchronized (StubBackend.running()) {
            ActivityController<VirtualCardsActivity> cards = Robolectric.buildActivity(VirtualCardsActivity.class, intent).setup();
            // The screen is finished and destroyed while the lock is still held, so the card reply
            // can only arrive after it is gone.
            cards.get().finish();
            cards.pause().stop().destroy();
        }
        StubBackend.awaitReplies();
    }
}
