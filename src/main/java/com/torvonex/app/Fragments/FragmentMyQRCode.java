/*
 * Shows the signed-in user's payment QR code card and lets the user save that card as a gallery
 * image. onCreateView inflates the layout, binds the views and then starts two independent
 * authenticated GET requests. The user-details response fills the title, terminal-id and
 * mobile-number texts, and the QR-code response gives an image URL that Picasso loads into the
 * image view. Only the user-details request drives the progress dialog. Tapping the pay button
 * renders the content layout to a bitmap, writes it to a folder under the public Pictures
 * directory and asks the media scanner to index the new file.
 */
package com.torvonex.app.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are null until bindViews runs inside onCreateView, and both request callbacks
 * write to them, so they must not run before binding.
 */
public class FragmentMyQRCode extends Fragment implements View.OnClickListener {

    /**
     * Both URLs are copied from ApiEndpoints when the fragment is constructed, so each request in
     * this instance uses those values.
     */
    private String userDetailsUrl = ApiEndpoints.USER_DETAILS_URL;
    private String qrCodeUrl = ApiEndpoints.QR_CODE_URL;
    private View rootView;
    /**
     * Shared between loadUserDetails, which shows it, and that request's success and error
     * listeners, which dismiss it.
     */
    private ProgressDialog progressDialog;
    private CustomTextView mobileNumberText;
    private CustomTextView terminalIdText;
    private CustomTextView titleText;
    private RelativeLayout contentLayout;
    private ImageView qrCodeImage;
    private FloatingActionButton payButton;

