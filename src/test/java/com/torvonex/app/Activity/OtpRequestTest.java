/*
 * Covers requesting a fresh OTP for an account that registered but never verified. Setup registers
 * through RegisterActivityTest once the three countries have loaded, then waits until the server
 * holds an OTP for the number. Tests compare server.lastOtp before and after a request to show
 * that a new code went out. Two screens can request one: GenerateOTPActivity, reached from the
 * verification screen, and GenerateMobileOTP, reached after logging in. Both are also checked
 * against a reply that is not JSON.
 */
package com.torvonex.app.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtpRequestTest {
    private static final String MOBILE = "9123456781";
    private StubServer server;
    /**
     * The intent for the verification screen that registration started.
     */
    private Intent otpScreen;

    @Before
    public void registerWithoutVerifying() throws Exception {
        server = StubBackend.server();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Registration needs a country, so setup waits for all three entries before filling the
        // form.
        StubBackend.await(() -> ((android.widget.Spinner) register.findViewById(R.id.country_spinner)).getCount() == 3);
        otpScreen = RegisterActivityTest.registerAccount(register, MOBILE);
        StubBackend.await(() -> server.lastOtp(MOBILE) != null);
    }

    @Test
    public void resendFromTheOtpScreenSendsANewOtp() throws Exception {
        String first = server.lastOtp(MOBILE);
        OTPVerificationActivity verification = Robolectric.buildActivity(OTPVerificationActivity.class, otpScreen).setup().get();
        verification.findViewById(R.id.resend).performClick();
        // Resend goes back to the generate screen instead of sending a code directly.
        Intent again = StubBackend.awaitStarted(verification, GenerateOTPActivity.class);

        GenerateOTPActivity generate = Robolectric.buildActivity(GenerateOTPActivity.class, again).setup().get();
        assertEquals(MOBILE, ((EditText) generate.findViewById(R.id.number)).getText().toString());
        generate.findViewById(R.id.generateotp).performClick();
        // The number arrives prefilled. Generating returns to verification with country 1 and a
        // different OTP on the server.
        Intent back = StubBackend.awaitStarted(generate, OTPVerificationActivity.class);
        assertEquals("1", back.getStringExtra("country"));
        assertNotEquals(first, server.lastOtp(MOBILE));
    }

    @Test
    public void anUnverifiedUserIsSentToRequestAnOtpAndCanSignOut() throws Exception {
        LoginActivity login = LoginActivityTest.open();
        LoginActivityTest.logIn(login, MOBILE, "secret1");
        // An unverified user still reaches the dashboard, which then forwards to
        // GenerateMobileOTP.
        Intent dashboardIntent = StubBackend.awaitStarted(login, Dashboard.class);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, dashboardIntent).setup().get();
        Intent verify = StubBackend.awaitStarted(dashboard, GenerateMobileOTP.class);

        GenerateMobileOTP generate = Robolectric.buildActivity(GenerateMobileOTP.class, verify).setup().get();
        String first = server.lastOtp(MOBILE);
        generate.findViewById(R.id.generateotp).performClick();
        Intent otp = StubBackend.awaitStarted(generate, OTPVerificationActivity.class);
        assertEquals(MOBILE, otp.getStringExtra("mobile"));
        assertEquals("1", otp.getStringExtra("country"));
        assertNotEquals(first, server.lastOtp(MOBILE));

        // Signing out from here returns to login and empties the client preference file.
        View signOut = generate.findViewById(R.id.login);
        assertEquals(View.VISIBLE, signOut.getVisibility());
        signOut.performClick();
        StubBackend.awaitStarted(generate, LoginActivity.class);
        assertTrue(generate.getSharedPreferences(generate.getString(R.string.preference_client), Context.MODE_PRIVATE)
                .getAll().isEmpty());
    }

    /** Requests an OTP on the screen while its OTP URL (copied into a static field) answers with a body that is not JSON. */
    private static void requestWithAReplyThatIsNotJson(Class<? extends Activity> screen, Intent intent) throws Exception {
        // getDeclaredField finds only the screen's own field. get and set take null because the
        // field is static, and the old value is put back in finally.
        Field otpUrl = screen.getDeclaredField("otpUrl");
        otpUrl.setAccessible(true);
        Object saved = otpUrl.get(null);
        otpUrl.set(null, StubBackend.replying(200, "not json"));
        try {
            // Clearing toasts keeps the previous screen's try-later toast from satisfying this
            // wait.
            ShadowToast.reset();
            Activity generate = Robolectric.buildActivity(screen, intent).setup().get();
            generate.findViewById(R.id.generateotp).performClick();
            String tryLater = generate.getString(R.string.try_latter);
            StubBackend.await(() -> tryLater.equals(ShadowToast.getTextOfLatestToast()));
            // Besides the toast, the loading dialog must have been dismissed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            otpUrl.set(null, saved);
        }
    }

    @Test
    public void aReplyThatIsNotJsonClearsTheDialogOnBothOtpScreens() throws Exception {
        requestWithAReplyThatIsNotJson(GenerateOTPActivity.class, new Intent().putExtra("mobile", MOBILE).putExtra("country", "1"));
        // The two screens read the country from different extras, country and feedcountry.
        requestWithAReplyThatIsNotJson(GenerateMobileOTP.class, new Intent().putExtra("mobile", MOBILE).putExtra("feedcountry", "1"));
    }
}
