/*
 * Checks KYC verification by Aadhaar number with an OTP and by PAN, plus the document screen.
 * proof opens NewKycDocuments from the dashboard menu, picks a spinner entry and waits for the
 * matching fragment. verify types a number and taps that fragment's verify button. Results are
 * read from the server's stored account: its kyc_verified flag, PAN and last OTP. Picasso's static
 * singleton is swapped by reflection to record image addresses, and @After clears it again.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.Fragments.AadhaarCardFragment;
import com.torvonex.app.Fragments.PanCardFragment;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KycTest {
    /**
     * Made unverified in the setup, so each test can watch the flag change from 0 to 1.
     */
    private static final String RAVI = "9876500001";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubBackend.server();
        // Ravi as an account whose KYC is still to be done (both seed accounts are verified).
        server.user(RAVI).put("kyc_verified", "0");
    }

    /** KYC from the main screen's menu with a proof chosen: 1 Aadhaar, 2 PAN. */
    private Fragment proof(int choice) throws Exception {
        // Logs in as RAVI and opens KYC through the menu item.
        return proof(ProfileTest.openFromMenu(LoginActivityTest.logInToDashboard(RAVI).get(), R.id.menu_kyc_upload, NewKycDocuments.class), choice);
    }

    private static Fragment proof(NewKycDocuments kyc, int choice) throws Exception {
        ((Spinner) kyc.findViewById(R.id.spn_proof)).setSelection(choice);
        Class<?> proof = choice == 1 ? AadhaarCardFragment.class : PanCardFragment.class;
        StubBackend.await(() -> proof.isInstance(kyc.getSupportFragmentManager().findFragmentById(R.id.frameLayout)));
        return kyc.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static EditText verify(Fragment proof, String number) {
        // Both proof fragments use the same cardNumber and verify ids, so one helper serves both.
        EditText field = (EditText) proof.getView().findViewById(R.id.cardNumber);
        field.setText(number);
        proof.getView().findViewById(R.id.verify).performClick();
        return field;
    }

    private static void awaitToast(String text) throws InterruptedException {
        StubBackend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aadhaarIsVerifiedWithTheOtpSentToTheUsersMobile() throws Exception {
        Fragment aadhaar = proof(1);
        assertTrue(aadhaar instanceof AadhaarCardFragment);
        verify(aadhaar, "234123412346");
        Intent otpScreen = StubBackend.awaitStarted(aadhaar.getActivity(), OtpVerificationForKYC.class);
        assertEquals("234123412346", otpScreen.getStringExtra("aadhaarno"));
        // The server's last OTP for this mobile, read directly, so the code sent never needs to be
        // seen.
        String otp = server.lastOtp(RAVI);

        OtpVerificationForKYC verification = Robolectric.buildActivity(OtpVerificationForKYC.class, otpScreen).setup().get();
        EditText otpField = (EditText) verification.findViewById(R.id.otp);
        // Picks a code certain to differ from the real one.
        otpField.setText(otp.equals("111111") ? "222222" : "111111");
        verification.findViewById(R.id.verify).performClick();
        awaitToast(verification.getString(R.string.otp_notmatch));
        // A wrong code leaves the account unverified.
        assertEquals("0", server.user(RAVI).getString("kyc_verified"));

        otpField.setText(otp);
        verification.findViewById(R.id.verify).performClick();
        awaitToast(verification.getString(R.string.kyc_aadhaar_verified));
        // A correct code shows the toast, closes the screen and sets the flag to 1.
        assertTrue(verification.isFinishing());
        assertEquals("1", server.user(RAVI).getString("kyc_verified"));
    }

    @Test
    public void anAadhaarNumberIsCheckedBeforeItIsSent() throws Exception {
        Fragment aadhaar = proof(1);
        // These fail in turn: an empty field, eleven digits, then twelve digits differing from the
        // accepted number only in the last digit. So the check covers more than length.
        assertEquals("Please Enter Detail", verify(aadhaar, "").getError().toString());
        assertEquals("Please Enter Valid Detail", verify(aadhaar, "23412341234").getError().toString());
        assertEquals("Please Enter Valid Number", verify(aadhaar, "234123412345").getError().toString());
        // None of the rejected numbers reached the server: no OTP was recorded and no screen was
        // started.
        assertNull(server.lastOtp(RAVI));
        assertNull(shadowOf(aadhaar.getActivity()).getNextStartedActivity());
    }

    @Test
    public void aPanIsCheckedByItsPatternThenVerifiedOnceAmongAccounts() throws Exception {
        // Gives this PAN to another account so it is already taken.
        server.user("9876543210").put("pan_number", "AAAPL1234C");
        Fragment pan = proof(2);
        assertTrue(pan instanceof PanCardFragment);
        verify(pan, "abcde1234f");
        // A lower-case PAN fails the pattern on the device; the toast appears at once, without a
        // server round trip.
        assertEquals("Please Enter Valid Pan Number", ShadowToast.getTextOfLatestToast());
        verify(pan, "AAAPL1234C");
        // The taken PAN passes the pattern but is refused by the server, and the flag stays 0.
        awaitToast("Please Enter Valid Details.");
        assertEquals("0", server.user(RAVI).getString("kyc_verified"));

        // A PAN held by no other account is stored on this account and marks it verified.
        verify(pan, "BNZPK5678M");
        awaitToast("Pan Card Verified Successfully.");
        assertEquals("BNZPK5678M", server.user(RAVI).getString("pan_number"));
        assertEquals("1", server.user(RAVI).getString("kyc_verified"));
    }

    @Test
    public void theIdentityNumbersSentAreNotLogged() throws Exception {
        Fragment aadhaar = proof(1);
        verify(aadhaar, "234123412346");
        StubBackend.awaitStarted(aadhaar.getActivity(), OtpVerificationForKYC.class);
        verify(proof((NewKycDocuments) aadhaar.getActivity(), 2), "BNZPK5678M");
        awaitToast("Pan Card Verified Successfully.");
        // Every log line of the run is searched for either number.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains("234123412346") || String.valueOf(item.msg).contains("BNZPK5678M"));
        }
    }

    @Test
    public void aReplyAfterTheUserLeftTheProofIsDropped() throws Exception {
        Dashboard dashboard = LoginActivityTest.logInToDashboard(RAVI).get();
        // Once for Aadhaar, once for PAN, each on a fresh KYC screen opened from the same
        // dashboard.
        for (int choice : new int[]{1, 2}) {
            shadowOf(dashboard).clickMenuItem(R.id.menu_kyc_upload);
            ActivityController<NewKycDocuments> kyc = Robolectric.buildActivity(NewKycDocuments.class,
                    StubBackend.awaitStarted(dashboard, NewKycDocuments.class)).setup();
            verify(proof(kyc.get(), choice), choice == 1 ? "234123412346" : "BNZPK5678M");
            // The screen is destroyed right after verify, before the reply has been handled.
            kyc.pause().stop().destroy();
            StubBackend.awaitReplies();
        }
        // The PAN request still reached the server, so the account ends verified though no screen
        // saw the reply.
        assertEquals("1", server.user(RAVI).getString("kyc_verified"));
    }

    /**
     * Stands in for the image host in place of Picasso's downloader: every address gets a small
     * bitmap and is kept in the list returned.
     */
    private static List<String> imageHost() throws Exception {
        // Synchronized because Picasso calls the downloader from its own threads.
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) {
                asked.add(uri.toString());
                // Every request gets the same 4x4 bitmap, so nothing is fetched from the network.
                return new Response(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), false, 0);
            }

            @Override
            public void shutdown() {
            }
        }).build();
        // Picasso keeps its shared instance in a private static field. Setting it makes the app's
        // image loads use this builder's downloader.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
        return asked;
    }

    /** Puts Picasso back on the network: its singleton outlives the test. */
    @After
    public void dropImageHost() throws Exception {
        // Clearing the field lets the next use build Picasso afresh.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @Test
    public void kycDocumentsShowTheUsersImagesOrNoneWhenTheSessionHasEnded() throws Exception {
        // The documents the user has on the server (no screen of the app uploads them).
        server.user(RAVI).put("photo", "kyc/ravi-photo.jpg").put("photoid", "kyc/ravi-pan.jpg")
                .put("address_proof", "kyc/ravi-address.jpg");
        List<String> asked = imageHost();
        Dashboard dashboard = LoginActivityTest.logInToDashboard(RAVI).get();
        RetrieveActivity documents = ProfileTest.openFromMenu(dashboard, R.id.menu_kyc_documents, RetrieveActivity.class);
        ImageView address = (ImageView) documents.findViewById(R.id.img3);
        StubBackend.awaitImage(address);
        // Each requested address is IMAGE_BASE_URL followed by the path stored on the account.
        assertTrue(asked.containsAll(Arrays.asList(ApiEndpoints.IMAGE_BASE_URL + "kyc/ravi-photo.jpg",
                ApiEndpoints.IMAGE_BASE_URL + "kyc/ravi-pan.jpg", ApiEndpoints.IMAGE_BASE_URL + "kyc/ravi-address.jpg")));

        // With a token the server rejects, the documents screen gets no paths and must show the
        // noimage placeholder in all three views.
        Dashboard.authToken = "ended";
        RetrieveActivity none = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
        for (int id : new int[]{R.id.img1, R.id.img2, R.id.img3}) {
            ImageView image = (ImageView) none.findViewById(id);
            // The placeholder is set after the refused reply, so each view is waited on.
            StubBackend.await(() -> image.getDrawable() != null);
            assertEquals(R.drawable.noimage, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void kycDocumentsWhoseReplyCannotBeReadShowPlaceholdersCloseTheDialogAndSaySo() throws Exception {
        LoginActivityTest.logInToDashboard(RAVI).get();
        String saved = ApiEndpoints.USER_DETAILS_URL;
        // Points the details request at a reply with a status but no account fields; the old url
        // is put back in finally.
        ApiEndpoints.USER_DETAILS_URL = StubBackend.replying(200, "{\"data\":{\"status\":true}}");
        try {
            RetrieveActivity documents = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
            SendAlcTest.awaitToast(documents.getString(R.string.try_latter));
            // The loading dialog is closed even though the reply could not be used.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            for (int id : new int[]{R.id.img1, R.id.img2, R.id.img3}) {
                ImageView image = (ImageView) documents.findViewById(id);
                assertEquals(R.drawable.noimage, shadowOf(image.getDrawable()).getCreatedFromResId());
            }
        } finally {
            ApiEndpoints.USER_DETAILS_URL = saved;
        }
    }
}
