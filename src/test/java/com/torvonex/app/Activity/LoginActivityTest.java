/*
 * Drives the login screen under Robolectric against the stub backend and checks what each outcome
 * leaves behind: the stored token, the started screen, toasts and field errors. Each test gets a
 * freshly opened screen from the setup method. The static helpers let other test classes reach a
 * logged-in Dashboard the same way a user would. Several checks read static fields of Dashboard
 * and ApiEndpoints, so tests that change them reset or restore them.
 */
package com.torvonex.app.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Rebuilt before every test, so no test sees another's typed text or started activities.
     */
    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        // The server has to be running before open is called, because open waits for the country
        // spinner to fill from it.
        StubBackend.server();
        login = open();
    }

    /** The login screen as a user sees it: permissions granted and the countries loaded. */
    public static LoginActivity open() throws InterruptedException {
        // Granted on the application before the activity is built; the permission test instead
        // drives the denied case by hand through onRequestPermissionsResult.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.VIBRATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final Spinner countries = (Spinner) login.findViewById(R.id.countrys);
        // Waiting for exactly two entries means the country reply has been bound, not merely that
        // an adapter exists.
        StubBackend.await(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 2);
        return login;
    }

    /**
     * Fills both fields and then clicks the button, so the screen's own validation and request
     * code run as they would on a tap.
     */
    public static void logIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.ed_mobileno)).setText(mobile);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs in as a seed user and opens Dashboard as login does, once all its and its home's replies are in. */
    public static ActivityController<Dashboard> logInToDashboard(String mobile) throws InterruptedException {
        LoginActivity login = open();
        logIn(login, mobile, "demo123");
        // awaitStarted hands back the Intent the login screen started, so the Dashboard built from
        // it carries the same extras as the real handoff.
        ActivityController<Dashboard> dashboard = Robolectric.buildActivity(Dashboard.class,
                StubBackend.awaitStarted(login, Dashboard.class)).setup();
        StubBackend.awaitReplies();
        return dashboard;
    }

    private void logIn(String mobile, String password) {
        logIn(login, mobile, password);
    }

    /**
     * Falls back to null when no token was ever saved, which the wrong-password test relies on.
     */
    private String storedToken() {
        return login.getSharedPreferences(login.getString(R.string.preference_client), Context.MODE_PRIVATE)
                .getString(login.getString(R.string.token), null);
    }

    @Test
    public void goodLoginStoresTheTokenAndOpensDashboardWithTheUsersDetails() throws Exception {
        logIn("9876543210", "demo123");
        Intent next = StubBackend.awaitStarted(login, Dashboard.class);
        // isEmpty also throws if nothing was stored, so this one line checks both that a token
        // exists and that it has content.
        assertFalse(storedToken().isEmpty());

        // The field is static and may still hold a value from an earlier test; clearing it lets
        // the wait below see only what the fresh Dashboard loads.
        Dashboard.firstName = null;
        Robolectric.buildActivity(Dashboard.class, next).setup();
        StubBackend.await(() -> Dashboard.firstName != null);
        assertEquals(storedToken(), Dashboard.authToken);
        assertEquals("Asha", Dashboard.firstName);
        assertEquals("9876543210", Dashboard.mobileNo);
    }

    @Test
    public void aDeniedPermissionBringsUpTheAlertWhoseOkAsksAgain() {
        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        int[] answers = new int[9]; // in the order requestPermissions asks: all granted but the contacts
        // Index 4 is READ_CONTACTS in the grant list above; the other slots stay 0, which is
        // PERMISSION_GRANTED.
        answers[4] = PackageManager.PERMISSION_DENIED;
        login.onRequestPermissionsResult(200, new String[9], answers);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.allow_permission), shadowOf(alert).getMessage().toString());
        // Before OK is pressed, no permission has been requested again.
        assertNull(shadowOf(login).getLastRequestedPermission());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, shadowOf(login).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wrongPasswordIsRefusedWithTryLater() throws Exception {
        logIn("9876543210", "wrong1");
        StubBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.try_latter), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(storedToken());
    }

    @Test
    public void unreachableServerShowsTheErrorMessage() throws Exception {
        String loginUrl = ApiEndpoints.loginUrl;
        // Port 0 takes a free port. Closing the socket before it is used leaves nothing listening
        // there, so the login call fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiEndpoints.loginUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api/login";
        }
        try {
            logIn("9876543210", "demo123");
            StubBackend.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(login.getString(R.string.Error_message), ShadowToast.getTextOfLatestToast());
        } finally {
            // loginUrl is static, so it is put back even when an assertion fails; otherwise later
            // tests would still call the closed port.
            ApiEndpoints.loginUrl = loginUrl;
        }
    }

    @Test
    public void emptyMobileOrPasswordIsMarkedOnItsField() {
        EditText mobile = (EditText) login.findViewById(R.id.ed_mobileno);
        EditText password = (EditText) login.findViewById(R.id.ed_password);
        // Each field is emptied in turn, and each gets its own error text.
        logIn("", "demo123");
        assertEquals(login.getString(R.string.mobile_validation), mobile.getError().toString());
        logIn("9876543210", "");
        assertEquals(login.getString(R.string.password_validation), password.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
