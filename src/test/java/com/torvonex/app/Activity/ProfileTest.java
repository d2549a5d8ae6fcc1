/*
 * Drives the profile screen and its edit screen under Robolectric against the test server. Each
 * test logs in, opens the profile from the dashboard menu, and waits until the server's user
 * details have filled the form. It then clicks views and checks toasts, field errors and the
 * server's stored account record. Tests that point an ApiEndpoints URL at a failing reply restore
 * it in a finally block, because those fields are static and every later test would otherwise get
 * the same failure.
 */
package com.torvonex.app.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.json.JSONObject;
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
public class ProfileTest {
    /**
     * Mobile number used both to log in and to look up the user's record on the server; the
     * profile shows it back unchanged.
     */
    private static final String ASHA = "9876543210";
    /**
     * Kept so tests can change the user record before the app loads it, and can read what an
     * update stored.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubBackend.server();
    }
    /** Opens a screen from the main screen's menu. */
    static <T extends Activity> T openFromMenu(Dashboard dashboard, int item, Class<T> screen) throws Exception {
        // Robolectric does not launch started activities on its own, so the intent the menu click
        // produced is fetched and the screen is built from it, with setup() running its create,
        // start and resume steps.
        shadowOf(dashboard).clickMenuItem(item);
        return Robolectric.buildActivity(screen, StubBackend.awaitStarted(dashboard, screen)).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        // String.valueOf turns a field with no error into the text "null", so assertEquals always
        // compares two strings.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    private UserProfileActivity profile() throws Exception {
        UserProfileActivity profile = openFromMenu(LoginActivityTest.logInToDashboard(ASHA).get(), R.id.menu_profile, UserProfileActivity.class);
        // The form is filled from an asynchronous reply, and the name field filling in marks that
        // the details have arrived. Asserting earlier would read empty fields.
        StubBackend.await(() -> text(profile, R.id.et_owener_name).equals("Asha"));
        return profile;
    }

    @Test
    public void theProfileShowsTheUsersDetailsAndSavesTheCheckedChanges() throws Exception {
        UserProfileActivity profile = profile();
        assertEquals(ASHA, text(profile, R.id.et_mobile_no));
        assertEquals("asha@example.com", text(profile, R.id.et_email));
        assertEquals("Gujarat", text(profile, R.id.et_state));
        assertEquals("Ahmedabad", text(profile, R.id.et_city));

        // An address with nothing after the @ fails the email check before anything is sent.
        type(profile, R.id.et_email, "asha@");
        profile.findViewById(R.id.btn_update_account).performClick();
        assertEquals(profile.getString(R.string.invalid_email), error(profile, R.id.et_email));
        type(profile, R.id.et_email, "asha@example.com");
        // A five-digit pincode is refused. The server record still has no pincode, which shows the
        // refused click sent nothing.
        type(profile, R.id.et_pincode, "38000");
        profile.findViewById(R.id.btn_update_account).performClick();
        assertEquals(profile.getString(R.string.enter_valid_pincode), error(profile, R.id.et_pincode));
        assertFalse(server.user(ASHA).has("pincode"));

        type(profile, R.id.et_pincode, "380001");
        type(profile, R.id.et_office_address, "12 Ashram Road");
        type(profile, R.id.et_nomineename, "Mira Patel");
        type(profile, R.id.et_relation, "Sister");
        type(profile, R.id.et_contactnumber, "9123456780");
        // The save is asynchronous, so the test polls the record fetched here until the new
        // address shows up, and only then checks the other fields.
        profile.findViewById(R.id.btn_update_account).performClick();
        JSONObject account = server.user(ASHA);
        StubBackend.await(() -> "12 Ashram Road".equals(account.optString("address")));
        assertEquals("380001", account.getString("pincode"));
        assertEquals("Mira Patel", account.getString("nominee_name"));
        assertEquals("Sister", account.getString("nominee_relation"));
        assertEquals("9123456780", account.getString("nominee_contact"));
    }

    /** The profile's edit screen as its edit button opens it, filled in once the user's details are in. */
    private static UpdateProfile edit(UserProfileActivity profile) throws Exception {
        // The edit button starts the edit screen through an intent, which is built the same way as
        // in openFromMenu.
        profile.findViewById(R.id.editbtn).performClick();
        Intent edit = StubBackend.awaitStarted(profile, UpdateProfile.class);
        UpdateProfile update = Robolectric.buildActivity(UpdateProfile.class, edit).setup().get();
        StubBackend.await(() -> text(update, R.id.et_owener_name).equals("Asha"));
        // Valid pincode, address and contact values let later clicks get past those checks and
        // reach the state and city checks or the server call.
        type(update, R.id.et_pincode, "380001");
        type(update, R.id.et_office_address, "12 Ashram Road");
        type(update, R.id.et_contactnumber, "9123456780");
        return update;
    }

