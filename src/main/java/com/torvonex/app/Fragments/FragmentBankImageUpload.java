/*
 * Lets the user take or choose a photo of a cheque or passbook, preview it, and upload it as
 * base64 text. A tap on the image opens a dialog that starts the camera or gallery activity.
 * onActivityResult turns the result into a preview and sets imagePath, the shared state that the
 * upload button checks and that getParams reads when the request body is built. On a successful
 * reply the fragment is replaced by FragmentBankDetailsEditable, which fetches the saved details
 * again.
 */
package com.torvonex.app.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ConnectivityHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kosalgeek.android.photoutil.CameraPhoto;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import com.kosalgeek.android.photoutil.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBankImageUpload extends Fragment implements View.OnClickListener {

    /**
     * These request codes must match the checks in the result handler: 1 for the gallery and 0
     * (cameraCaptureCode) for the camera.
     */
    private final int galleryRequestCode = 1, cameraRequestCode = 2;
    private final int cameraCaptureCode = 0;
    private int defaultMode = 1;
    private View rootView;
    private String selectedSource;
    private Spinner bankSpinner;
    private ImageView proofImage;
    private Button uploadButton, viewProofButton;
    private CameraPhoto cameraPhoto;
    private GalleryPhoto photoPicker;
    private ArrayList<String> bankList;
    private String uploadUrl = ApiEndpoints.BANK_IMAGE_UPLOAD_URL, token = "";
    private SharedPreferences preferences;
    private Fragment nextFragment;
    private FragmentTransaction fragmentTransaction;
    /**
     * Local file path of the chosen or captured photo. It is null until a photo is read or saved,
     * and uploadImage is only reached while it is non-empty.
     */
    String imagePath;

    /**
     * Options are matched by their text, so the labels here and the strings compared in the
     * listener must stay identical.
     */
    private void showPickOptions() {
        final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Checked for every choice. With no connection the choice is still recorded in
                // selectedSource, but no activity starts and no message is shown.
                boolean connected = ConnectivityHelper.check(getActivity());
                if (options[item].equals("Take Photo")) {
                    selectedSource = "Take Photo";
                    if (connected) {
                        openCamera();
                    }
                } else if (options[item].equals("Choose from Library")) {
                    selectedSource = "Choose from Library";
                    if (connected) {
                        openGallery();
                    }
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void openCamera() {
        // Without EXTRA_OUTPUT the camera app returns only a small thumbnail bitmap in the
        // result's "data" extra, which is what saveCapturedImage reads.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The result handler treats cameraCaptureCode (0) as a camera capture.
        startActivityForResult(takePictureIntent, cameraCaptureCode);
    }

    private void openGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, galleryRequestCode);
    }

    private void saveCapturedImage(Intent data) {
        // This is the thumbnail bitmap from the extras; the full-size photo is never received
        // here.
        Bitmap photo = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compressed to JPEG at quality 90 in memory, then written to the file in a single call.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // Named by the current time in milliseconds, e.g. 123456789.jpg, in the root of external
        // storage.
        File f = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
            // imagePath is set only after the write succeeds. On either exception the toast shows
            // and the method returns before the preview changes, so the earlier photo and path
            // stay in place.
            imagePath = Uri.fromFile(f).getEncodedPath();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show();
            return;
        }

        // The preview shows the in-memory bitmap, not the file just written.
        proofImage.setImageBitmap(photo);
    }

    private void initViews() {
        bankSpinner = (Spinner) rootView.findViewById(R.id.spi_bank_list);
        proofImage = (ImageView) rootView.findViewById(R.id.bankImgProof);
        uploadButton = (Button) rootView.findViewById(R.id.btnDetailUpload);
        viewProofButton = (Button) rootView.findViewById(R.id.btn_view_proof);

        cameraPhoto = new CameraPhoto(getActivity());
        photoPicker = new GalleryPhoto(getActivity());

        bankList = new ArrayList<>();
        // The spinner holds one fixed label and is not filled from the server.
        bankList.add("Chaque/Passbook Photo");
        // Both the image and the upload button route to this fragment's onClick, which switches on
        // the view id.
        proofImage.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, bankList);
        bankSpinner.setAdapter(arrayAdapter);

        preferences = getActivity().getSharedPreferences("TorvoNex",
                Context.MODE_PRIVATE);
        // Null when no token is stored; getHeaders sends whatever value is here.
        token = preferences.getString("token", null);
    }

    private void uploadImage() {

        // The last argument makes the dialog non-cancelable, so only the response or error handler
        // closes it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Uploading...",
                "Please wait...", false, false);
        // Replaces the dialog's default content with a custom layout over a transparent window.
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, uploadUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply after detach is dropped before anything touches the activity.
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        try {
                            // Success needs data.status to be true. A false status and a body that
                            // cannot be parsed both give the same failure toast and keep the user
                            // on this screen.
                            if (!new JSONObject(response).getJSONObject("data").getBoolean("status")) {
                                Toast.makeText(getActivity(), "Something went Wrong..!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went Wrong..!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(getActivity(), "Image Uplaoded Successfully...!", Toast.LENGTH_SHORT).show();

                        // Replaces the contents of R.id.container so that the details screen,
                        // which reloads from the server, follows a successful upload.
                        nextFragment = new FragmentBankDetailsEditable();
                        fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container, nextFragment);
                        fragmentTransaction.commit();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or server error only the dialog is closed; no message is
                        // shown and the chosen photo stays selected for another try.
                        if (!isAdded()) return;
                        progressDialog.dismiss();

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Stays empty if the file can no longer be read, in which case an empty bank_image
                // is posted.
                String image = "";
                try {
                    // Runs when Volley builds the request body, so it reads imagePath as it is at
                    // send time and decodes the full image then.
                    Bitmap bm = ImageLoader.init().from(imagePath).getBitmap();
                    image = encodeBitmap(bm); //convert image into string in base 64 encoding
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Hashtable rejects null values; image is never null here because it starts as an
                // empty string.
                Map<String, String> params = new Hashtable<>();

                //Adding parameters
                params.put("bank_image", image);

                //returning parameters
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
        // Timeout 90000 ms with one retry. With backoff multiplier 1.0, Volley grows the timeout
        // by 90000 × 1.0, so the retry waits up to 180000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragmentbankimageupload, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Upload Bank Details");

        initViews();
        return rootView;
    }

    /**
     * Compresses at quality 100, then encodes. Every 3 bytes become 4 characters, so a
     * 300,000-byte JPEG becomes about 400,000 characters, plus the line breaks Base64.DEFAULT
     * inserts every 76 characters.
     */
    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored, so any earlier photo and path remain.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == galleryRequestCode) {
                Uri imageUri = data.getData();
                // GalleryPhoto resolves the content URI into a file path that ImageLoader can
                // read.
                photoPicker.setPhotoUri(imageUri);
                // imagePath only takes this value once the photo can be read.
                try {
                    Bitmap bm = ImageLoader.init().from(photoPicker.getPath()).getBitmap();
                    proofImage.setImageBitmap(bm);
                    imagePath = photoPicker.getPath();
                } catch (FileNotFoundException ffe) {
                    Toast.makeText(getActivity(), "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == cameraCaptureCode) {
                // Request code 0 is the one openCamera passes.
                saveCapturedImage(data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bankImgProof:
                showPickOptions();
                break;

            case R.id.btnDetailUpload:
                // Checks both null (nothing chosen yet) and empty before starting an upload.
                if (imagePath == null || imagePath.length() == 0) {
                    Toast.makeText(getActivity(), "Select Image Please", Toast.LENGTH_SHORT).show();
                } else {
                    uploadImage();
                }
                break;
        }
    }
}
