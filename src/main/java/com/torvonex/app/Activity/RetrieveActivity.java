/*
 * Fetches the signed-in user's profile once when the screen opens and shows three KYC document
 * images from it: a photo, a photo ID and an address proof. onCreate binds the three ImageViews
 * through initViews before loadKycDocuments sends the request, because the response callbacks
 * write into those views. A progress dialog covers the screen from the moment the request is sent
 * until the outcome is known: images queued, placeholders set, a parse failure or a network error.
 * The request carries the token from Dashboard.authToken as a header.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity is used to retrieve the images of Kyc documents via URL and
 * display them to the sign in user.
 */
public class RetrieveActivity extends AppCompatActivity {
    /**
     * The profile endpoint; each call to loadKycDocuments requests this same URL.
     */
    private String requestUrl = ApiEndpoints.USER_DETAILS_URL;
    /**
     * Kept as a field so the response and error callbacks, which run later, can close the dialog
     * that loadKycDocuments opened.
     */
    private ProgressDialog progressDialog;
    private ImageView photoImage, photoIdImage, addressProofImage;
    /**
     * This Methods get the images of Kyc Documents and display application.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_retrieve);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.kyc_doc);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        ActivityHelper activityHelper = new ActivityHelper(RetrieveActivity.this);
        activityHelper.init();
        // initViews must run first because the request callbacks set images on these three fields.
        initViews();
        loadKycDocuments();
    }
    /**
     * This Methods is used to bind  the views of application.
     */
    public void initViews() {
        photoImage = (ImageView) findViewById(R.id.img1);
        photoIdImage = (ImageView) findViewById(R.id.img2);
        addressProofImage = (ImageView) findViewById(R.id.img3);
    }
    /**
     * This Methods is get images from server via URL .
     */
    public void loadKycDocuments() {
        // ProgressDialog.show displays the dialog at once; setContentView then replaces its
        // default body with the custom layout, and the transparent window background lets only
        // that layout show.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final StringRequest profileRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expected shape: a data object containing a user object and a boolean
                            // status, with keys taken from string resources. A missing key throws
                            // JSONException, which shows the placeholders and closes the dialog
                            // with the try-again message.
                            JSONObject inner = new JSONObject(response).getJSONObject(getString(R.string.data));
                            JSONObject user = inner.getJSONObject(getString(R.string.user));
                            boolean status = inner.getBoolean(getString(R.string.status));
                            // A false status means there are no documents to show, so all three
                            // views get the noimage placeholder and, unlike a parse failure, no
                            // toast appears.
                            if (status) {
                                // Each image URL is ApiEndpoints.IMAGE_BASE_URL followed by the path
                                // stored on the user object, one path per ImageView.
                                Picasso.with(getApplicationContext()).load(
                                        ApiEndpoints.IMAGE_BASE_URL + user.getString(getString(R.string.key_photo)))
                                        .into(photoImage);
                                Picasso.with(getApplicationContext()).load(
                                        ApiEndpoints.IMAGE_BASE_URL + user.getString(getString(R.string.key_photoid)))
                                        .into(photoIdImage);
                                Picasso.with(getApplicationContext()).load(
                                        ApiEndpoints.IMAGE_BASE_URL + user.getString(getString(R.string.key_address_proof)))
                                        .into(addressProofImage);
                                // Picasso loads images asynchronously, so the dialog closes as
                                // soon as the three loads are queued, not when the images appear.
                                progressDialog.dismiss();
                            } else {
                                photoImage.setImageResource(R.drawable.noimage);
                                photoIdImage.setImageResource(R.drawable.noimage);
                                addressProofImage.setImageResource(R.drawable.noimage);
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            photoImage.setImageResource(R.drawable.noimage);
                            photoIdImage.setImageResource(R.drawable.noimage);
                            addressProofImage.setImageResource(R.drawable.noimage);
                            progressDialog.dismiss();
                            ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network or HTTP error only closes the dialog; the views keep what the layout
                // shows and no message is displayed.
                progressDialog.dismiss();
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header name comes from a string resource, and its value is the session token
                // held by Dashboard.
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(profileRequest);
        // Allows 90 seconds per attempt and one retry; with a backoff multiplier of 1.0, Volley
        // doubles the timeout for the retry to 180 seconds.
        profileRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0F));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; super still handles the item.
        if (item.getItemId() == android.R.id.home)
            this.finish();
        return super.onOptionsItemSelected(item);
    }

}
