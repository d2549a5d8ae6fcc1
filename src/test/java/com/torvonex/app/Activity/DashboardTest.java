/*
 * Robolectric tests that log in against a stub backend, then drive the main screen: they check
 * home values taken from the server, tile and menu navigation, KYC gating, language switching, a
 * rejected session, a screen torn down mid-request, and the offline page. Most tests reach the
 * screen through LoginActivityTest.logInToDashboard, whose controller is already set up.
 * Navigation is checked by reading the next started intent from the activity's shadow, without
 * launching the target.
 */
package com.torvonex.app.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.torvonex.app.Fragments.FragmentNoInternet;
import com.torvonex.app.Fragments.FragmentPageHome;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;
import com.torvonex.app.newpinlock.pin_lock1;
import com.torvonex.app.pinlock.ConfirmPinActivitySample;
import com.torvonex.app.pinlock.SetPinActivitySample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private StubServer server;

    /**
     * Each test gets a server back at its seed state, so edits such as the KYC flag in one test
     * never carry into the next.
     */
    @Before
    public void startServer() throws Exception {
        server = StubBackend.server();
    }
    /**
     * getNextStartedActivity pops the oldest started intent, so repeated calls check each click in
     * order; a click that starts nothing yields null and fails here with a null pointer rather
     * than an assertion message.
     */
    private static void assertOpens(Dashboard dashboard, int view, Class<?> screen) {
        dashboard.findViewById(view).performClick();
        assertEquals(screen.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheBalanceReferralCodeAndKycStateFromTheServer() throws Exception {
        // The expected values are the seed data for this number.
        Dashboard dashboard = LoginActivityTest.logInToDashboard("9876543210").get();
        assertEquals("500.0", ((TextView) dashboard.findViewById(R.id.walletbalance)).getText().toString());
        assertEquals("Referral code: ASHA10",
                ((TextView) dashboard.findViewById(R.id.refferaalcode)).getText().toString());
        // The static fields on FragmentPageHome are checked as well as the views, so the server
        // reply has to reach both.
        assertEquals("500.0", FragmentPageHome.balanceAmount);
        assertEquals("1", FragmentPageHome.kycVerified);
        assertEquals("2026-01-10 10:00:00", FragmentPageHome.emailVerifiedAt);
        assertEquals("Asha Patel", dashboard.getSupportActionBar().getSubtitle());
    }

    @Test
    public void everyHomeTileOpensItsScreen() throws Exception {
        Dashboard dashboard = LoginActivityTest.logInToDashboard("9876543210").get();
        // The dashboard stays put between checks, because a click only records the intent; each
        // tile is therefore clicked on the same screen.
        assertOpens(dashboard, R.id.sendmoney, SendALC.class);
        assertOpens(dashboard, R.id.receivemoney, ReceiveALC.class);
        assertOpens(dashboard, R.id.linearqr, QuickPayActivity.class);
        assertOpens(dashboard, R.id.linearrecharge, RechargeActivity.class);
        assertOpens(dashboard, R.id.linearcards, VirtualCardsActivity.class);
        assertOpens(dashboard, R.id.linearnearby, NearbyActivity.class);
        assertOpens(dashboard, R.id.linearoffer, OffersActivity.class);
        assertOpens(dashboard, R.id.marketlinear, MarketPalace.class);
        assertOpens(dashboard, R.id.giftcardlinear, GiftCardpage.class);
        assertOpens(dashboard, R.id.travellinglinear, GoldActivity.class);
        assertOpens(dashboard, R.id.oyolinear, OyoRoom.class);
        assertOpens(dashboard, R.id.flightlinear, FlightDetails.class);
    }

    @Test
    public void kycGatedTilesRefuseUntilKycIsDone() throws Exception {
        // Clearing kyc_verified on the seed user before login makes the home state come back
        // unverified; the seed is restored before the next test.
        server.user("9876500001").put("kyc_verified", "0");
        Dashboard dashboard = LoginActivityTest.logInToDashboard("9876500001").get();
        for (int tile : new int[]{R.id.sendmoney, R.id.receivemoney, R.id.linearqr, R.id.linearrecharge}) {
            // Resetting before each click makes sure the asserted toast came from this tile and
            // not from the previous one.
            ShadowToast.reset();
            dashboard.findViewById(tile).performClick();
            assertEquals(dashboard.getString(R.string.kyc_not_verified), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(dashboard).getNextStartedActivity());
        }
        // Marketplace is not gated, so an unverified user is blocked only from the money tiles.
        assertOpens(dashboard, R.id.marketlinear, MarketPalace.class);

        // The redeem page has its own recharge tile with a different refusal string,
        // key_notverified; it is built from the intent the menu click recorded.
        shadowOf(dashboard).clickMenuItem(R.id.menu_redeem);
        RedeemAmeroPage redeem = Robolectric.buildActivity(RedeemAmeroPage.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        redeem.findViewById(R.id.linearrecharge).performClick();
        assertEquals(redeem.getString(R.string.key_notverified), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(redeem).getNextStartedActivity());
    }

    @Test
    public void menuOpensTheScreensOfALoggedInUser() throws Exception {
        Dashboard dashboard = LoginActivityTest.logInToDashboard("9876543210").get();
        // Pairs of menu item id and expected screen class.
        Object[][] menu = {{R.id.menu_profile, UserProfileActivity.class}, {R.id.menu_transactions, TransactionHistoryActivity.class},
                {R.id.menu_recharges, RechargeHistory.class}, {R.id.menu_requests, RequestListActivity.class},
                {R.id.menu_kyc_upload, NewKycDocuments.class}, {R.id.menu_kyc_documents, RetrieveActivity.class},
                {R.id.menu_bank, BankDetailsActivity.class}, {R.id.menu_redeem, RedeemAmeroPage.class}, {R.id.menu_videos, VideoList.class},
                {R.id.menu_doctor, DoctorDetails.class}, {R.id.menu_history2, TransactionHistory2.class},
                {R.id.menu_keypad_pin, SetPinActivitySample.class}, {R.id.menu_keypad_confirm, ConfirmPinActivitySample.class},
                {R.id.menu_pin, pin_lock1.class}, {R.id.menu_settings, SettingActivity.class},
                {R.id.menu_feedback, Feedback.class}, {R.id.menu_about, FragmentAccountActivity.class}};
        for (Object[] item : menu) {
            // clickMenuItem must return true, meaning the item was handled, before its intent is
            // read.
            assertTrue(shadowOf(dashboard).clickMenuItem((Integer) item[0]));
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void redeemPageTilesOpenTheirScreens() throws Exception {
        Dashboard dashboard = LoginActivityTest.logInToDashboard("9876543210").get();
        shadowOf(dashboard).clickMenuItem(R.id.menu_redeem);
        RedeemAmeroPage redeem = Robolectric.buildActivity(RedeemAmeroPage.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // Here travellinglinear opens TravellingPage, while on the home screen the same id opens
        // GoldActivity, so each layout binds its ids independently.
        Object[][] tiles = {{R.id.linearrecharge, RechargeActivity.class}, {R.id.marketlinear, MarketPalace.class},
                {R.id.travellinglinear, TravellingPage.class}, {R.id.giftcardlinear, GiftCardpage.class},
                {R.id.oyolinear, OyoRoom.class}};
        for (Object[] tile : tiles) {
            redeem.findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(redeem).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void chosenLanguageIsKeptAndApplied() throws Exception {
        ActivityController<Dashboard> controller = LoginActivityTest.logInToDashboard("9876543210");
        try {
            // controller.get() is read again after every idle rather than kept in a local, so each
            // check sees the rebuilt screen.
            shadowOf(controller.get()).clickMenuItem(R.id.menu_language_hi);
            shadowOf(Looper.getMainLooper()).idle(); // the screen is built again
            assertEquals("बैलेंस (ALC)", ((TextView) controller.get().findViewById(R.id.balance)).getText().toString());
            shadowOf(controller.get()).clickMenuItem(R.id.menu_language_gu);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("બેલેન્સ (ALC)", ((TextView) controller.get().findViewById(R.id.balance)).getText().toString());
            // The choice is stored in the static preferences under languageToLoad and in the
            // static languageCode, and both the activity's and the application's configuration
            // locale switch to it.
            assertEquals("gu", Dashboard.preferences.getString("languageToLoad", null));
            assertEquals("gu", Dashboard.languageCode);
            assertEquals("gu", controller.get().getResources().getConfiguration().locale.getLanguage());
            assertEquals("gu", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        } finally {
            Dashboard.languageCode = "en"; // the static outlives the test; later screens read it
        }
    }

    @Test
    public void rejectedTokenEndsTheSessionAndReturnsToLogin() throws Exception {
        LoginActivity login = LoginActivityTest.open();
        LoginActivityTest.logIn(login, "9876543210", "demo123");
        // A real login supplies the Dashboard intent with a stored token, but the screen is not
        // built until the server has been reset.
        Intent next = StubBackend.awaitStarted(login, Dashboard.class);
        StubBackend.server(); // back to the seed: the stored token is no longer a session
        // Building the screen sends the stored token; the server no longer knows it, so the screen
        // must toast, finish, start login and drop the token from the client preferences.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        StubBackend.awaitStarted(dashboard, LoginActivity.class);
        assertEquals("Session time out", ShadowToast.getTextOfLatestToast());
        assertTrue(dashboard.isFinishing());
        assertFalse(dashboard.getSharedPreferences(dashboard.getString(R.string.preference_client), Context.MODE_PRIVATE)
                .contains(dashboard.getString(R.string.token)));
    }

    @Test
    public void leavingHomeBeforeItsDetailsArriveClosesItsLoadingDialog() throws Exception {
        LoginActivity login = LoginActivityTest.open();
        LoginActivityTest.logIn(login, "9876543210", "demo123");
        Intent home = StubBackend.awaitStarted(login, Dashboard.class);
        Dialog loading;
        synchronized (server) { // the server answers under this lock: only once the screen is gone
            // setup shows the loading dialog and sends the details request, whose answer is held
            // back by the lock until the screen has been destroyed.
            ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class, home).setup();
            loading = ShadowDialog.getLatestDialog();
            controller.pause().stop().destroy();
        }
        assertFalse(loading.isShowing());
        // Waits for the held reply to be delivered so it does not spill into a later test.
        StubBackend.awaitReplies();
    }

    @Test
    public void withoutNetworkTheNoInternetPageRetriesIntoDashboard() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is saved so the retry can be shown succeeding once it is
        // restored.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the screen puts FragmentNoInternet in the container instead of
        // loading home.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentNoInternet);

        dashboard.findViewById(R.id.tryagain).performClick();
        assertEquals("Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Once a network is back, a retry restarts Dashboard and finishes the current instance.
        dashboard.findViewById(R.id.tryagain).performClick();
        assertEquals(Dashboard.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }
}
