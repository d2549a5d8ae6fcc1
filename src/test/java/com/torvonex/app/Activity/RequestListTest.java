/*
 * Robolectric tests for the request list screen, whose pager holds a tab of sent requests and a
 * tab of received requests, using the accounts ASHA and RAVI that the stub server starts with. The
 * helpers open the screen from Dashboard's menu, find a tab's fragment page, and wait until its
 * list shows a given number of rows before reading row text or clicking a row's button. Several
 * tests hold the server's monitor so its replies wait, which lets them see a list emptied while
 * its reload is pending. Tests that swap a static endpoint URL restore it in finally.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.Fragments.FragmentReceiveRequestList;
import com.torvonex.app.Fragments.FragmentRequestList;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import backend.StubServer;

import static com.torvonex.app.Activity.SendAlcTest.ASHA;
import static com.torvonex.app.Activity.SendAlcTest.RAVI;
import static com.torvonex.app.Activity.SendAlcTest.balance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestListTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubBackend.server();
    }

    /** Opens Requests from Dashboard's menu. */
    private static RequestListActivity openRequests(Dashboard dashboard) throws InterruptedException {
        // Robolectric does not launch started activities, so the intent the menu click produced is
        // awaited and then built into a running screen.
        shadowOf(dashboard).clickMenuItem(R.id.menu_requests);
        Intent intent = StubBackend.awaitStarted(dashboard, RequestListActivity.class);
        return Robolectric.buildActivity(RequestListActivity.class, intent).setup().get();
    }

    /** The page of one tab (the pager holds both) once it is there. */
    private static View page(RequestListActivity requests, Class<? extends Fragment> tab) throws InterruptedException {
        // The pager can add a tab's fragment after setup returns, so the fragment's presence is
        // awaited before its view is read.
        StubBackend.await(() -> requests.getSupportFragmentManager().getFragments().stream().anyMatch(tab::isInstance));
        return requests.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get().getView();
    }

    /** The list of one tab once it shows the given number of rows. */
    private static RecyclerView list(RequestListActivity requests, Class<? extends Fragment> tab, int rows) throws InterruptedException {
        RecyclerView list = (RecyclerView) page(requests, tab).findViewById(R.id.lv_response);
        // Both counts are awaited because the adapter can report the rows before layout has made
        // their child views, and row() reads those children by position.
        StubBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.getChildCount() == rows);
        return list;
    }

    private static String row(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // Joins name, mobile and amount with spaces, e.g. "Ravi Kumar 9876500001 25".
        return ((TextView) row.findViewById(R.id.username)).getText() + " " + ((TextView) row.findViewById(R.id.usermobile)).getText()
                + " " + ((TextView) row.findViewById(R.id.amount)).getText();
    }

    /** Clicks a row's button and says yes to the confirmation. */
    private static void clickAndConfirm(RecyclerView list, int position, int button) {
        list.getChildAt(position).findViewById(button).performClick();
        SendAlcTest.clickDialogYes();
    }

    /**
     * Pulls to refresh and lets the refresh's delay pass. Robolectric draws no frames, so the spinner
     * animation that ends a pull never ends: the test calls the list's refresh listener as that end would.
     */
    private static void pullToRefresh(RecyclerView list) throws Exception {
        // The list's parent must be the SwipeRefreshLayout, and its private listener is read
        // reflectively. A missing field or a different parent throws instead of refreshing.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void askingForAlcShowsInMySentListAndTheOtherUsersReceivedList() throws Exception {
        Dashboard dashboard = LoginActivityTest.logInToDashboard(ASHA).get();
        RequestListActivity requests = openRequests(dashboard);
        // ASHA starts with one request on her sent tab.
        RecyclerView sent = list(requests, FragmentRequestList.class, 1);

        ReceiveALC ask = Robolectric.buildActivity(ReceiveALC.class,
                SendAlcTest.openTile(dashboard, R.id.receivemoney, ReceiveALC.class)).setup().get();
        // Each row is a mobile and an amount that the screen refuses without a server call. An
        // empty amount gives enter_valid_amount, while ASHA's own number or the five-digit "98765"
        // gives enter_valid_phone.
        String[][] refused = {{RAVI, ""}, {ASHA, "30"}, {"98765", "30"}};
        for (String[] form : refused) {
            ((EditText) ask.findViewById(R.id.mobilenumber)).setText(form[0]);
            ((EditText) ask.findViewById(R.id.amount)).setText(form[1]);
            ask.findViewById(R.id.receivemoney).performClick();
            assertEquals(ask.getString(form[1].isEmpty() ? R.string.enter_valid_amount : R.string.enter_valid_phone),
                    ShadowToast.getTextOfLatestToast());
        }
        ((EditText) ask.findViewById(R.id.mobilenumber)).setText("9000000000");
        ask.findViewById(R.id.receivemoney).performClick();
        SendAlcTest.awaitToast("Please enter a registered mobile number and an amount");
        ((EditText) ask.findViewById(R.id.mobilenumber)).setText(RAVI);
        ((EditText) ask.findViewById(R.id.message)).setText("Movie");
        ask.findViewById(R.id.receivemoney).performClick();
        SendAlcTest.awaitToast(ask.getString(R.string.request_sent));
        assertTrue(ask.isFinishing());

        // The sent list is refreshed explicitly, and the new request appears as a second row after
        // the existing one.
        pullToRefresh(sent);
        sent = list(requests, FragmentRequestList.class, 2);
        assertEquals("Ravi Kumar " + RAVI + " 30", row(sent, 1));

        // Logging in as RAVI shows his one existing received request plus ASHA's new one at
        // position 1.
        RecyclerView received = list(openRequests(LoginActivityTest.logInToDashboard(RAVI).get()), FragmentReceiveRequestList.class, 2);
        assertEquals("Asha Patel " + ASHA + " 30", row(received, 1));
    }

    @Test
    public void aNewAccountIsToldItHasNoRequestsOnEitherTab() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Same wait as RegisterActivityTest's @Before, because signUpAndLogIn picks country
        // position 1 and needs the country list loaded.
        StubBackend.await(() -> ((Spinner) register.findViewById(R.id.country_spinner)).getCount() == 3);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class,
                RegisterActivityTest.signUpAndLogIn(register, "9123456782")).setup().get();
        RequestListActivity requests = openRequests(dashboard);
        for (Class<? extends Fragment> tab : Arrays.asList(FragmentRequestList.class, FragmentReceiveRequestList.class)) {
            TextView empty = (TextView) page(requests, tab).findViewById(R.id.tv_no_inquiries);
            // The empty-state text only appears after each tab's list reply, so its visibility is
            // awaited before its text is checked.
            StubBackend.await(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals("No requests", empty.getText().toString());
        }
    }

    @Test
    public void acceptingAReceivedRequestPaysItWithTheTransferOtp() throws Exception {
        Dashboard dashboard = LoginActivityTest.logInToDashboard(ASHA).get();
        RequestListActivity requests = openRequests(dashboard);
        RecyclerView received = list(requests, FragmentReceiveRequestList.class, 1);
        assertEquals("Ravi Kumar " + RAVI + " 25", row(received, 0));
        // Accepting a request opens the transfer confirmation with the request's amount, requester
        // and note as extras.
        clickAndConfirm(received, 0, R.id.accept);

        Intent next = StubBackend.awaitStarted(requests, ConfirmTransactionActivity.class);
        assertEquals("25 " + RAVI + " Dinner share", next.getStringExtra("Amount") + " " + next.getStringExtra("user")
                + " " + next.getStringExtra("message"));
        ConfirmTransactionActivity confirm = Robolectric.buildActivity(ConfirmTransactionActivity.class, next).setup().get();
        // The OTP goes to the payer, ASHA, so that is the code read back from the server.
        SendAlcTest.confirm(confirm, server.lastOtp(ASHA));
        StubBackend.awaitStarted(confirm, Dashboard.class);
        // 500 - 25 = 475 for ASHA and 100 + 25 = 125 for RAVI, the starting balances SendAlcTest's
        // transfer of 50 also implies.
        assertEquals(475, balance(ASHA), 0);
        assertEquals(125, balance(RAVI), 0);
        // A freshly opened screen shows zero received rows, so the paid request is gone.
        list(openRequests(dashboard), FragmentReceiveRequestList.class, 0);
    }

    @Test
    public void aReceivedRequestIsRejectedAndASentOneDeleted() throws Exception {
        RequestListActivity requests = openRequests(LoginActivityTest.logInToDashboard(ASHA).get());
        clickAndConfirm(list(requests, FragmentReceiveRequestList.class, 1), 0, R.id.reject);
        list(requests, FragmentReceiveRequestList.class, 0);
        RecyclerView sent = list(requests, FragmentRequestList.class, 1);
        // On the sent tab the same reject button is labelled Delete.
        assertEquals("Delete", ((TextView) sent.getChildAt(0).findViewById(R.id.reject)).getText().toString());
        clickAndConfirm(sent, 0, R.id.reject);
        list(requests, FragmentRequestList.class, 0);
        // Neither rejecting nor deleting a request moves money, so ASHA keeps 500.
        assertEquals(500, balance(ASHA), 0);
    }

    @Test
    public void rowsARefreshClearsLeaveBothTabsWhileTheListReloads() throws Exception {
        RequestListActivity requests = openRequests(LoginActivityTest.logInToDashboard(ASHA).get());
        RecyclerView sent = list(requests, FragmentRequestList.class, 1);
        RecyclerView received = list(requests, FragmentReceiveRequestList.class, 1);
        // While the server cannot answer, both refreshed tabs must show zero rows. Once the lock
        // is released, each reload brings its single row back.
        synchronized (server) { // the reloads wait for the server, which answers under this lock
            pullToRefresh(sent);
            pullToRefresh(received);
            list(requests, FragmentRequestList.class, 0);
            list(requests, FragmentReceiveRequestList.class, 0);
        }
        list(requests, FragmentRequestList.class, 1);
        list(requests, FragmentReceiveRequestList.class, 1);
    }

    @Test
    public void rowsARejectOrDeleteClearsLeaveTheTabWhileTheListReloads() throws Exception {
        RequestListActivity requests = openRequests(LoginActivityTest.logInToDashboard(ASHA).get());
        RecyclerView sent = list(requests, FragmentRequestList.class, 1);
        RecyclerView received = list(requests, FragmentReceiveRequestList.class, 1);
        String saved = ApiEndpoints.REQUEST_STATUS_URL;
        // The reject and the delete are answered elsewhere; the reloads after them wait for the server.
        ApiEndpoints.REQUEST_STATUS_URL = StubBackend.replying(200, "{\"data\":{\"status\":true}}");
        try {
            synchronized (server) { // the server answers under this lock
                clickAndConfirm(received, 0, R.id.reject);
                list(requests, FragmentReceiveRequestList.class, 0);
                clickAndConfirm(sent, 0, R.id.reject);
                list(requests, FragmentRequestList.class, 0);
            }
        } finally {
            ApiEndpoints.REQUEST_STATUS_URL = saved;
        }
    }

    /** The list call a tab made when its view was built. */
    private static Request<?> listCall(RequestListActivity requests, Class<? extends Fragment> tab, String field) throws Exception {
        // Each tab keeps its list request in its own field, named "stringRequest" in
        // FragmentRequestList and "request" in FragmentReceiveRequestList, and the caller passes
        // that name.
        Field call = tab.getDeclaredField(field);
        call.setAccessible(true);
        return (Request<?>) call.get(requests.getSupportFragmentManager().getFragments().stream()
                .filter(tab::isInstance).findFirst().get());
    }

    @Test
    public void leavingRequestsBeforeTheListsArriveDropsTheirReplies() throws Exception {
        Dashboard dashboard = LoginActivityTest.logInToDashboard(ASHA).get();
        shadowOf(dashboard).clickMenuItem(R.id.menu_requests);
        Intent intent = StubBackend.awaitStarted(dashboard, RequestListActivity.class);
        Request<?> sent;
        Request<?> received;
        synchronized (server) { // the server answers under this lock: only once the screen is gone
            // The screen is built, its two list requests captured, and the screen destroyed, all
            // while the lock keeps the server silent, so both replies can only arrive after the
            // tabs are gone.
            ActivityController<RequestListActivity> controller = Robolectric.buildActivity(RequestListActivity.class, intent).setup();
            sent = listCall(controller.get(), FragmentRequestList.class, "stringRequest");
            received = listCall(controller.get(), FragmentReceiveRequestList.class, "request");
            controller.pause().stop().destroy();
        }
        // No assertion follows: the test passes when both replies are delivered and handled on the
        // main looper without anything being thrown.
        StubBackend.await(() -> sent.hasHadResponseDelivered() && received.hasHadResponseDelivered());
        StubBackend.awaitReplies(); // the replies run on the main looper without reaching the gone tabs
    }
}
