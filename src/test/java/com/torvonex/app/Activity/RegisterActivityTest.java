/*
 * Robolectric tests for the registration screen, run against the stub backend's server. Each test
 * builds RegisterActivity and waits for the country list to load. The helpers pickPlace and
 * fillForm then drive the cascading place spinners and the text fields. The static registerAccount
 * and signUpAndLogIn reuse those helpers on any RegisterActivity, so other test classes can create
 * a fresh, verified and logged-in account. The tests check the server's stored user, the order in
 * which the form is validated, the focus-loss checks for a taken mobile or email, a refused OTP,
 * and the terms link.
 */
package com.torvonex.app.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Has no account on the server until a test registers it, so the validation test can check
     * that user(MOBILE) is still null.
     */
    private static final String MOBILE = "9123456780";
    private StubServer server;
    private RegisterActivity register;

    @Before
    public void openRegister() throws Exception {
        server = StubBackend.server();
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // setup() returns before the country reply arrives, and every later selection of position
        // 1 needs the list in. A count of three is position 0's placeholder plus the entries
        // pickPlace chooses from.
        StubBackend.await(() -> spinner(R.id.country_spinner).getCount() == 3);
    }

    private Spinner spinner(int id) {
        return (Spinner) register.findViewById(id);
    }

    private EditText field(int id) {
        return (EditText) register.findViewById(id);
    }

    /** Picks India, Gujarat, Ahmedabad, each list loaded from the server after the one before. */
    private void pickPlace() throws InterruptedException {
        // The placeholder country asks for its (empty) states too: its reply must be in before India's,
        // or it could land last and leave the state list empty.
        StubBackend.awaitReplies();
        // Selecting position 1 makes the screen ask the server for that country's states, so the
        // state count is awaited, not read at once.
        spinner(R.id.country_spinner).setSelection(1);
        StubBackend.await(() -> spinner(R.id.state_spinner).getCount() == 3);
        // Drains the replies still pending before the state is chosen, the same guard the comment
        // above gives for the country step.
        StubBackend.awaitReplies();
        spinner(R.id.state_spinner).setSelection(1);
        StubBackend.await(() -> spinner(R.id.city_spinner).getCount() == 3);
        StubBackend.awaitReplies();
        // Re-checked after draining, so a late reply that emptied or refilled the city list would
        // fail here rather than in a later step.
        assertEquals(3, spinner(R.id.city_spinner).getCount());
        spinner(R.id.city_spinner).setSelection(1);
    }

    private void fillForm(String mobile, String email, String password) {
        field(R.id.et_reg_firstname).setText("Ravi");
        field(R.id.et_reg_lastname).setText("Shah");
        field(R.id.et_reg_ph).setText(mobile);
        field(R.id.et_reg_email).setText(email);
        field(R.id.et_reg_pass).setText(password);
    }

    /** Registers a new account through the form and returns the OTP screen it opens. */
    static Intent registerAccount(RegisterActivity register, String mobile) throws InterruptedException {
        // A bare instance is built only so the instance helpers can run on the caller's activity.
        // @Before never runs on it, so its server field stays null, and this path reads the server
        // through StubBackend.running().
        RegisterActivityTest test = new RegisterActivityTest();
        test.register = register;
        test.pickPlace();
        test.fillForm(mobile, "ravi" + mobile + "@example.com", "secret1");
        ((CheckBox) register.findViewById(R.id.chk_oauth)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        Intent otpScreen = StubBackend.awaitStarted(register, OTPVerificationActivity.class);
        // The OTP screen can open before the server has recorded the code, so callers that read
        // lastOtp need this wait.
        StubBackend.await(() -> StubBackend.running().lastOtp(mobile) != null);
        return otpScreen;
    }

    /** Registers a new account, verifies its number with the OTP sent and logs in with it: Dashboard's intent. */
    static Intent signUpAndLogIn(RegisterActivity register, String mobile) throws InterruptedException {
        Intent otpScreen = registerAccount(register, mobile);
        // Robolectric only records started intents, so the OTP screen is built by hand from the
        // intent the register click produced.
        OTPVerificationActivity verification = Robolectric.buildActivity(OTPVerificationActivity.class, otpScreen).setup().get();
        ((EditText) verification.findViewById(R.id.otp)).setText(StubBackend.running().lastOtp(mobile));
        verification.findViewById(R.id.verify).performClick();
        StubBackend.awaitStarted(verification, LoginActivity.class);

        // The login screen is opened fresh through LoginActivityTest rather than from the intent
        // that verification started.
        LoginActivity login = LoginActivityTest.open();
        LoginActivityTest.logIn(login, mobile, "secret1");
        return StubBackend.awaitStarted(login, Dashboard.class);
    }

    @Test
    public void registerVerifyTheNumberAndLogInWithTheNewAccount() throws Exception {
        signUpAndLogIn(register, MOBILE);
        assertEquals("Ravi", server.user(MOBILE).getString("first_name"));
        assertEquals("111", server.user(MOBILE).getString("city"));
    }

    @Test
    public void noDialogIsLeftUpOnceTheOtpScreenOpens() throws Exception {
        registerAccount(register, MOBILE);
        // The place lists' loading dialogs are not registration's: here each spinner fires twice, and
        // the second dialog can take the field before the first one's reply closes it.
        String loading = register.getString(R.string.loading);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog is excused only if it is a ProgressDialog showing the place lists' loading
            // message. Any other dialog still up fails the test.
            boolean placeList = dialog instanceof ProgressDialog && loading.equals(shadowOf((ProgressDialog) dialog).getMessage());
            assertFalse(!placeList && dialog.isShowing());
        }
    }

    @Test
    public void withoutACountryListRegisterAsksForACountry() throws Exception {
        String saved = ApiEndpoints.COUNTRIES_URL;
        // replying(500, "") gives an endpoint that answers with an error, so the country list
        // never fills. The static field is restored in finally because every later test reads it.
        ApiEndpoints.COUNTRIES_URL = StubBackend.replying(500, "");
        try {
            // The activity from @Before already loaded from the real endpoint, so a new one is
            // built after the swap.
            register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            fillForm(MOBILE, "ravi@example.com", "secret1");
            register.findViewById(R.id.btn_register).performClick();
            // Every other field is valid, so the click gets as far as the country check and stops
            // there with this toast.
            assertEquals(register.getString(R.string.country_notselected), ShadowToast.getTextOfLatestToast());
        } finally {
            ApiEndpoints.COUNTRIES_URL = saved;
        }
    }

    @Test
    public void aWrongOtpIsRefused() throws Exception {
        Intent otpScreen = registerAccount(register, MOBILE);
        OTPVerificationActivity verification = Robolectric.buildActivity(OTPVerificationActivity.class, otpScreen).setup().get();
        ((EditText) verification.findViewById(R.id.otp)).setText("000000".equals(server.lastOtp(MOBILE)) ? "111111" : "000000");
        verification.findViewById(R.id.verify).performClick();
        String notMatched = register.getString(R.string.otp_notmatch);
        StubBackend.await(() -> notMatched.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(verification).getNextStartedActivity());
        assertFalse(server.user(MOBILE).getBoolean("verified"));
    }

    @Test
    public void aTakenMobileOrEmailIsMarkedWhenTheFieldIsLeft() throws Exception {
        // "98765" has only five digits, so leaving the field fails locally with invalid_mobile and
        // no server call is made.
        fillForm("98765", "asha@example.com", "");
        EditText mobile = field(R.id.et_reg_ph);
        mobile.getOnFocusChangeListener().onFocusChange(mobile, false);
        assertEquals(register.getString(R.string.invalid_mobile), mobile.getError().toString());

        mobile.setText("9876543210");
        // The old error is cleared so the await below can only be satisfied by the server's answer
        // for the second number.
        mobile.setError(null);
        mobile.getOnFocusChangeListener().onFocusChange(mobile, false);
        StubBackend.await(() -> mobile.getError() != null);
        assertEquals(register.getString(R.string.number_already_exists), mobile.getError().toString());

        EditText email = field(R.id.et_reg_email);
        email.getOnFocusChangeListener().onFocusChange(email, false);
        StubBackend.await(() -> email.getError() != null);
        assertEquals(register.getString(R.string.email_exists), email.getError().toString());
    }

    @Test
    public void theFormIsCheckedInOrderBeforeAnythingIsSent() throws Exception {
        View button = register.findViewById(R.id.btn_register);
        // Each click fails at the first unmet rule, in this order: first name, mobile length,
        // country, email, password strength, terms. Each step below fixes one rule and expects the
        // next error.
        button.performClick();
        assertEquals(register.getString(R.string.firstname_blank), field(R.id.et_reg_firstname).getError().toString());

        fillForm("98765", "ravi@example.com", "secret1");
        button.performClick();
        assertEquals(register.getString(R.string.valild_mobile), field(R.id.et_reg_ph).getError().toString());

        field(R.id.et_reg_ph).setText(MOBILE);
        button.performClick();
        // The country error is written into the spinner's selected row, not set as a field error.
        // Position 0 is still selected, even though the list loaded in @Before.
        assertEquals(register.getString(R.string.country_notselected),
                ((TextView) spinner(R.id.country_spinner).getSelectedView()).getText().toString());

        pickPlace();
        field(R.id.et_reg_email).setText("ravi@");
        button.performClick();
        assertEquals(register.getString(R.string.invalid_email), field(R.id.et_reg_email).getError().toString());

        field(R.id.et_reg_email).setText("ravi@example.com");
        field(R.id.et_reg_pass).setText("secret");
        button.performClick();
        assertEquals(register.getString(R.string.strong_password), ShadowToast.getTextOfLatestToast());

        field(R.id.et_reg_pass).setText("secret1");
        button.performClick();
        assertEquals(register.getString(R.string.accept_terms), ShadowToast.getTextOfLatestToast());
        // Even with all checks but the terms passed, nothing reached the server.
        assertNull(server.user(MOBILE));
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() throws Exception {
        register.findViewById(R.id.txt_sware).performClick();
        Intent terms = StubBackend.awaitStarted(register, TermsActivity.class);
        TermsActivity page = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        // The terms page's WebView must load exactly ApiEndpoints.termsUrl.
        assertEquals(ApiEndpoints.termsUrl, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
