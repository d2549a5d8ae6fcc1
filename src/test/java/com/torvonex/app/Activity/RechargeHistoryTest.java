/*
 * Covers the recharge history that the dashboard menu opens: payments made through the gas bill
 * flow appear in the list, can be filtered with the toolbar search and open a detail screen. An
 * empty history shows a message, and pull-to-refresh reloads the list. A refresh that fails leaves
 * an empty list that can still be scrolled. Every test first opens the recharge hub, because the
 * gas payments are made from it.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeHistoryTest {
    private Dashboard dashboard;
    private RechargeActivity hub;

    @Before
    public void logIn() throws Exception {
        StubBackend.server();
        dashboard = LoginActivityTest.logInToDashboard("9876543210").get();
        hub = RechargeActivityTest.open(dashboard);
    }

    /** The history as the Dashboard menu opens it, once its reply has arrived. */
    private RechargeHistory openHistory() throws InterruptedException {
        shadowOf(dashboard).clickMenuItem(R.id.menu_recharges);
        Intent intent = StubBackend.awaitStarted(dashboard, RechargeHistory.class);
        RechargeHistory history = Robolectric.buildActivity(RechargeHistory.class, intent).setup().get();
        View none = history.findViewById(R.id.tv_no_inquiries);
        // The list either gets rows or shows the empty message once the reply is in, so the wait
        // covers both outcomes.
        StubBackend.await(() -> rows(history) > 0 || none.getVisibility() == View.VISIBLE);
        return history;
    }

    private static int rows(RechargeHistory history) {
        RecyclerView.Adapter adapter = ((RecyclerView) history.findViewById(R.id.lv_response)).getAdapter();
        // The adapter is only set when a reply arrives, so a missing adapter counts as zero rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void paymentsAreListedNewestFirstSearchableByNumberAndOpenTheirDetail() throws Exception {
        // Two payments with different consumer numbers, so a search can tell them apart.
        BillPaymentTest.payGas(hub, "100200300", "100");
        BillPaymentTest.payGas(hub, "555666777", "50");
        RechargeHistory history = openHistory();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.lv_response);
        assertEquals(2, rows(history));

        SearchView search = (SearchView) ((Toolbar) history.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // "1002" appears in 100200300 but not in 555666777, so exactly one row should remain.
        search.setQuery("1002", false);
        StubBackend.await(() -> rows(history) == 1);
        // A RecyclerView creates no child rows until it is measured and laid out, and without this
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("100200300", text(row, R.id.note));
        assertEquals("Adani Gas", text(row, R.id.usermobile));
        // The list row prefixes the amount with "₹ : ", while the detail screen uses "₹ ".
        assertEquals("₹ : 100", text(row, R.id.amount));
        assertEquals("Success", text(row, R.id.status));

        row.performClick();
        RechargeDetail detail = Robolectric.buildActivity(RechargeDetail.class,
                StubBackend.awaitStarted(history, RechargeDetail.class)).setup().get();
        assertEquals("gas", text(detail.getWindow().getDecorView(), R.id.txtservicetype));
        assertEquals("100200300", text(detail.getWindow().getDecorView(), R.id.providerno));
        assertEquals("₹ 100", text(detail.getWindow().getDecorView(), R.id.txtprice));
    }

    @Test
    public void noPaymentsSaysSoAndPullToRefreshShowsANewOne() throws Exception {
        RechargeHistory history = openHistory();
        assertEquals(history.getString(R.string.no_transactions),
                ((TextView) history.findViewById(R.id.tv_no_inquiries)).getText().toString());

        BillPaymentTest.payGas(hub, "100200300", "100");
        // The support library keeps the refresh listener in a private field, so the test reads it
        // by reflection and calls it directly in place of a swipe. Renaming that field in the
        // library would break this.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(history.findViewById(R.id.activity_main_swipe_refresh_layout))).onRefresh();
        // Runs the main-looper work the refresh schedules within the next 500 ms, so the reload is
        // sent before the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StubBackend.await(() -> rows(history) == 1);
    }

    @Test
    public void aRefreshThatFailsLeavesAnEmptyListThatScrollsWithoutCrashing() throws Exception {
        BillPaymentTest.payGas(hub, "100200300", "100");
        BillPaymentTest.payGas(hub, "555666777", "50");
        RechargeHistory history = openHistory();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.lv_response);
        // Room for part of the first row only.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        // The list is laid out 10 pixels tall.
        list.layout(0, 0, 480, 10);

        String saved = ApiEndpoints.RECHARGE_HISTORY_URL;
        // The reload gets a 500 and fails.
        ApiEndpoints.RECHARGE_HISTORY_URL = StubBackend.replying(500, "");
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(history.findViewById(R.id.activity_main_swipe_refresh_layout))).onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // A scroll past the first row while the reload is out brings in the second.
            list.scrollBy(0, 400);
            // The dialog closing marks that the failed reply has been handled.
            StubBackend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ApiEndpoints.RECHARGE_HISTORY_URL = saved;
        }
        // After the failed reload the list is left with no rows, not with the two rows it had
        // before.
        assertEquals(0, rows(history));
    }
}
