package com.torvonex.app.Activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.Fragments.FragmentPageHome;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendAlcTest {
    /**
     * The two accounts the stub server starts with. The balance assertions imply ASHA holds 500
     * and RAVI 100.
     */
    static final String ASHA = "9876543210";
    static final String RAVI = "9876500001";
    private StubServer server;
    private SendALC send;

    @Before
    public void openSendAlc() throws Exception {
        server = StubBackend.server();
        Dashboard dashboard = LoginActivityTest.logInToDashboard(ASHA).get();
        send = Robolectric.buildActivity(SendALC.class, openTile(dashboard, R.id.sendmoney, SendALC.class)).setup().get();
    }
    /** Clicks a tile of the home screen and returns the intent of the screen it opens. */
    static Intent openTile(Dashboard dashboard, int tile, Class<? extends Activity> screen) throws InterruptedException {
        dashboard.findViewById(tile).performClick();
        return StubBackend.awaitStarted(dashboard, screen);
    }

    static void clickDialogYes() {
        // Clicks the positive button of the most recent alert dialog, so it must follow directly
        // after the click that shows that dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static double balance(String mobile) throws Exception {
        // Reads from StubBackend.running() rather than a test's server field, so static callers
        // with no test instance can use it.
        return StubBackend.running().user(mobile).getDouble("balance");
    }

    /** Types the OTP on the confirmation screen and submits it. */
    static void confirm(ConfirmTransactionActivity confirm, String otp) {
        ((EditText) confirm.findViewById(R.id.number)).setText(otp);
        // On this screen the generateotp button submits the typed code.
        confirm.findViewById(R.id.generateotp).performClick();
    }

    static void awaitToast(String text) throws InterruptedException {
        // Toasts from server replies arrive asynchronously, so the text is awaited rather than
        // read immediately.
        StubBackend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void fill(String mobile, String amount, String message) {
        ((EditText) send.findViewById(R.id.mobilenumber)).setText(mobile);
        ((EditText) send.findViewById(R.id.amount)).setText(amount);
        ((EditText) send.findViewById(R.id.message)).setText(message);
    }

    /** Taps send, says yes to "Transfer Alc ..." and returns the confirmation screen it opens. */
    private ConfirmTransactionActivity sendAndConfirm() throws InterruptedException {
        send.findViewById(R.id.sendmoney).performClick();
        clickDialogYes();
        Intent next = StubBackend.awaitStarted(send, ConfirmTransactionActivity.class);
        // The confirmation screen is built from the recorded intent because Robolectric does not
        // launch it.
        return Robolectric.buildActivity(ConfirmTransactionActivity.class, next).setup().get();
    }

    /** Stands in for the phone's contacts: one contact whose number is stored with the country code. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, for any URI, returns this one row. The field must end up holding RAVI
            // without the "+91" prefix, as the test asserts.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "has_phone_number", "data1"});
            cursor.addRow(new Object[]{"7", "1", "+91" + RAVI});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void sendsAlcToAPickedContactWithTheTransferOtp() throws Exception {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        EditText mobile = (EditText) send.findViewById(R.id.mobilenumber);
        // A touch released at the field's right edge is what opens the contact picker, asserted
        // below as an ACTION_PICK intent.
        mobile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mobile.getRight(), 0, 0));
        Intent pick = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back a picked contact URI ending in "7", the row's _id, as if the picker had
        // returned it.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals(RAVI, mobile.getText().toString());

        ((EditText) send.findViewById(R.id.amount)).setText("50");
        ((EditText) send.findViewById(R.id.message)).setText("Lunch");
        ConfirmTransactionActivity confirm = sendAndConfirm();
        assertEquals(send.getString(R.string.otp_sent_tonumber), ShadowToast.getTextOfLatestToast());
        confirm(confirm, server.lastOtp(ASHA));
        StubBackend.awaitStarted(confirm, Dashboard.class);

        // 500 - 50 = 450 and 100 + 50 = 150. Each account's newest transaction is at index 0, and
        // its amount reads back as "50.0".
        assertEquals(450, balance(ASHA), 0);
        assertEquals(150, balance(RAVI), 0);
        JSONObject paid = server.user(ASHA).getJSONArray("transactions").getJSONObject(0);
        JSONObject got = server.user(RAVI).getJSONArray("transactions").getJSONObject(0);
        assertEquals("deduct 50.0 Ravi Kumar Lunch", paid.getString("type") + " " + paid.getString("amount") + " "
                + paid.getString("to_user") + " " + paid.getString("note"));
        assertEquals("add 50.0 Asha Patel", got.getString("type") + " " + got.getString("amount") + " " + got.getString("from_user"));
    }

    @Test
    public void aWrongOtpIsRefusedAndResendSendsANewOne() throws Exception {
        fill(RAVI, "50", "Lunch");
        ConfirmTransactionActivity confirm = sendAndConfirm();
        String first = server.lastOtp(ASHA);
        confirm(confirm, "000000");
        awaitToast("Invalid OTP");
        // A refused code leaves ASHA's balance untouched.
        assertEquals(500, balance(ASHA), 0);

        confirm.findViewById(R.id.resendotp).performClick();
        // Resend reopens the confirmation screen with the same amount, recipient and note, and the
        // server records a different OTP.
        Intent again = StubBackend.awaitStarted(confirm, ConfirmTransactionActivity.class);
        assertEquals("50 " + RAVI + " Lunch", again.getStringExtra("Amount") + " " + again.getStringExtra("user")
                + " " + again.getStringExtra("message"));
        assertNotEquals(first, server.lastOtp(ASHA));
    }

    @Test
    public void emptyFieldsAShortBalanceAndBadNumbersAreRefused() throws Exception {
        // Every case up to the zero amount is refused before any dialog: an empty or "." amount,
        // 600 against a balance of 500, the sender's own number, then an amount of 0. Each has its
        // own toast.
        fill(RAVI, "", "Lunch");
        send.findViewById(R.id.sendmoney).performClick();
        assertEquals(send.getString(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());
        fill(RAVI, ".", "Lunch");
        send.findViewById(R.id.sendmoney).performClick();
        assertEquals(send.getString(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());
        fill(RAVI, "600", "Lunch");
        send.findViewById(R.id.sendmoney).performClick();
        assertEquals("You Have Insufficient Balance.", ShadowToast.getTextOfLatestToast());
        fill(ASHA, "50", "Lunch");
        send.findViewById(R.id.sendmoney).performClick();
        assertEquals(send.getString(R.string.enter_valid_phone), ShadowToast.getTextOfLatestToast());
        fill(RAVI, "0", "Lunch");
        send.findViewById(R.id.sendmoney).performClick();
        assertEquals(send.getString(R.string.enter_valid_value), ShadowToast.getTextOfLatestToast());

        // Only the server can refuse this number, so the dialog is accepted and the refusal toast
        // awaited. No OTP is ever sent to ASHA.
        fill("9000000000", "50", "Lunch");
        send.findViewById(R.id.sendmoney).performClick();
        clickDialogYes();
        awaitToast("Please Enter Valid Mobile Number");
        assertNull(server.lastOtp(ASHA));
    }

    @Test
    public void aBalanceNotYetInOrANumberCheckThatCannotBeReadSaysTryLater() throws Exception {
        // The screen reads the balance from this static field on the home fragment. It is saved
        // and restored in finally because it outlives the test.
        String balance = FragmentPageHome.balanceAmount;
        // As a failed balance reply on the home screen leaves it.
        FragmentPageHome.balanceAmount = null;
        try {
            fill(RAVI, "50", "Lunch");
            send.findViewById(R.id.sendmoney).performClick();
            assertEquals(send.getString(R.string.try_latter), ShadowToast.getTextOfLatestToast());
        } finally {
            FragmentPageHome.balanceAmount = balance;
        }

        String saved = ApiEndpoints.CHECK_MOBILE_URL;
        // A reply whose data has none of the expected fields must also give try_latter and close
        // the progress dialog.
        ApiEndpoints.CHECK_MOBILE_URL = StubBackend.replying(200, "{\"data\":{}}");
        try {
            // Clears the identical toast left by the balance case, so the await below can only
            // match a new one.
            ShadowToast.reset();
            // The fields still hold RAVI, 50 and Lunch from the balance case, so the click goes
            // straight to the dialog and then to the stubbed check.
            send.findViewById(R.id.sendmoney).performClick();
            clickDialogYes();
            awaitToast(send.getString(R.string.try_latter));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ApiEndpoints.CHECK_MOBILE_URL = saved;
        }
    }

    @Test
    public void resultScreensShowWhatTheyAreHanded() {
        // The extras are keyed by the text of string resources. The title has to reach both the
        // action bar and the title view.
        Intent done = new Intent(send, SuccessMessage.class).putExtra(send.getString(R.string.title), "Recharge done")
                .putExtra(send.getString(R.string.message), "Your recharge went through");
        SuccessMessage success = Robolectric.buildActivity(SuccessMessage.class, done).setup().get();
        assertEquals("Recharge done", success.getSupportActionBar().getTitle());
        assertEquals("Recharge done", ((TextView) success.findViewById(R.id.titletxt)).getText().toString());
        assertEquals("Your recharge went through", ((TextView) success.findViewById(R.id.messagetxt)).getText().toString());

        Intent failed = new Intent(send, TransactionFail.class).putExtra(send.getString(R.string.Error), "Insufficient balance");
        TransactionFail fail = Robolectric.buildActivity(TransactionFail.class, failed).setup().get();
        assertEquals("Insufficient balance", ((TextView) fail.findViewById(R.id.message)).getText().toString());
    }
}
