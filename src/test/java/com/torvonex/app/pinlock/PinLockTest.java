/*
 * Drives the PIN screens under Robolectric as a user would. It clicks keypad buttons found by
 * their resource names, then reads labels, the drawable behind each PIN dot and the PIN stored in
 * preferences. Where one screen starts another, the next screen is built from the intent the first
 * one started, so each flow keeps its order. Every test starts the stub backend first.
 */
package com.torvonex.app.pinlock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.Activity.LoginActivity;
import com.torvonex.app.Activity.LoginActivityTest;
import com.torvonex.app.Activity.SplashScreen;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;
import com.torvonex.app.newpinlock.Pin_lock;
import com.torvonex.app.newpinlock.pin_lock1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    /**
     * Runs before each test; the logins and the forgotten-PIN request below depend on it.
     */
    @Before
    public void startServer() throws Exception {
        StubBackend.server();
    }

    /** Logs in on the login screen as a user does; returns the intent it opens Dashboard with. */
    public static Intent logIn(String mobile, String password) throws InterruptedException {
        LoginActivity login = LoginActivityTest.open();
        LoginActivityTest.logIn(login, mobile, password);
        return StubBackend.awaitStarted(login, Dashboard.class);
    }

    /**
     * Clicks one key per digit, finding it by prefix plus digit: prefix btn_no and digit 5 give
     * the id btn_no5. getIdentifier returns 0 for a name the layout lacks, so every digit typed
     * needs a matching key.
     */
    private static void type(Activity screen, String digits, String idPrefix) {
        for (char digit : digits.toCharArray()) {
            int id = screen.getResources().getIdentifier(idPrefix + digit, "id", screen.getPackageName());
            screen.findViewById(id).performClick();
        }
    }

    private static int dotArt(Activity screen, int id) {
        return art((ImageView) screen.findViewById(id));
    }

    /**
     * Returns the resource id the dot's drawable was created from, so a dot can be compared with
     * R.drawable ids such as the empty pin_round.
     */
    private static int art(ImageView dot) {
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    private static String label(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Null until a PIN is saved; the set-PIN screens and Pin_lock share this entry, which is how a
     * PIN set on one screen unlocks another.
     */
    private static String savedPin() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MpinFile", Context.MODE_PRIVATE)
                .getString("mpin", null);
    }

    @Test
    public void pinSetFromDashboardMenuIsEnteredTwiceSavedAndUnlocksToDashboard() throws Exception {
        // Logging in first gives Dashboard the intent it is normally started with; the menu item
        // then starts pin_lock1.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, logIn("9876543210", "demo123")).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.menu_pin);
        pin_lock1 setPin = Robolectric.buildActivity(pin_lock1.class,
                StubBackend.awaitStarted(dashboard, pin_lock1.class)).setup().get();

        type(setPin, "1234", "btn1_no");
        assertEquals("Please Enter Conform Pin", label(setPin, R.id.txt1_ans));
        // A mismatched confirmation is reported, resets the dots to pin_round and saves nothing.
        type(setPin, "4321", "btn1_no");
        assertEquals("wrong", label(setPin, R.id.txt1_ans));
        assertEquals(R.drawable.pin_round, dotArt(setPin, R.id.img1_image4));
        assertNull(savedPin());
        // The first PIN is still held after the mismatch, so four matching digits alone save it.
        type(setPin, "1234", "btn1_no");
        assertEquals("1234", savedPin());

        Pin_lock unlock = Robolectric.buildActivity(Pin_lock.class,
                StubBackend.awaitStarted(setPin, Pin_lock.class)).setup().get();
        assertTrue(setPin.isFinishing());
        type(unlock, "1234", "btn_no");
        StubBackend.awaitStarted(unlock, Dashboard.class);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void pinLockRefusesAWrongPin() throws Exception {
        pin_lock1 setPin = Robolectric.buildActivity(pin_lock1.class).setup().get();
        // Eight digits both set 2705 and confirm it, which saves it and starts Pin_lock.
        type(setPin, "27052705", "btn1_no");
        Pin_lock unlock = Robolectric.buildActivity(Pin_lock.class,
                StubBackend.awaitStarted(setPin, Pin_lock.class)).setup().get();

        // A wrong PIN starts nothing and empties the dots, and one wrong try does not block the
        // correct one after it.
        type(unlock, "2706", "btn_no");
        assertEquals("wrong Pin", label(unlock, R.id.txt_ans));
        assertEquals(R.drawable.pin_round, dotArt(unlock, R.id.img_image1));
        assertNull(shadowOf(unlock).getNextStartedActivity());
        type(unlock, "2705", "btn_no");
        StubBackend.awaitStarted(unlock, Dashboard.class);
    }

    @Test
    public void keypadScreensSetAndConfirmThePinWithTheDotsFilling() throws Exception {
        SetPinActivitySample setPin = Robolectric.buildActivity(SetPinActivitySample.class).setup().get();
        assertEquals(setPin.getString(R.string.message_enter_new_pin), label(setPin, R.id.label));
        StatusDots dots = (StatusDots) setPin.findViewById(R.id.statusDots);
        // Typing 5 and 8, erasing the 8 and typing 6 leaves 56, so dot index 1 shows small_logo
        // and index 2 still shows pin_round.
        type(setPin, "58", "num");
        setPin.findViewById(R.id.backSpace).performClick();
        type(setPin, "6", "num");
        assertEquals(R.drawable.small_logo, art((ImageView) dots.getChildAt(1)));
        assertEquals(R.drawable.pin_round, art((ImageView) dots.getChildAt(2)));
        // Enter with two digits neither saves nor closes; the next two digits complete 5690, which
        // is saved and closes with RESULT_OK without another Enter.
        setPin.findViewById(R.id.enter).performClick();
        assertNull("a PIN shorter than Keypad.PIN_LENGTH is not saved", savedPin());
        assertFalse(setPin.isFinishing());
        type(setPin, "90", "num");
        assertEquals("5690", savedPin());
        assertEquals(Activity.RESULT_OK, shadowOf(setPin).getResultCode());
        assertTrue(setPin.isFinishing());

        ConfirmPinActivitySample confirm = Robolectric.buildActivity(ConfirmPinActivitySample.class).setup().get();
        type(confirm, "5691", "num");
        assertEquals(confirm.getString(R.string.wrong_pin), label(confirm, R.id.label));
        assertFalse(confirm.isFinishing());
        type(confirm, "5690", "num");
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());

        // Built without an intent, Pin_lock still accepts 5690, the PIN the sample screen saved.
        Pin_lock unlock = Robolectric.buildActivity(Pin_lock.class).setup().get();
        type(unlock, "5690", "btn_no");
        StubBackend.awaitStarted(unlock, Dashboard.class);
    }

    @Test
    public void cancelLeavesThePinScreenForTheSplashScreen() throws Exception {
        ConfirmPinActivitySample confirm = Robolectric.buildActivity(ConfirmPinActivitySample.class).setup().get();
        confirm.findViewById(R.id.cancelButton).performClick();
        assertEquals(1, shadowOf(confirm).getResultCode());
        StubBackend.awaitStarted(confirm, SplashScreen.class);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void forgotPinAsksTheServerAndShowsItsMessageOrServerBusyWhenLoggedOut() throws Exception {
        logIn("9876543210", "demo123");
        forgotPin();
        assertEquals("PIN reset instructions sent to asha@example.com", ShadowToast.getTextOfLatestToast());

        // Reset so the wait in forgotPin sees the second request's toast, not the one left from
        // the first.
        ShadowToast.reset();
        // Clearing these preferences logs the user out, so the same request now ends in Server
        // Busy.
        RuntimeEnvironment.getApplication().getSharedPreferences("TorvoNex", Context.MODE_PRIVATE).edit().clear().commit();
        forgotPin();
        assertEquals("Server Busy", ShadowToast.getTextOfLatestToast());
    }

    private static void forgotPin() throws InterruptedException {
        ConfirmPinActivitySample confirm = Robolectric.buildActivity(ConfirmPinActivitySample.class).setup().get();
        confirm.findViewById(R.id.forgotPin).performClick();
        // The request is sent only from the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast appears only after the server answers, so the helper waits for it.
        StubBackend.await(() -> ShadowToast.getLatestToast() != null);
    }
}
