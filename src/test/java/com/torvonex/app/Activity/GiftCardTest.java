/*
 * Drives the gift card flow end to end against the stub server: log in, open the cards from the
 * home tile, then buy, refuse or fill in a recipient. The setup leaves the buy tab's grid ready,
 * and openCard builds the details screen from the intent a card's click starts. Each later screen
 * is built from the intent captured by StubBackend.awaitStarted, so extras pass along as the app
 * sends them. The server's stored balance shows whether a purchase debited the wallet. Holding the
 * server's lock keeps a reply back until a screen has been destroyed.
 */
package com.torvonex.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftCardTest {
    private StubServer server;
    private GiftCardpage page;
    /**
     * The buy tab's grid. Tests read rows through its adapter's getView, so the grid never has to
     * be laid out.
     */
    private GridView cards;

    /** Logs in, opens the gift cards from the home tile and waits for the buy tab's cards. */
    @Before
    public void openGiftCards() throws Exception {
        // Each test gets a fresh stub server, so balances and users start from their seeded
        // values.
        server = StubBackend.server();
        Dashboard dashboard = LoginActivityTest.logInToDashboard("9876543210").get();
        dashboard.findViewById(R.id.giftcardlinear).performClick();
        // The details of the launch come from the intent the tile started; building the page from
        // it gives it the same extras the app would pass.
        Intent intent = StubBackend.awaitStarted(dashboard, GiftCardpage.class);
        page = Robolectric.buildActivity(GiftCardpage.class, intent).setup().get();
        // The grid's adapter is set only when the server's card list arrives, so wait for it
        // rather than reading it right after setup.
        StubBackend.await(() -> page.findViewById(R.id.giftcardlist) != null
                && ((GridView) page.findViewById(R.id.giftcardlist)).getAdapter() != null);
        cards = (GridView) page.findViewById(R.id.giftcardlist);
    }

    /** The phone's address book with one contact, 1, saved as "+91 98123-45678". */
    public static class SpacedContact extends MobileRechargeTest.Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets this same one-row cursor, whatever its uri, selection or order. It
            // carries the id, the has-number flag and the number column.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"1", "1", "+91 98123-45678"});
            return cursor;
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a card in the buy tab and opens the details screen it starts, steppers at their minimum. */
    private GiftCardDetailsPge openCard(int position) throws Exception {
        // getView inflates a fresh row with its click wiring, so clicking its linearlayout starts
        // the details screen.
        cards.getAdapter().getView(position, null, cards).findViewById(R.id.linearlayout).performClick();
        Intent intent = StubBackend.awaitStarted(page, GiftCardDetailsPge.class);
        GiftCardDetailsPge details = Robolectric.buildActivity(GiftCardDetailsPge.class, intent).setup().get();
        // The steppers' counts are static and outlive the screen: step them down as a user would.
        while (!text(details.getWindow().getDecorView(), R.id.display).equals("1")) {
            details.findViewById(R.id.decrement).performClick();
        }
        while (!text(details.getWindow().getDecorView(), R.id.displayfirst).equals("100")) {
            details.findViewById(R.id.decrementfirst).performClick();
        }
        return details;
    }

    @Test
    public void theBuyTabListsTheCardsFromTheServer() throws Exception {
        // The server seeds three cards, and index 1 is the movie voucher.
        assertEquals(3, cards.getAdapter().getCount());
        View movie = cards.getAdapter().getView(1, null, cards);
        assertEquals("Movie voucher", text(movie, R.id.title));
        // The row label joins "Gift Voucher", a newline and the card's price.
        assertEquals("Gift Voucher \nALC 250", text(movie, R.id.count));
        StubBackend.awaitImage((ImageView) movie.findViewById(R.id.thumbnail));
        // tabLayout is a static field of GiftCardpage, so it is read from the class rather than
        // from the page instance.
        assertEquals("Buy GiftCards", GiftCardpage.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Redeem GiftCards", GiftCardpage.tabLayout.getTabAt(1).getText().toString());
    }

    @Test
    public void aCardIsBoughtWithTheDetailsChosenAndTheWalletDebited() throws Exception {
        GiftCardDetailsPge details = openCard(1);
        View screen = details.getWindow().getDecorView();
        assertEquals("Movie voucher", text(screen, R.id.giftcardname));
        assertEquals("ALC 250", text(screen, R.id.count));
        StubBackend.awaitImage((ImageView) details.findViewById(R.id.thumbnail));
        // One step up on each stepper, then the birthday design, then the gift option, which must
        // show the recipient section.
        details.findViewById(R.id.increment).performClick();
        details.findViewById(R.id.incrementfirst).performClick();
        details.findViewById(R.id.birthday).performClick();
        ((CheckBox) details.findViewById(R.id.checkgift)).setChecked(true);
        assertEquals(View.VISIBLE, details.findViewById(R.id.linearsendgift).getVisibility());

        // Touching the contact icon at the field's right end opens the contacts picker.
        TextView recipient = (TextView) details.findViewById(R.id.editmobile);
        // Only an ACTION_UP is sent, at x one pixel left of the field's right edge and y 1. That
        // is where the contact icon sits.
        recipient.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                recipient.getRight() - 1, 1, 0));
        Intent pick = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // The picker's result is never delivered in this test, so the recipient is typed in.
        recipient.setText("9876500001");

        details.findViewById(R.id.btnproceed).performClick();
        Intent bought = StubBackend.awaitStarted(details, GiftCardCheckout.class);
        // The debit lands before checkout opens: the seeded 500 less the 400 price leaves 100.
        assertEquals(100.0, server.user("9876543210").getDouble("balance"), 0);

        GiftCardCheckout checkout = Robolectric.buildActivity(GiftCardCheckout.class, bought).setup().get();
        View receipt = checkout.getWindow().getDecorView();
        assertEquals("Movie voucher", text(receipt, R.id.giftcardname));
        // The price appears as a double, hence the trailing ".0".
        assertEquals("ALC 400.0", text(receipt, R.id.txtgiftprice));
        assertEquals("Success", text(receipt, R.id.giftcardstatus));
        StubBackend.awaitImage((ImageView) checkout.findViewById(R.id.thumbnail));
        assertTrue(text(receipt, R.id.giftcardtxn).startsWith("Txn ID: TXN"));
        checkout.findViewById(R.id.btnproceed).performClick();
        Intent invoice = StubBackend.awaitStarted(checkout, GoldInvoicePage.class);
        // The invoice receives the same image path the checkout screen was given.
        assertEquals(bought.getStringExtra("Imagepath"), invoice.getStringExtra("Imagepath"));
    }

    @Test
    public void anUnaffordableCardOrABadRecipientIsRefused() throws Exception {
        GiftCardDetailsPge details = openCard(0);
        // Five steps up on the amount push it past the 500 balance, so proceeding only shows a
        // toast.
        for (int i = 0; i < 5; i++) {
            details.findViewById(R.id.incrementfirst).performClick();
        }
        details.findViewById(R.id.btnproceed).performClick();
        StubBackend.await(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));

        // One step back, then a five-digit recipient, so the next refusal comes from the recipient
        // check.
        details.findViewById(R.id.decrementfirst).performClick();
        ((CheckBox) details.findViewById(R.id.checkgift)).setChecked(true);
        ((TextView) details.findViewById(R.id.editmobile)).setText("12345");
        details.findViewById(R.id.btnproceed).performClick();
        StubBackend.await(() -> "Enter the recipient's 10-digit mobile number".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal started a screen, and the balance is still the seeded 500.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals(500.0, server.user("9876543210").getDouble("balance"), 0);
    }

    @Test
    public void aContactSavedWithSpacesAndDashesFillsItsTenDigits() throws Exception {
        // The provider is registered under the contacts authority before the screen opens, so the
        // screen's lookup reaches SpacedContact.
        Robolectric.buildContentProvider(SpacedContact.class).create(ContactsContract.AUTHORITY);
        GiftCardDetailsPge details = openCard(0);
        ((CheckBox) details.findViewById(R.id.checkgift)).setChecked(true);
        TextView recipient = (TextView) details.findViewById(R.id.editmobile);
        recipient.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                recipient.getRight() - 1, 1, 0));
        // The picker's result is the content uri of contact 1. The screen reads the number back
        // through the provider.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        // "+91 98123-45678" holds twelve digits, 919812345678. The field keeps the last ten, and
        // the plus sign, spaces and dash are gone.
        assertEquals("9812345678", recipient.getText().toString());
    }

    @Test
    public void leavingTheCardsBeforeTheyArriveDropsTheReply() throws Exception {
        synchronized (server) { // the server answers under this lock: only once the screen is gone
            ActivityController<GiftCardpage> again = Robolectric.buildActivity(GiftCardpage.class).setup();
            // The page is destroyed while the server still holds the card list request.
            again.pause().stop().destroy();
        }
        StubBackend.awaitReplies(); // the reply runs on the main looper without reaching the gone tab
    }
}