    /**
     * Returns null when the album directory cannot be created or the image cannot be written. The
     * file name is the current time in milliseconds plus ".jpg", so saves made in different
     * milliseconds never share a name.
     */
    private File saveImage(Context context, View view) {
        File image = null;
        String filePath = null;
        // The folder lives under the shared public Pictures directory. mkdirs also creates any
        // missing parent folders, and a false result there is the only early exit before the
        // capture.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "AmeroCash");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.i("ATG", "Can't create directory to save the image");
                return null;
            }
        }
        // Example: with the clock at 123456789 ms, the file becomes
        // "<Pictures>/<folder>/123456789.jpg".
        filePath = mediaStorageDir.getPath() + File.separator +
                System.currentTimeMillis() + ".jpg";
        image = new File(filePath);
        Bitmap bitmap = captureViewBitmap(view);
        try {
            // createNewFile returning false for an existing file is ignored, because
            // FileOutputStream then truncates and rewrites that file anyway.
            image.createNewFile();
            FileOutputStream out = new FileOutputStream(image);
            // Quality 100 is passed as the compression hint, and the bitmap is written straight
            // into the open stream.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The stream is flushed and closed before the result is checked, so it is closed on
            // both the success and the false path.
            out.flush();
            out.close();
            // compress reports a failed write (e.g. a full disk) by returning false, not by
            // throwing.
            if (!written) {
                throw new IOException("The image could not be written.");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("TAG", "There was an issue saving the image.");
            return null;
        }

        // Runs only after a write that did not fail, so the gallery never indexes a partial file
        // from this method.
        scanMediaFile(context, image.getAbsolutePath());

        return image;
    }

    /**
     * Hands one path to MediaScannerConnection.scanFile with no MIME type, letting the scanner
     * infer it. The completion callback is empty, so the resulting content URI is dropped. Any
     * exception is printed and swallowed, so saveImage still returns the file.
     */
    private void scanMediaFile(Context context, String path) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view must already be laid out with a non-zero size, because Bitmap.createBitmap throws
     * for a width or height of 0. ARGB_8888 uses 4 bytes per pixel, so a 1080 x 1200 view costs
     * 5,184,000 bytes.
     */
    private Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        // The canvas draws straight into the new bitmap, so everything drawn below ends up in the
        // returned image.
        Canvas canvas = new Canvas(bitmap);
        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            // Without a background, the white fill keeps the saved image opaque instead of leaving
            // transparent pixels behind the content.
            canvas.drawColor(Color.WHITE);
        }
        // The view and its children are drawn after the background fill, so they appear on top of
        // it.
        view.draw(canvas);
        return bitmap;
    }


    /**
     * The cast assumes the host is an AppCompatActivity that has a support action bar. Otherwise
     * the cast or the setTitle call fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Quick Pay");


        rootView = inflater.inflate(R.layout.fragment_myqrcode, container, false);
        // Binding comes first because both loads write into the bound views when their responses
        // arrive.
        bindViews();
        loadUserDetails();
        loadQrCode();
        return rootView;
    }

    /**
     * The response must hold an object under the key from R.string.data, with the image URL under
     * the key from R.string.key_qrcode. A missing key or malformed JSON is printed and otherwise
     * ignored, and the image keeps its layout default.
     */
    public void loadQrCode() {
        StringRequest request = new StringRequest(Request.Method.GET, qrCodeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // getString needs an attached fragment, so a response that arrives after the
                // fragment is detached is dropped here.
                if (!isAdded()) return;

                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject(getString(R.string.data));

                    String url = jsonObject.getString(getString(R.string.key_qrcode));
                    // Picasso downloads and decodes the image off the main thread and then sets it
                    // on the image view.
                    Picasso.with(getActivity()).load(url).into(qrCodeImage);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and HTTP errors are ignored, so the QR image stays empty and the user gets
            // no message.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Each attempt sends the session token from Dashboard.authToken under the header name
            // held in R.string.token.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(FragmentMyQRCode.this.getString(R.string.token), Dashboard.authToken);

                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        // Volley's policy gives a 90000 ms initial timeout and 2 retries. A multiplier of 1 grows
        // the timeout by itself each retry: 90 s, then 180 s, then 360 s.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 2, 1f));

    }

    /**
     * Each cast must match the widget type in the layout, or a ClassCastException is thrown when
     * the view is created.
     */
    public void bindViews() {
        mobileNumberText = (CustomTextView) rootView.findViewById(R.id.mobilenumber);
        terminalIdText = (CustomTextView) rootView.findViewById(R.id.terminalid);
        titleText = (CustomTextView) rootView.findViewById(R.id.txttitle);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.relativelayout);
        qrCodeImage = (ImageView) rootView.findViewById(R.id.barcodeimage);
        payButton = (FloatingActionButton) rootView.findViewById(R.id.paymoney);
        // The fragment itself handles the click, and onClick sorts clicks by view id.
        payButton.setOnClickListener(this);
    }

    /**
     * Shows a blocking progress dialog, then requests the user profile. The JSON must nest the
     * fields as data → user → {loyalty id, mobile, first name, last name}, with each key read from
     * a string resource. Any missing field aborts the whole update through the JSONException
     * catch.
     */
    public void loadUserDetails() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.loading));
        // The custom layout replaces the dialog's default content, and the transparent window
        // background leaves only that layout visible.
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.GET, userDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                // Dismissed before parsing, so a malformed response still closes the dialog.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject(getString(R.string.data));
                    jsonObject = jsonObject.getJSONObject(getString(R.string.user));
                    String loyaltyId = jsonObject.getString(getString(R.string.loyalty_id));
                    String mobileNumber = jsonObject.getString(getString(R.string.key_mobile));
                    String firstName = jsonObject.getString(getString(R.string.key_firstname));
                    String lastName = jsonObject.getString(getString(R.string.key_lastname));
                    // Example: first name "Ana" and last name "Lee" give "<topay> Ana Lee
                    // <scanqrcode>", with single spaces between the four parts.
                    titleText.setText(getString(R.string.topay) + " " + firstName + " " + lastName + " " + getString(R.string.scanqrcode));
                    // The prefix is joined to the id with no separator.
                    terminalIdText.setText(getString(R.string.tid) + loyaltyId);
                    mobileNumberText.setText(mobileNumber);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Checked before dismissing, which skips the dismiss once the fragment is
                // detached.
                if (!isAdded()) return;

                progressDialog.dismiss();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(FragmentMyQRCode.this.getString(R.string.token), Dashboard.authToken);

                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        // Here the retry count is 1, so the worst case is a 90 s attempt followed by a 180 s
        // attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));


    }

    @Override
    public void onClick(View v) {

        // Only the pay button is registered with this listener, so other ids fall through and
        // nothing happens.
        if (v.getId() == R.id.paymoney) {
            // Saves the QR code card as an image in the gallery
            File screenshotFile = saveImage(getActivity(), contentLayout);

            // null comes from a failed directory creation or a failed write.
            if (screenshotFile != null) {
                Toast.makeText(getActivity(), "Image saved to the gallery!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show();
                Log.i("TAG", "Oops! Image could not be saved.");
            }

        }
    }
}
