/*
 * Robolectric tests of the bank-details flow in BankDetailsActivity, run against the StubServer.
 * The flow has three steps, each shown in R.id.container: a details form, then a proof-image
 * upload, then an editable view of what was stored. Before each test a fixed user logs in and
 * opens the screen from the dashboard menu. The helpers fill and send the form, choose a proof
 * through the chooser dialog and upload it. Some tests point a static ApiEndpoints URL at a canned
 * reply and restore it afterwards.
 */
package com.torvonex.app.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.Fragments.FragmentBankDetailUpload;
import com.torvonex.app.Fragments.FragmentBankDetailsEditable;
import com.torvonex.app.Fragments.FragmentBankImageUpload;
import com.torvonex.app.R;
import com.torvonex.app.StubBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BankDetailsTest {
    /**
     * The mobile number the user logs in with, also used to read that user's account record from
     * the server.
     */
    private static final String ASHA = "9876543210";
    private StubServer server;
    private BankDetailsActivity bank;

    @Before
    public void openBankDetails() throws Exception {
        server = StubBackend.server();
        // Logs in to the dashboard and opens the bank screen through its menu item, as a user
        // would.
        bank = ProfileTest.openFromMenu(LoginActivityTest.logInToDashboard(ASHA).get(), R.id.menu_bank, BankDetailsActivity.class);
    }

    private Fragment step(Class<? extends Fragment> fragment) throws InterruptedException {
        // Step changes happen after replies, so this hands StubBackend.await a check on the
        // container's fragment type and then returns that fragment.
        StubBackend.await(() -> fragment.isInstance(bank.getSupportFragmentManager().findFragmentById(R.id.container)));
        return bank.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static EditText field(Fragment step, int id) {
        // The cast requires every id passed here to be an EditText in the step's view.
        return (EditText) step.getView().findViewById(id);
    }

    /** Fills the details form and sends it; the bank name stays empty when it is null. */
    private void sendDetails(Fragment details, String bankName) {
        field(details, R.id.et_account_name).setText("Asha Patel");
        field(details, R.id.et_account_number).setText("50100012345678");
        // An empty bank name is how the first test triggers the form's missing-field error.
        field(details, R.id.et_bank_name).setText(bankName == null ? "" : bankName);
        field(details, R.id.et_bank_branch).setText("Navrangpura");
        field(details, R.id.et_ifsc).setText("HDFC0000123");
        details.getView().findViewById(R.id.btn_next).performClick();
    }

    /** Taps the proof image and chooses a source: 0 camera, 1 gallery; returns the request made. */
    private Intent pickProof(Fragment upload, int source) {
        upload.getView().findViewById(R.id.bankImgProof).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
        // Returns the intent that was started for a result, so the caller can feed a result back
        // through receiveResult with that same intent.
        return shadowOf(bank).getNextStartedActivityForResult().intent;
    }

    private JSONObject uploadProof(Fragment upload) throws Exception {
        upload.getView().findViewById(R.id.btnDetailUpload).performClick();
        // Waits on the success toast, spelled exactly as the app shows it, because the upload is
        // answered asynchronously.
        StubBackend.await(() -> "Image Uplaoded Successfully...!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject account = server.user(ASHA);
        // The stored proof must decode from Base64 and begin with the two expected bytes; the
        // account record is returned for further checks.
        byte[] image = Base64.decode(account.getString("bank_image_data"), Base64.DEFAULT);
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
        return account;
    }

    @Test
    public void detailsThenAGalleryProofAreSavedAndShown() throws Exception {
        Fragment details = step(FragmentBankDetailUpload.class);
        sendDetails(details, null);
        // The first send, with no bank name, must mark the field and store nothing on the server.
        assertEquals("Enter Bank Name", field(details, R.id.et_bank_name).getError().toString());
        assertFalse(server.user(ASHA).has("account_number"));
        sendDetails(details, "HDFC Bank");
        Fragment upload = step(FragmentBankImageUpload.class);
        assertEquals("Bank Details Added Successfully..!", ShadowToast.getTextOfLatestToast());

        upload.getView().findViewById(R.id.btnDetailUpload).performClick();
        // Uploading before any picture is chosen is refused with a toast.
        assertEquals("Select Image Please", ShadowToast.getTextOfLatestToast());
        Intent gallery = pickProof(upload, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real 40 by 30 JPEG is written to the cache directory, and its file Uri is returned as
        // the gallery's result.
        File photo = new File(bank.getCacheDir(), "passbook.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(bank).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The chosen picture must appear in the preview before it is uploaded.
        assertTrue(((ImageView) upload.getView().findViewById(R.id.bankImgProof)).getDrawable() instanceof BitmapDrawable);
        JSONObject account = uploadProof(upload);

        Fragment shown = step(FragmentBankDetailsEditable.class);
        // The editable step fills its fields from a later reply, so the test waits for the IFSC
        // before reading the other fields.
        StubBackend.await(() -> field(shown, R.id.et_ifsc).getText().toString().equals("HDFC0000123"));
        assertEquals("Asha Patel", field(shown, R.id.et_account_name).getText().toString());
        assertEquals("50100012345678", field(shown, R.id.et_account_number).getText().toString());
        assertEquals("HDFC Bank", field(shown, R.id.et_bank_name).getText().toString());
        // The branch is checked on the stored record rather than on a field.
        assertEquals("Navrangpura", account.getString("bank_branch"));
        StubBackend.awaitImage((ImageView) shown.getView().findViewById(R.id.bankImgProofedit));
    }

    private static Intent cameraPhoto() {
        // The camera returns its picture as a Bitmap in the "data" extra, so only that extra is
        // supplied.
        return new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void aDetailsReplyWithoutItsDataIsShownAsAServerError() throws Exception {
        String saved = ApiEndpoints.BANK_DETAILS_URL;
        // ApiEndpoints URLs are static, so each swap is undone in finally and later tests reach
        // the stub's real endpoint again.
        ApiEndpoints.BANK_DETAILS_URL = StubBackend.replying(200, "{}");
        try {
            // bank is replaced so that step and the dialog checks refer to this fresh screen.
            bank = Robolectric.buildActivity(BankDetailsActivity.class).setup().get();
            sendDetails(step(FragmentBankDetailUpload.class), "HDFC Bank");
            // The dialog is captured right after sending and before the reply, so the test can
            // check afterwards that the progress dialog was closed.
            Dialog progress = ShadowDialog.getLatestDialog();
            StubBackend.awaitReplies();
            assertFalse(progress.isShowing());
            // The error reply opens a new dialog, and its message view holds the text.
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("Server Error", message.getText().toString());
        } finally {
            ApiEndpoints.BANK_DETAILS_URL = saved;
        }
    }

    @Test
    public void aProofPhotoThatCannotBeSavedOrReadIsNotUploaded() throws Exception {
        sendDetails(step(FragmentBankDetailUpload.class), "HDFC Bank");
        Fragment upload = step(FragmentBankImageUpload.class);
        // The camera's photo can't be written: where the storage should be there is a file.
        File notADirectory = new File(bank.getCacheDir(), "storage");
        assertTrue(notADirectory.createNewFile());
        // Robolectric then reports this plain file as the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(notADirectory.toPath());
        shadowOf(bank).receiveResult(pickProof(upload, 0), Activity.RESULT_OK, cameraPhoto());
        assertEquals("Something Wrong while choosing photos", ShadowToast.getTextOfLatestToast());
        // The gallery's photo can't be read.
        Intent gallery = pickProof(upload, 1);
        // The Uri names a file that was never written, so it cannot be read.
        shadowOf(bank).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(bank.getCacheDir(), "gone.jpg"))));
        assertEquals("Something Wrong while choosing photos", ShadowToast.getTextOfLatestToast());
        upload.getView().findViewById(R.id.btnDetailUpload).performClick();
        // Neither failed pick left a picture behind, so the upload is still refused.
        assertEquals("Select Image Please", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProofTheServerRefusesIsNotShownAsUploaded() throws Exception {
        String saved = ApiEndpoints.BANK_IMAGE_UPLOAD_URL;
        // A well-formed reply whose status is false.
        ApiEndpoints.BANK_IMAGE_UPLOAD_URL = StubBackend.replying(200, "{\"data\":{\"status\":false}}");
        try {
            sendDetails(step(FragmentBankDetailUpload.class), "HDFC Bank");
            Fragment upload = step(FragmentBankImageUpload.class);
            shadowOf(bank).receiveResult(pickProof(upload, 0), Activity.RESULT_OK, cameraPhoto());
            upload.getView().findViewById(R.id.btnDetailUpload).performClick();
            StubBackend.awaitReplies();
            assertEquals("Something went Wrong..!", ShadowToast.getTextOfLatestToast());
            // The upload step stays in place instead of moving on to the stored details.
            assertTrue(upload.isAdded());
        } finally {
            ApiEndpoints.BANK_IMAGE_UPLOAD_URL = saved;
        }
    }

    /** Leaves the screen with the details, then the proof, then the stored details on their way. */
    @Test
    public void aReplyAfterTheUserLeftABankStepIsDropped() throws Exception {
        // left counts how far each round gets before leaving, and each round builds its own
        // screen; the test passes when no late reply throws after destroy.
        for (int left = 0; left < 3; left++) {
            ActivityController<BankDetailsActivity> screen = Robolectric.buildActivity(BankDetailsActivity.class).setup();
            bank = screen.get();
            sendDetails(step(FragmentBankDetailUpload.class), "HDFC Bank");
            if (left > 0) {
                Fragment upload = step(FragmentBankImageUpload.class);
                shadowOf(bank).receiveResult(pickProof(upload, 0), Activity.RESULT_OK, cameraPhoto());
                upload.getView().findViewById(R.id.btnDetailUpload).performClick();
            }
            if (left > 1) {
                // Task by task, so the screen is left before the stored details can come back.
                ShadowLooper looper = shadowOf(Looper.getMainLooper());
                // Runs at most 2000 tasks with 5 ms sleeps, about 10 seconds in all, stopping once
                // the editable step is in the container.
                for (int i = 0; i < 2000 && !(bank.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentBankDetailsEditable); i++) {
                    Thread.sleep(5);
                    looper.runOneTask();
                }
                step(FragmentBankDetailsEditable.class);
                // As in an app that has shown no picture yet.
                Field picasso = Picasso.class.getDeclaredField("singleton");
                picasso.setAccessible(true);
                // Clearing Picasso's static singleton through reflection means the late image load
                // must build Picasso anew.
                picasso.set(null, null);
            }
            // The screen is destroyed first, and only then are the outstanding replies awaited.
            screen.pause().stop().destroy();
            StubBackend.awaitReplies();
        }
    }

    @Test
    public void aCameraPhotoCanBeTheProof() throws Exception {
        sendDetails(step(FragmentBankDetailUpload.class), "HDFC Bank");
        Fragment upload = step(FragmentBankImageUpload.class);
        Intent camera = pickProof(upload, 0);
        // Choice 0 asks the camera for a picture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(bank).receiveResult(camera, Activity.RESULT_OK, photo);
        // The camera picture goes through the same upload and Base64 check as the gallery one.
        uploadProof(upload);
        step(FragmentBankDetailsEditable.class);
    }
}
