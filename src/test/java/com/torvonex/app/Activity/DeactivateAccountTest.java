/*
 * Robolectric tests for account deactivation: setup logs in as a seeded user, opens settings from
 * the main menu and starts the deactivation screen from the settings list. Each test answers the
 * confirmation dialog, then checks the server's user record, the "TorvoNex" preferences file and
 * which screen, if any, starts next.
 */
package com.torvonex.app.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeactivateAccountTest {
    private static final String RAVI = "9876500001";
    private StubServer server;
    private DeactivateAccount deactivate;

    /** Settings from the main screen's menu, then its last row. */
    @Before
    public void openDeactivate() throws Exception {
        server = StubBackend.server();
        SettingActivity settings = ProfileTest.openFromMenu(LoginActivityTest.logInToDashboard(RAVI).get(), R.id.menu_settings, SettingActivity.class);
        ListView rows = (ListView) settings.findViewById(R.id.listviewsetting);
        rows.performItemClick(null, 6, 6);
        // awaitStarted waits until settings has started DeactivateAccount and returns that intent,
        // which builds the screen under test.
        deactivate = Robolectric.buildActivity(DeactivateAccount.class,
                StubBackend.awaitStarted(settings, DeactivateAccount.class)).setup().get();
    }

    /**
     * Opens the confirmation dialog and presses the given button on the newest alert dialog.
     */
    private void answer(int button) {
        deactivate.findViewById(R.id.deactivatebtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void aConfirmedDeactivationEndsTheAccountAndItsLogin() throws Exception {
        answer(DialogInterface.BUTTON_POSITIVE);
        StubBackend.awaitStarted(deactivate, LoginActivity.class);
        assertEquals("Your Account is Deactivated...!", ShadowToast.getTextOfLatestToast());
        assertTrue(deactivate.isFinishing());
        // A confirmed deactivation empties the whole preference file and removes the user from the
        // server.
        assertTrue(deactivate.getSharedPreferences("TorvoNex", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(server.user(RAVI));

        // Logging in again with the old password must give the try-later toast and start nothing;
        // await polls because the login reply arrives asynchronously.
        LoginActivity login = LoginActivityTest.open();
        LoginActivityTest.logIn(login, RAVI, "demo123");
        String tryLater = login.getString(R.string.try_latter);
        StubBackend.await(() -> tryLater.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void declinedOrWithAnEndedSessionTheAccountStays() throws Exception {
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(deactivate).getNextStartedActivity());

        // A token the server does not know is stored, then a fresh screen is built without an
        // intent, so the confirmed request is sent with that token and must fail with an error
        // toast while the user remains.
        deactivate.getSharedPreferences("TorvoNex", Context.MODE_PRIVATE).edit().putString("token", "ended").commit();
        deactivate = Robolectric.buildActivity(DeactivateAccount.class).setup().get();
        answer(DialogInterface.BUTTON_POSITIVE);
        StubBackend.await(() -> "Some Errors Occurs".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(deactivate).getNextStartedActivity());
        assertNotNull(server.user(RAVI));
    }

    @Test
    public void aReplyThatIsNotJsonClearsTheDialogAndTheAccountStays() throws Exception {
        String saved = ApiEndpoints.DEACTIVATE_ACCOUNT_URL;
        // The endpoint is a static field, pointed at a stub that answers 200 with a body that is
        // not JSON, and it is restored in the finally block so later tests reach the real stub
        // again.
        ApiEndpoints.DEACTIVATE_ACCOUNT_URL = StubBackend.replying(200, "not json");
        try {
            // Resetting first means the awaited try-later toast can only come from this reply.
            ShadowToast.reset();
            answer(DialogInterface.BUTTON_POSITIVE);
            String tryLater = deactivate.getString(R.string.try_latter);
            StubBackend.await(() -> tryLater.equals(ShadowToast.getTextOfLatestToast()));
            // The loading dialog must be dismissed even though the reply could not be parsed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(deactivate).getNextStartedActivity());
            assertNotNull(server.user(RAVI));
        } finally {
            ApiEndpoints.DEACTIVATE_ACCOUNT_URL = saved;
        }
    }
}
