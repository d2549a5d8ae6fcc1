/*
 * Loads the card in two async stages that share one progress dialog. A Volley GET with the token
 * header returns JSON whose data object holds an image URL, and Glide then loads that URL into
 * cardImage. The dialog closes when the image loads, when Glide fails, when the JSON cannot be
 * parsed, or when the request errors. The copy button reads Dashboard.loyaltyId at click time,
 * while the help text reads Dashboard.cityContactMobile once in onCreate.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the card image whose URL comes from QR_CODE_URL, and copies Dashboard.loyaltyId to the
 * clipboard.
 */
public class VirtualCardsActivity extends AppCompatActivity {

    private ImageView cardImage;
    CustomButton copyButton;
    private ProgressDialog progressDialog;
    private TextView referText;

    public void loadQrCode() {
        progressDialog = ProgressDialog.show(VirtualCardsActivity.this, "Please Wait", "Loading");
        // The dialog's content is swapped for a custom layout on a transparent window, so only
        // that layout shows.
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StringRequest sr = new StringRequest(Request.Method.GET, ApiEndpoints.QR_CODE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the activity is finishing or destroyed is dropped,
                // since Glide.with rejects a destroyed activity; the dialog is not dismissed on
                // this path.
                if (isFinishing() || isDestroyed()) return;
                try {
                    Log.e("VirtualCardsActivity", "onResponse: " + response);
                    JSONObject jsonObject = new JSONObject(response).getJSONObject(VirtualCardsActivity.this.getString(R.string.data));
                    // The progress dialog stays until the card image has loaded or failed
                    Glide.with(VirtualCardsActivity.this).load(jsonObject.getString(VirtualCardsActivity.this.getString(R.string.key_qrcode))).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            VirtualCardsActivity.this.progressDialog.dismiss();
                            // Returning false lets Glide go on and put the drawable into
                            // cardImage; true would mean the listener had handled it.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            VirtualCardsActivity.this.progressDialog.dismiss();
                            // False again, so Glide still applies its normal failure handling to
                            // the target.
                            return false;
                        }
                    }).into(VirtualCardsActivity.this.cardImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No Glide load was started, so the dialog has to be closed here or it would
                    // stay up.
                    VirtualCardsActivity.this.progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors close the dialog with no message, and the image view stays empty.
                VirtualCardsActivity.this.progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(VirtualCardsActivity.this.getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(sr);
        // 90 second timeout and no retries, so a single failure goes straight to the error
        // listener.
        sr.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before loadQrCode, whose callback writes into cardImage.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_cards);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        new ActivityHelper(this).init();
        this.cardImage = (ImageView) findViewById(R.id.virtualcard);
        this.copyButton = (CustomButton) findViewById(R.id.copyBtn);
        this.referText = (TextView) findViewById(R.id.refertxt);
        this.referText.setText("For loading ALC call on " + Dashboard.cityContactMobile);
        this.copyButton.setText("Copy Card Number");
        this.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", Dashboard.loyaltyId));
                Toast.makeText(getApplicationContext(), "Card Number is Copied", Toast.LENGTH_SHORT).show();
            }
        });
        loadQrCode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the result of super is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