    @Test
    public void anUpdateTheServerRefusesOrAnswersOddlyKeepsTheFormAndSaysSo() throws Exception {
        UpdateProfile update = edit(profile());
        Spinner cities = (Spinner) update.findViewById(R.id.city_spinner);
        // Waits until the saved city is selected, so the update carries both a state and a city
        // and reaches the server.
        StubBackend.await(() -> "Ahmedabad".equals(String.valueOf(cities.getSelectedItem())));
        String saved = ApiEndpoints.updateProfileUrl;
        try {
            // One reply with status false and one body that is not JSON. Each must give the
            // try-later toast, start no screen, leave the screen open and close the dialog the
            // click showed.
            for (String reply : new String[]{"{\"data\":{\"status\":false}}", "not json"}) {
                ApiEndpoints.updateProfileUrl = StubBackend.replying(200, reply);
                // Without this reset, the second pass would find the first pass's toast and stop
                // waiting before its own reply arrived.
                ShadowToast.reset();
                update.findViewById(R.id.btn_update_account).performClick();
                StubBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals(update.getString(R.string.try_latter), ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(update).getNextStartedActivity());
                assertFalse(update.isFinishing());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            ApiEndpoints.updateProfileUrl = saved;
        }
    }

    @Test
    public void noStateOrCityListSaysTryLaterAndUpdateAsksForTheMissingChoice() throws Exception {
        UserProfileActivity profile = profile();
        String savedStates = ApiEndpoints.STATES;
        // A 500 from the states list leaves the state spinner with nothing chosen, and the edit
        // screen toasts try-later while loading.
        ApiEndpoints.STATES = StubBackend.replying(500, "");
        UpdateProfile update;
        try {
            ShadowToast.reset();
            update = edit(profile);
            SendAlcTest.awaitToast(update.getString(R.string.try_latter));
        } finally {
            ApiEndpoints.STATES = savedStates;
        }
        // The URL is already restored, but this screen has loaded no states, so the update click
        // is refused with the state prompt.
        update.findViewById(R.id.btn_update_account).performClick();
        assertEquals(update.getString(R.string.state_notselect), ShadowToast.getTextOfLatestToast());

        String savedCities = ApiEndpoints.CITIES;
        ApiEndpoints.CITIES = StubBackend.replying(500, "");
        try {
            ShadowToast.reset();
            // A new profile and edit screen are opened, so the states load normally and only the
            // city list fails.
            update = edit(profile());
            SendAlcTest.awaitToast(update.getString(R.string.try_latter));
        } finally {
            ApiEndpoints.CITIES = savedCities;
        }
        // The saved state is still selected without a city list, so the choice the update asks for
        // is the city.
        assertEquals("Gujarat", ((Spinner) update.findViewById(R.id.state_spinner)).getSelectedItem());
        update.findViewById(R.id.btn_update_account).performClick();
        assertEquals(update.getString(R.string.city_notselect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnverifiedEmailIsOfferedTheVerificationMailAgain() throws Exception {
        // A JSON null verification time makes the profile offer, on load, to send the verification
        // mail again.
        server.user(ASHA).put("email_verified_at", JSONObject.NULL);
        profile();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.await(() -> "Mail Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateProfileMovesTheUserToAnotherCityWithTheirNominee() throws Exception {
        UserProfileActivity profile = profile();
        profile.findViewById(R.id.editbtn).performClick();
        Intent edit = StubBackend.awaitStarted(profile, UpdateProfile.class);
        UpdateProfile update = Robolectric.buildActivity(UpdateProfile.class, edit).setup().get();
        Spinner states = (Spinner) update.findViewById(R.id.state_spinner);
        Spinner cities = (Spinner) update.findViewById(R.id.city_spinner);
        StubBackend.await(() -> "Ahmedabad".equals(String.valueOf(cities.getSelectedItem())));
        assertEquals("Gujarat", states.getSelectedItem());
        StubBackend.await(() -> text(update, R.id.et_owener_name).equals("Asha"));

        // The contact number 5123456789 is ten digits yet is refused with this message, while
        // 9123456780 passes below.
        type(update, R.id.et_pincode, "400001");
        type(update, R.id.et_office_address, "4 Marine Drive");
        type(update, R.id.et_nomineename, "Mira Patel");
        type(update, R.id.et_contactnumber, "5123456789");
        update.findViewById(R.id.btn_update_account).performClick();
        assertEquals("Enter Valid Number", error(update, R.id.et_contactnumber));

        type(update, R.id.et_contactnumber, "9123456780");
        // Choosing the state at index 2 reloads the city list. The wait requires exactly two
        // entries with the new city at position 1, and position 0 stays selected.
        states.setSelection(2);
        StubBackend.await(() -> cities.getCount() == 2 && "Mumbai".equals(cities.getItemAtPosition(1)));
        // With position 0 still chosen, the city prompt is written into the spinner's selected
        // view rather than shown as a toast.
        update.findViewById(R.id.btn_update_account).performClick();
        assertEquals(update.getString(R.string.city_notselect), ((TextView) cities.getSelectedView()).getText().toString());

        cities.setSelection(1);
        update.findViewById(R.id.btn_update_account).performClick();
        // A successful update starts the profile screen again. Rebuilding it from that intent and
        // waiting for the new city shows the server stored every changed field.
        Intent shown = StubBackend.awaitStarted(update, UserProfileActivity.class);
        assertEquals("Profile Updated Successfully", ShadowToast.getTextOfLatestToast());
        UserProfileActivity saved = Robolectric.buildActivity(UserProfileActivity.class, shown).setup().get();
        StubBackend.await(() -> text(saved, R.id.et_city).equals("Mumbai"));
        assertEquals("Maharashtra", text(saved, R.id.et_state));
        assertEquals("4 Marine Drive", text(saved, R.id.et_office_address));
        assertEquals("Mira Patel", text(saved, R.id.et_nomineename));
        assertEquals("9123456780", text(saved, R.id.et_contactnumber));
    }
}
