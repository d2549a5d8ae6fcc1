/*
 * Checks the help, about and feedback screens. Each page screen is opened with a bare intent, and
 * its WebView's last loaded url is fetched directly from the stub server to confirm the page is
 * served. The about screen's buttons are checked through the intents they start: a permission
 * request before a call, an email chooser, a package-bound view intent and the policy screens.
 * Feedback is sent from the dashboard's menu, and the server's stored record is compared with the
 * seeded profile.
 */
package com.torvonex.app.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubBackend.server();
    }

    /** The screen as SettingActivity and the about screen open it: an intent without extras. */
    private static <T extends Activity> T open(Class<T> screen) {
        // An explicit intent with no extras, as SettingActivity and the about screen send.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private String pageOf(Activity screen) throws Exception {
        // Robolectric only records the url a WebView is asked to load, so the page is fetched here
        // with HttpURLConnection.
        String url = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
        // The url is the failure message, so a page pointing elsewhere shows where it pointed.
        assertTrue(url, url.startsWith(server.baseUrl()));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream(); Scanner page = new Scanner(in, "UTF-8")) {
            // With the start-of-input delimiter, next() returns the whole body as one token. An
            // empty body would make it throw.
            return page.useDelimiter("\\A").next();
        }
    }

    @Test
    public void helpPagesLoadTheirPagesFromTheServer() throws Exception {
        // Each screen's page must hold its title.
        assertTrue(pageOf(open(FaqActivity.class)).contains("Frequently asked questions"));
        assertTrue(pageOf(open(PrivacyPolicy.class)).contains("Privacy policy"));
        assertTrue(pageOf(open(GrievancesRedressal.class)).contains("Grievance redressal"));
        assertTrue(pageOf(open(TermsActivity.class)).contains("Terms and conditions"));
        assertTrue(pageOf(open(Howtouse.class)).contains("How to use"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensContactsAndPages() {
        FragmentAccountActivity about = open(FragmentAccountActivity.class);
        // The version line is the app_version label, " : " and 1.0.
        assertEquals(about.getString(R.string.app_version) + " : 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        // Without CALL_PHONE the button asks for the permission. Robolectric records the request
        // as a started REQUEST_PERMISSIONS intent.
        about.findViewById(R.id.button).performClick();
        assertEquals("no call without the permission, but a request for it", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(about).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        // Once the permission is granted, the same button starts ACTION_CALL to the support
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        about.findViewById(R.id.button).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+910000000000", call.getDataString());

        about.findViewById(R.id.button2).performClick();
        // The email goes through a chooser, so the SENDTO intent is read from the chooser's
        // EXTRA_INTENT.
        Intent email = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("support@company.example", email.getData().getSchemeSpecificPart());
        assertEquals(about.getString(R.string.subject_here), email.getStringExtra(Intent.EXTRA_SUBJECT));

        // filterEquals compares action, data and package but not extras, so this intent matches
        // what the button sends once the package resolves.
        Intent whatsapp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+910000000000&text=Hello"))
                .setPackage("com.whatsapp");
        about.findViewById(R.id.whatsappbtn).performClick();
        // With no activity resolving the intent, the button starts nothing.
        assertNull("nothing without WhatsApp", shadowOf(about).getNextStartedActivity());
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new ActivityInfo();
        installed.activityInfo.packageName = "com.whatsapp";
        installed.activityInfo.name = "com.whatsapp.Conversation";
        // Registering this resolve info makes the package manager report the package as installed.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(whatsapp, installed);
        about.findViewById(R.id.whatsappbtn).performClick();
        assertTrue(whatsapp.filterEquals(shadowOf(about).getNextStartedActivity()));

        about.findViewById(R.id.privacy).performClick();
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.terms).performClick();
        assertEquals(TermsActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentWithTheUsersDetailsAndAnEmptyTextIsRefused() throws Exception {
        Dashboard dashboard = LoginActivityTest.logInToDashboard("9876543210").get();
        // Feedback opens from the dashboard's options menu, and its screen is built from the
        // intent the menu started.
        shadowOf(dashboard).clickMenuItem(R.id.menu_feedback);
        Feedback feedback = Robolectric.buildActivity(Feedback.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        EditText text = (EditText) feedback.findViewById(R.id.feedback);

        feedback.findViewById(R.id.btn_register).performClick();
        // A blank submit sets the field's error, and nothing is sent.
        assertEquals("feedback Can't be blank", text.getError().toString());

        // Clears earlier toasts, so the wait below can only end on the reply's toast.
        ShadowToast.reset();
        text.setText("Please add UPI top-ups.");
        feedback.findViewById(R.id.btn_register).performClick();
        StubBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        // The field is emptied after a successful send.
        assertEquals("", text.getText().toString());
        // The server keeps each feedback entry with the sender's first name, email and mobile,
        // taken from the account.
        JSONObject sent = server.user("9876543210").getJSONArray("feedback").getJSONObject(0);
        assertEquals("Please add UPI top-ups.", sent.getString("feedback"));
        assertEquals("Asha", sent.getString("first_name"));
        assertEquals("asha@example.com", sent.getString("email"));
        assertEquals("9876543210", sent.getString("mobile"));
    }
}
