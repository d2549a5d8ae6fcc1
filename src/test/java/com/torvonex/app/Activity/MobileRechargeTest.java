/*
 * Drives the mobile recharge screen (SelectProvider) end to end against StubBackend. Setup logs
 * in, opens the mobile tile and waits for the four providers to load. Each test then sets the
 * number, provider and amount through fill before tapping recharge. Contacts answers the app's
 * contact lookups, so suggestions and the contact picker can be checked without a device address
 * book. confirm drives the confirmation dialog and balance reads the user's wallet on the server,
 * so each outcome is checked both on screen and in the server's ledger. Tests that swap a static
 * value in ApiEndpoints or FragmentPageHome put it back in finally, so later tests see the normal
 * backend.
 */
package com.torvonex.app.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.Fragments.FragmentPageHome;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;
import com.torvonex.app.model.ContactItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.torvonex.app.Activity.RechargeActivityTest.MOBILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileRechargeTest {
    /**
     * Rebuilt before every test; number is its mobile field, which also carries the contact
     * suggestions.
     */
    private SelectProvider screen;
    private AutoCompleteTextView number;

    /** The phone's address book: 1 Meena (+91 9812345678), 2 Ravi (9876500001) and 3 Kiran (+91 98980 12345). */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is id, display name and phone number as stored. The +91 prefix, spaces and dash
         * let tests check how the app trims a picked number to ten digits: the third entry becomes
         * 9898012345.
         */
        private static final String[][] PEOPLE = {{"1", "Meena", "+919812345678"}, {"2", "Ravi", "9876500001"},
                {"3", "Kiran", "+91 98980-12345"}};

        /** Registers the address book for the app's contact queries. */
        static void install() {
            // Creating it under ContactsContract.AUTHORITY routes contact URIs here; setup runs it
            // before the screen opens, so the screen's first contact query already reaches it.
            Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        }

        /**
         * Builds the result a contact picker would hand back: the Contacts URI with the id
         * appended, which query reads back through its last path segment.
         */
        static Intent picked(int id) {
            return new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id)));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Lookups on the contacts table carry the id in the URI; other tables, such as phone
            // rows, carry it in the selection arguments or inline in the selection text.
            boolean contacts = uri.getPathSegments().get(0).equals("contacts");
            // When no id is given, id stays null and every person matches, which is how an
            // unfiltered query returns all three. A selection such as "contact_id = 3" keeps only
            // its digits, giving "3".
            String id = contacts ? uri.getLastPathSegment() : args != null ? args[0] : selection == null ? null
                    : selection.replaceAll("\\D", "");
            // A null projection falls back to all five columns; with a narrower projection,
            // MatrixCursor's row builder ignores values for columns that are not in it.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID});
            for (String[] person : PEOPLE) {
                if (id == null || id.equals(person[0])) {
                    // HAS_PHONE_NUMBER is always 1, and _ID and CONTACT_ID both hold the person's
                    // id, so a contact row and its phone row line up.
                    cursor.newRow().add(ContactsContract.Contacts._ID, person[0])
                            .add(ContactsContract.Contacts.HAS_PHONE_NUMBER, "1")
                            .add(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, person[1])
                            .add(ContactsContract.CommonDataKinds.Phone.NUMBER, person[2])
                            .add(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, person[0]);
                }
            }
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

        /**
         * The address book is read-only: writes change nothing and report no rows.
         */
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

    /**
     * Proceeds on a payment screen and confirms its "Total ALC deduct" dialog; returns the
     * dialog's message.
     */
    static String confirm(Activity screen) throws InterruptedException {
        // Tapping recharge runs the screen's own checks first. The wait targets a showing dialog
        // whose message starts with Total, so any other dialog the screen shows is not mistaken
        // for the confirmation.
        screen.findViewById(R.id.rechargebtn).performClick();
        StubBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Total"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the positive click, because that click goes on to the
        // payment.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    static double balance() {
        // optDouble gives NaN when the user has no balance field, which makes the callers'
        // assertEquals fail.
        return StubBackend.running().user(MOBILE).optDouble("balance");
    }

    @Before
    public void openMobileRecharge() throws Exception {
        // Every test asserts a starting balance of 500 regardless of run order, so each test
        // relies on the backend's state starting over here.
        StubBackend.server();
        Contacts.install();
        // Logging in grants the app's permissions, READ_CONTACTS among them.
        screen = RechargeActivityTest.openTile(RechargeActivityTest.open(LoginActivityTest.logInToDashboard("9876543210").get()),
                R.id.linearmobile, SelectProvider.class);
        // Tests pick providers by spinner position, so setup waits until all four entries are in
        // the adapter.
        Spinner providers = (Spinner) screen.findViewById(R.id.spinneroperator);
        StubBackend.await(() -> providers.getAdapter() != null && providers.getAdapter().getCount() == 4);
        number = (AutoCompleteTextView) screen.findViewById(R.id.usermobile);
    }

    /**
     * provider is a spinner position, not a provider id.
     */
    private void fill(String mobile, int provider, String amount) {
        number.setText(mobile);
        ((Spinner) screen.findViewById(R.id.spinneroperator)).setSelection(provider);
        ((EditText) screen.findViewById(R.id.rechargeamount)).setText(amount);
    }

    @Test
    public void prepaidRechargeOfAContactPaysTheQuotedAlc() throws Exception {
        Spinner providers = (Spinner) screen.findViewById(R.id.spinneroperator);
        assertEquals("Jio", providers.getItemAtPosition(2));

        // Typing suggests the contacts whose number starts so.
        ListAdapter suggestions = number.getAdapter();
        // With nothing typed the adapter holds all three contacts; after 9876 only the entry
        // 9876500001 still starts that way.
        assertEquals(3, suggestions.getCount());
        number.setText("9876");
        StubBackend.await(() -> suggestions.getCount() == 1);
        assertEquals("Ravi", ((ContactItem) suggestions.getItem(0)).getName());

        // Picking Meena fills her number without the +91.
        screen.findViewById(R.id.Changetxt).performClick();
        // Changetxt launches the picker as an ACTION_PICK intent. receiveResult hands back id 1,
        // whose stored +919812345678 lands in the field as 9812345678.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Contacts.picked(1));
        assertEquals("9812345678", number.getText().toString());

        // Position 2 with an amount of 100 is quoted a deduction of 40.0. Once the success screen
        // opens, the wallet reads 500 - 40 = 460.
        fill("9812345678", 2, "100");
        assertEquals("Total ALC deduct :  40.0", confirm(screen));
        StubBackend.awaitStarted(screen, SuccessMessage.class);
        assertEquals(460.0, balance(), 0.001);
    }

    @Test
    public void postpaidAShortNumberOrMoreThanTheBalanceAreRefusedOnTheScreen() {
        // The tap stops at the first rule broken: a 5-digit number fails on length, then 600
        // against a 500 balance fails, then plan position 1 is refused as not prepaid.
        fill("98123", 2, "100");
        screen.findViewById(R.id.rechargebtn).performClick();
        assertEquals("Enter Valid Mobile Number", number.getError().toString());

        fill("9812345678", 2, "600");
        screen.findViewById(R.id.rechargebtn).performClick();
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast());

        ((Spinner) screen.findViewById(R.id.spinnerplantype)).setSelection(1);
        screen.findViewById(R.id.rechargebtn).performClick();
        assertEquals("Only Prepaid Available", ShadowToast.getTextOfLatestToast());
        // None of these refusals starts another screen or touches the balance.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(500.0, balance(), 0.001);
    }

    @Test
    public void aNumberTheServerRefusesEndsOnTransactionFailWithItsError() throws Exception {
        // Eleven digits pass the screen's own check, so the request reaches the server. The server
        // refuses it, its message arrives as the Error extra, and nothing is deducted.
        fill("98123456789", 1, "100");
        confirm(screen);
        Intent fail = StubBackend.awaitStarted(screen, TransactionFail.class);
        assertEquals("Invalid mobile number: 98123456789", fail.getStringExtra("Error"));
        assertEquals(500.0, balance(), 0.001);
    }

    @Test
    public void aContactNumberWrittenWithSpacesAndDashesFillsTheNumber() {
        // The third contact's number is stored as +91 98980-12345. The field keeps only the ten
        // digits after the prefix.
        screen.findViewById(R.id.Changetxt).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, Contacts.picked(3));
        assertEquals("9898012345", number.getText().toString());
    }

    @Test
    public void aTapWithoutProvidersAValidAmountOrAKnownBalanceIsRefused() throws Exception {
        String saved = ApiEndpoints.PREPAID_PROVIDERS_URL;
        // The URL is static, so it is swapped before the new screen is built and restored in
        // finally.
        ApiEndpoints.PREPAID_PROVIDERS_URL = StubBackend.replying(500, "");
        try {
            // Reusing the setup's intent opens the screen the same way, but its provider list
            // fails and leaves nothing to select.
            SelectProvider unloaded = Robolectric.buildActivity(SelectProvider.class, screen.getIntent()).setup().get();
            StubBackend.awaitReplies();
            ((EditText) unloaded.findViewById(R.id.usermobile)).setText("9812345678");
            ((EditText) unloaded.findViewById(R.id.rechargeamount)).setText("100");
            unloaded.findViewById(R.id.rechargebtn).performClick();
            assertEquals("Provider Not Selected", ShadowToast.getTextOfLatestToast());
        } finally {
            ApiEndpoints.PREPAID_PROVIDERS_URL = saved;
        }

        // A lone dot is not a number, so the amount field gets the error.
        fill("9812345678", 2, ".");
        screen.findViewById(R.id.rechargebtn).performClick();
        assertEquals("Enter Valid Amount", ((EditText) screen.findViewById(R.id.rechargeamount)).getError().toString());

        // The home screen's wallet reply never came.
        String balance = FragmentPageHome.balanceAmount;
        // With no known wallet balance there is nothing to compare against, so the tap ends in the
        // try-later toast.
        FragmentPageHome.balanceAmount = null;
        try {
            fill("9812345678", 2, "100");
            screen.findViewById(R.id.rechargebtn).performClick();
            assertEquals(screen.getString(R.string.try_latter), ShadowToast.getTextOfLatestToast());
        } finally {
            FragmentPageHome.balanceAmount = balance;
        }
        // None of the three refusals got as far as the confirmation dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aRechargeThatFailsSaysToTryAgain() throws Exception {
        String saved = ApiEndpoints.rechargeUrl;
        // Confirmation goes through but the recharge call fails. awaitReplies sits inside try so
        // the failing reply arrives before the URL is restored.
        ApiEndpoints.rechargeUrl = StubBackend.replying(500, "");
        try {
            fill("9812345678", 2, "100");
            confirm(screen);
            StubBackend.awaitReplies();
        } finally {
            ApiEndpoints.rechargeUrl = saved;
        }
        // The failure leaves the user on this screen with the balance untouched.
        assertEquals(screen.getString(R.string.try_latter), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(500.0, balance(), 0.001);
    }

    @Test
    public void aProviderChosenBeforeAPlanSwitchWhoseListFailedIsAskedForAgain() throws Exception {
        Spinner providers = (Spinner) screen.findViewById(R.id.spinneroperator);
        Spinner plans = (Spinner) screen.findViewById(R.id.spinnerplantype);
        // Position 2 is chosen under prepaid. Both provider lists then fail while the plan goes to
        // postpaid and back, so the earlier choice has no list to come back to.
        providers.setSelection(2);
        String prepaid = ApiEndpoints.PREPAID_PROVIDERS_URL;
        String postpaid = ApiEndpoints.POSTPAID_PROVIDERS_URL;
        ApiEndpoints.PREPAID_PROVIDERS_URL = ApiEndpoints.POSTPAID_PROVIDERS_URL = StubBackend.replying(500, "");
        try {
            plans.setSelection(1);
            // Each switch's failed reply is awaited before the next switch, so the two replies are
            // handled in order.
            StubBackend.awaitReplies();
            plans.setSelection(0);
            StubBackend.awaitReplies();
        } finally {
            ApiEndpoints.PREPAID_PROVIDERS_URL = prepaid;
            ApiEndpoints.POSTPAID_PROVIDERS_URL = postpaid;
        }
        number.setText("9812345678");
        ((EditText) screen.findViewById(R.id.rechargeamount)).setText("100");
        screen.findViewById(R.id.rechargebtn).performClick();
        // The refusal appears as text in the spinner's selected view rather than as a toast.
        assertEquals("Provider Not Selected", ((TextView) providers.getSelectedView()).getText().toString());
    }
}
