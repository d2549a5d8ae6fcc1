/*
 * Checks the transaction history screen against the stub server. A sender's transfer and a later
 * gold purchase are listed newest first with signed amounts. The receiver sees the same transfer
 * as incoming and can open its details. An empty history and an unknown transaction id each show
 * their own message. Helpers build the data through the real screens: one sends 50 through the
 * send flow, using the OTP read back from the server; one submits a checkout quote; one opens the
 * history from the dashboard menu and lays out its list so rows exist. The server is reset before
 * each test, so the history starts empty.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.app.R;
import com.torvonex.app.StubBackend;
import com.torvonex.app.drawable.TextDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Resets the server to its seed state. The reference is kept so the test can later read
        // the OTP the server issued.
        server = StubBackend.server();
    }
    /** Submits a gold quote on the checkout screen, with the extras GoldActivity puts. */
    static Checkout checkout(String grams, String alc, String rate) {
        // The values are strings, and the list later shows the alc value as the purchase amount:
        // checkout("0.1", "250.0", "2500") yields a row reading "ALC -250.0".
        Intent quote = new Intent().putExtra("finalweight", grams).putExtra("alc", alc).putExtra("liverate", rate);
        Checkout checkout = Robolectric.buildActivity(Checkout.class, quote).setup().get();
        // Submitting sends the purchase. Callers wait for the invoice screen to know the reply has
        // arrived.
        checkout.findViewById(R.id.sub).performClick();
        return checkout;
    }

    /** Asha sends Ravi 50 ALC for "Lunch" through the send-ALC screens (see SendAlcTest), OTP and all. */
    private Dashboard ashaPaysRaviForLunch() throws Exception {
        // The controller's get() gives the live dashboard. It is returned at the end so its menu
        // can open the history.
        Dashboard dashboard = LoginActivityTest.logInToDashboard(SendAlcTest.ASHA).get();
        Intent opened = SendAlcTest.openTile(dashboard, R.id.sendmoney, SendALC.class);
        SendALC send = Robolectric.buildActivity(SendALC.class, opened).setup().get();
        ((EditText) send.findViewById(R.id.mobilenumber)).setText(SendAlcTest.RAVI);
        ((EditText) send.findViewById(R.id.amount)).setText("50");
        ((EditText) send.findViewById(R.id.message)).setText("Lunch");
        send.findViewById(R.id.sendmoney).performClick();
        // Sending raises a confirmation dialog, and answering yes is what leads on to the OTP
        // screen.
        SendAlcTest.clickDialogYes();
        Intent next = StubBackend.awaitStarted(send, ConfirmTransactionActivity.class);
        ConfirmTransactionActivity confirm = Robolectric.buildActivity(ConfirmTransactionActivity.class, next).setup().get();
        // The OTP is read from the stub server for the sender's number, so confirmation passes
        // with no real message sent.
        SendAlcTest.confirm(confirm, server.lastOtp(SendAlcTest.ASHA));
        // Waiting for the return to the dashboard means the transfer's reply has been handled
        // before any history is read.
        StubBackend.awaitStarted(confirm, Dashboard.class);
        return dashboard;
    }

    /** Opens the history from the Dashboard menu and waits for its list. */
    private static TransactionHistoryActivity openHistory(Dashboard dashboard) throws Exception {
        shadowOf(dashboard).clickMenuItem(R.id.menu_transactions);
        Intent intent = StubBackend.awaitStarted(dashboard, TransactionHistoryActivity.class);
        TransactionHistoryActivity history = Robolectric.buildActivity(TransactionHistoryActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.lv_response);
        // Polls the main looper until the list has an adapter; until then there are no rows to
        // find.
        StubBackend.await(() -> list.getAdapter() != null);
        // A RecyclerView creates and binds view holders only during layout. Measuring and laying
        // it out at 1080 by 1920 binds the rows that fit, so findViewHolderForAdapterPosition can
        // return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return history;
    }

    private static View row(TransactionHistoryActivity history, int position) {
        RecyclerView list = (RecyclerView) history.findViewById(R.id.lv_response);
        // Only positions laid out within the 1920-pixel height have a holder; any other position
        // returns null here and throws on itemView.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void aTransferAndAPurchaseAreListedNewestFirst() throws Exception {
        Dashboard dashboard = ashaPaysRaviForLunch();
        // The purchase is made after the transfer, so a newest-first list must show it at position
        // 0.
        StubBackend.awaitStarted(checkout("0.1", "250.0", "2500"), InvoiceGold.class);

        TransactionHistoryActivity history = openHistory(dashboard);
        // Exactly two rows: the seed state holds no earlier entries for the sender.
        assertEquals(2, ((RecyclerView) history.findViewById(R.id.lv_response)).getAdapter().getItemCount());
        assertEquals("Gold", text(row(history, 0), R.id.username));
        assertEquals("ALC -250.0", text(row(history, 0), R.id.amount));
        View transfer = row(history, 1);
        assertEquals("Ravi Kumar", text(transfer, R.id.username));
        assertEquals("ALC -50.0", text(transfer, R.id.amount));
        assertEquals("Transfer To: Ravi Kumar", text(transfer, R.id.usermobile));
        assertEquals("Note : Lunch", text(transfer, R.id.note));
        // The id is generated by the server, so only its prefix is checked.
        assertTrue(text(transfer, R.id.transactionid).startsWith("Txn ID: TXN"));
        // No photo: a letter avatar.
        assertTrue(((ImageView) transfer.findViewById(R.id.profilepic)).getDrawable() instanceof TextDrawable);
    }

    @Test
    public void theReceiversRowOpensTheTransfersDetails() throws Exception {
        // The transfer is made as the sender, then the receiver logs in on a new dashboard. Their
        // history shows the same transfer as incoming, with a plus sign and no "Transfer To" line.
        ashaPaysRaviForLunch();
        TransactionHistoryActivity history = openHistory(LoginActivityTest.logInToDashboard(SendAlcTest.RAVI).get());
        View received = row(history, 0);
        assertEquals("ALC +50.0", text(received, R.id.amount));
        assertEquals(View.GONE, received.findViewById(R.id.usermobile).getVisibility());
        // Strips the "Txn ID: " label to get the bare id. It must equal both the extra passed to
        // the details screen and the id that screen shows.
        String id = text(received, R.id.transactionid).substring("Txn ID: ".length());
        received.performClick();
        Intent intent = StubBackend.awaitStarted(history, TransactionDetails.class);
        assertEquals(id, intent.getStringExtra("Transactionid"));

        View screen = Robolectric.buildActivity(TransactionDetails.class, intent).setup().get().getWindow().getDecorView();
        // The fields fill only when the details reply is handled, so the test waits until the id
        // field is not empty.
        StubBackend.await(() -> !text(screen, R.id.transactionidvalue).isEmpty());
        assertEquals(id, text(screen, R.id.transactionidvalue));
        assertEquals("Asha Patel", text(screen, R.id.sendernametext));
        assertEquals(" + 50.0", text(screen, R.id.alctransferamount));
        assertEquals("4000100020000001", text(screen, R.id.sendername));
        assertEquals("4000100020000002", text(screen, R.id.receivername));
        assertEquals("Complete", text(screen, R.id.statustext));
        assertEquals("Lunch", text(screen, R.id.notevalue));
        // The time is set when the transfer is made, so only its yyyy-MM-dd HH:mm:ss shape is
        // checked.
        assertTrue(text(screen, R.id.datetimetext).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void anEmptyHistorySaysSoAndAnUnknownTransactionIsRefused() throws Exception {
        Dashboard dashboard = LoginActivityTest.logInToDashboard(SendAlcTest.ASHA).get();
        shadowOf(dashboard).clickMenuItem(R.id.menu_transactions);
        Intent intent = StubBackend.awaitStarted(dashboard, TransactionHistoryActivity.class);
        TransactionHistoryActivity history = Robolectric.buildActivity(TransactionHistoryActivity.class, intent).setup().get();
        TextView empty = (TextView) history.findViewById(R.id.tv_no_inquiries);
        // With a reset server and no transfers, the screen shows its empty-state text instead of
        // rows.
        StubBackend.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(history.getString(R.string.no_transactions), empty.getText().toString());

        // No transfer has been made, so the server holds no TXN999 and the details screen answers
        // with a toast.
        Robolectric.buildActivity(TransactionDetails.class, new Intent().putExtra("Transactionid", "TXN999")).setup();
        StubBackend.await(() -> ShadowToast.getLatestToast() != null);
        // The expected text comes from history's resources; any activity's resources give the same
        // string.
        assertEquals(history.getString(R.string.user_not_available), ShadowToast.getTextOfLatestToast());
    }
}
