/*
 * Walks the forgotten-password flow. ForgetPassword checks the number and sends an OTP,
 * PassWordOTPVerificationActivity accepts it, and ChangePasswordActivity sets the new password,
 * which is then proved by logging in. Setup opens ForgetPassword and picks the second of the three
 * loaded countries. changePassword builds the change screen directly with OTP 000000, which the
 * server refuses, to exercise the screen's own rules and the server's refusal. The not-JSON tests
 * swap one static ApiEndpoints URL at a time and restore it in finally.
 */
package com.torvonex.app.Activity;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private static final String MOBILE = "9876543210";
    private StubServer server;
    private ForgetPassword forget;

    @Before
    public void openForgetPassword() throws Exception {
        server = StubBackend.server();
        forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        Spinner countries = (Spinner) forget.findViewById(R.id.country_spinner);
        // Countries load asynchronously, so selection waits until all three are in the spinner.
        StubBackend.await(() -> countries.getCount() == 3);
        countries.setSelection(1);
    }

    private void requestReset(String mobile) {
        ((EditText) forget.findViewById(R.id.et_mob)).setText(mobile);
        forget.findViewById(R.id.btn_res_pass).performClick();
    }

    private ChangePasswordActivity changePassword(String password, String confirmation) {
        Intent intent = new Intent().putExtra("mobile", MOBILE).putExtra("otp", "000000").putExtra("countryid", "1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        setPasswords(change, password, confirmation);
        return change;
    }

    private static void setPasswords(ChangePasswordActivity change, String password, String confirmation) {
        ((EditText) change.findViewById(R.id.editnewpassword)).setText(password);
        ((EditText) change.findViewById(R.id.editcompassword)).setText(confirmation);
        // Change applies the local password rules first and calls the server only when they all
        // pass.
        change.findViewById(R.id.Change).performClick();
    }

    @Test
    public void resetWithTheOtpThenOnlyTheNewPasswordLogsIn() throws Exception {
        requestReset(MOBILE);
        Intent otpScreen = StubBackend.awaitStarted(forget, PassWordOTPVerificationActivity.class);
        PassWordOTPVerificationActivity verification = Robolectric.buildActivity(PassWordOTPVerificationActivity.class, otpScreen).setup().get();
        ((EditText) verification.findViewById(R.id.otp)).setText(server.lastOtp(MOBILE));
        // The OTP typed is whatever the server last issued for this number, so verification
        // passes.
        verification.findViewById(R.id.verify).performClick();
        Intent changeScreen = StubBackend.awaitStarted(verification, ChangePasswordActivity.class);

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, changeScreen).setup().get();
        setPasswords(change, "newpass1", "newpass1");
        StubBackend.awaitStarted(change, LoginActivity.class);

        LoginActivity login = LoginActivityTest.open();
        // The old password now fails with the try-later toast, and only newpass1 reaches the
        // dashboard.
        LoginActivityTest.logIn(login, MOBILE, "demo123");
        String tryLater = login.getString(R.string.try_latter);
        StubBackend.await(() -> tryLater.equals(ShadowToast.getTextOfLatestToast()));
        LoginActivityTest.logIn(login, MOBILE, "newpass1");
        StubBackend.awaitStarted(login, Dashboard.class);
    }

    @Test
    public void anUnregisteredNumberIsRefusedAndTheScreenStaysUsable() throws Exception {
        requestReset("9000000000");
        // After the refusal the dialog must be gone, and no OTP may have been issued for the
        // unknown number.
        StubBackend.await(() -> "Please Enter Valid Mobile Number".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.lastOtp("9000000000"));
    }

    @Test
    public void theNewPasswordIsCheckedAndAWrongOtpRefused() throws Exception {
        // Each pair breaks the next rule: empty, then five characters (one short of the minimum),
        // then six letters with no digit, then two different values. A mismatch is shown as a
        // toast, not a field error.
        ChangePasswordActivity change = changePassword("", "");
        EditText password = (EditText) change.findViewById(R.id.editnewpassword);
        assertEquals(change.getString(R.string.enter_valid_password), password.getError().toString());
        setPasswords(change, "abc12", "abc12");
        assertEquals(change.getString(R.string.password_length), password.getError().toString());
        setPasswords(change, "abcdef", "abcdef");
        assertEquals(change.getString(R.string.strong_password), password.getError().toString());
        setPasswords(change, "abcde1", "abcde2");
        assertEquals("Password  Mismatched", ShadowToast.getTextOfLatestToast());

        // A pair that passes every rule reaches the server, which refuses 000000, so the stored
        // password stays demo123.
        setPasswords(change, "abcde1", "abcde1");
        String notMatched = change.getString(R.string.otp_notmatch);
        StubBackend.await(() -> notMatched.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("demo123", server.user(MOBILE).getString("password"));
    }

    /**
     * Waits for the try-later toast, then checks that the loading dialog closed with it.
     */
    private void awaitTryLaterWithoutDialog(Activity screen) throws InterruptedException {
        String tryLater = screen.getString(R.string.try_latter);
        StubBackend.await(() -> tryLater.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aResetReplyThatIsNotJsonClearsTheDialogAtEachStep() throws Exception {
        String notJson = StubBackend.replying(200, "not json");
        String savedCheck = ApiEndpoints.CHECK_MOBILE_URL;
        // First the mobile check answers with plain text.
        ApiEndpoints.CHECK_MOBILE_URL = notJson;
        try {
            requestReset(MOBILE);
            awaitTryLaterWithoutDialog(forget);
        } finally {
            ApiEndpoints.CHECK_MOBILE_URL = savedCheck;
        }

        String savedOtp = ApiEndpoints.FORGOT_PASSWORD_URL;
        ApiEndpoints.FORGOT_PASSWORD_URL = notJson;
        try {
            // Clearing toasts and rebuilding the screen keeps the first part's toast and dialog
            // from passing this check. Now only the OTP request answers with plain text.
            ShadowToast.reset();
            openForgetPassword();
            requestReset(MOBILE);
            awaitTryLaterWithoutDialog(forget);
        } finally {
            ApiEndpoints.FORGOT_PASSWORD_URL = savedOtp;
        }
    }

    @Test
    public void aChangeReplyThatIsNotJsonClearsTheDialog() throws Exception {
        String saved = ApiEndpoints.changePasswordUrl;
        ApiEndpoints.changePasswordUrl = StubBackend.replying(200, "not json");
        try {
            awaitTryLaterWithoutDialog(changePassword("abcde1", "abcde1"));
        } finally {
            ApiEndpoints.changePasswordUrl = saved;
        }
    }

    @Test
    public void withoutACountryListResetAsksForACountry() throws Exception {
        String saved = ApiEndpoints.COUNTRIES_URL;
        // With the country list failing nothing can be selected, so the tap stops at the country
        // check and no OTP reaches the server.
        ApiEndpoints.COUNTRIES_URL = StubBackend.replying(500, "");
        try {
            forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
            StubBackend.awaitReplies();
            requestReset(MOBILE);
            assertEquals(forget.getString(R.string.country_notselected), ShadowToast.getTextOfLatestToast());
            assertNull(server.lastOtp(MOBILE));
        } finally {
            ApiEndpoints.COUNTRIES_URL = saved;
        }
    }
}
