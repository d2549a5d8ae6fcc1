/*
 * Displays one transaction fetched from the server, using the id passed in the launching intent.
 * onCreate reads the auth token from the "TorvoNex" preferences and the "Transactionid" and
 * optional "image" extras, then calls bindViews and loadTransaction in that order, because the
 * response handler writes into the bound views. loadTransaction shows a progress dialog and sends
 * an authenticated GET through the app-wide Volley queue. On a successful reply it fills in the
 * sender avatar, names, date, signed amount, id and note.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.drawable.TextDrawable;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ImageTransform;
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

public class TransactionDetails extends AppCompatActivity {
    private TextView senderNameText, dateTimeText, amountText, receiverName, senderName, statusText, transactionIdText,
            noteText;
    /**
     * fromUser holds the response's from_user value, and its first character becomes the letter
     * avatar.
     */
    private String transactionId,fromUser;
    private ImageView senderImage;
    private SharedPreferences prefs;
    private String token;
    private ProgressDialog progressDialog;
    /**
     * "00" means no image extra was supplied; onCreate overwrites it only when the intent carries
     * "image".
     */
    private String profileImageUrl = "00";

    /**
     * Looks up every view the response handler writes to, so it must run before loadTransaction.
     */
    public void bindViews() {
        senderImage = (ImageView) findViewById(R.id.senderimage);
        senderNameText = (TextView) findViewById(R.id.sendernametext);
        dateTimeText = (TextView) findViewById(R.id.datetimetext);
        amountText = (TextView) findViewById(R.id.alctransferamount);
        senderName = (TextView) findViewById(R.id.sendername);
        receiverName = (TextView) findViewById(R.id.receivername);
        statusText = (TextView) findViewById(R.id.statustext);
        transactionIdText = (TextView) findViewById(R.id.transactionidvalue);
        noteText = (TextView) findViewById(R.id.notevalue);
    }

    public void loadTransaction() {
        // The dialog is given a custom layout and a transparent window so only the custom progress
        // view shows. It is closed at the start of onResponse and in the error listener.
        progressDialog = ProgressDialog.show(this, "Please wait", "Loading...");
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The request is a GET to transactionDetailUrl with the transaction id appended to its
        // end.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ApiEndpoints.transactionDetailUrl + transactionId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("TransactionDetails", "onResponse: " + response);

                        try {
                            // The transactions object is read before status is checked, so it must
                            // be present even when status is false. Otherwise a JSONException is
                            // printed and no view is updated.
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            JSONObject jsonObject = data.getJSONObject("transactions");
                            boolean status = data.getBoolean("status");
                            fromUser = jsonObject.getString("from_user");
                            if (status) {

// Avatar choice: an empty or literal "null" to_photo gives a letter avatar. Otherwise the image
// extra is loaded with Picasso if one was passed, and the letter avatar is used again if it was
// not.
if (jsonObject.getString("to_photo").equalsIgnoreCase("") || jsonObject.getString("to_photo").equalsIgnoreCase("null")) {

    int fillcolor = Color.parseColor("#ff6000");
    // The letter avatar is the first character of from_user in bold orange sans-serif on a white
    // 175x175 rounded rectangle with corner radius 90; for example, "Ravi" shows "R".
    TextDrawable tb = TextDrawable.builder().beginConfig().withBorder(10).textColor(fillcolor).useFont(Typeface.SANS_SERIF).fontSize(90).bold().width(175).height(175).endConfig()
            .buildRoundRect(String.valueOf(fromUser.charAt(0)), Color.WHITE, 90);
    senderImage.setImageDrawable(tb);

}

                                else if (!profileImageUrl.equals("00")) {
                                    Picasso.with(getApplicationContext()).load(profileImageUrl)
                                            .transform(new ImageTransform()).into(senderImage);
                                }

                                else{
                                    int fillcolor = Color.parseColor("#ff6000");
                                    TextDrawable tb = TextDrawable.builder().beginConfig().withBorder(10).textColor(fillcolor).useFont(Typeface.SANS_SERIF).fontSize(90).bold().width(175).height(175).endConfig()
                                            .buildRoundRect(String.valueOf(fromUser.charAt(0)), Color.WHITE, 90);
                                    senderImage.setImageDrawable(tb);
                                }



                                senderNameText.setText(fromUser);
                                dateTimeText.setText(jsonObject.getString(getString(R.string.key_created_at)));
                                // A from_loyalty_id equal to the literal string "null" is shown as
                                // "Admin".
                                if (jsonObject.getString("from_loyalty_id").equalsIgnoreCase("null")) {
                                    senderName.setText("Admin");
                                } else {
                                    senderName.setText(jsonObject.getString("from_loyalty_id"));
                                }
                                receiverName.setText(jsonObject.getString("to_loyalty_id"));
                                // Type "add" (any case) gets a plus sign and any other type a
                                // minus. Amount "50" shows " + 50" for "add" and " - 50" for
                                // "deduct".
                                if (jsonObject.getString("type").equalsIgnoreCase("add"))
                                    amountText.setText(" + " + jsonObject.getString("amount"));
                                else amountText.setText(" - " + jsonObject.getString("amount"));
                                // The status text is fixed to "Complete" for any record returned
                                // with status true.
                                statusText.setText("Complete");
                                transactionIdText.setText(jsonObject.getString("transaction_id"));
                                noteText.setText(jsonObject.getString("note"));
                            } else {
                                // A false status shows both a literal Toast and the
                                // user_not_available message through ToastHelper.
                                progressDialog.dismiss();
                                Toast.makeText(TransactionDetails.this, "User Data Not Available..!", Toast.LENGTH_SHORT).show();
                                ToastHelper.showToast(getString(R.string.user_not_available), getApplicationContext());

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed request only closes the dialog; the views stay empty and no message is
                // shown.
                progressDialog.dismiss();


            }
        }) {


            // Sends the value saved under "token" in preferences as a "token" header, or null if
            // nothing was saved.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);


                return map;


            }

        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        // Sets a 90000 ms initial timeout, one retry and a backoff multiplier of 1.0, so the retry
        // also waits 90000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,
                1, 1.0f));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Reads the token that getHeaders later sends.
        prefs = getSharedPreferences("TorvoNex", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        Intent intent = getIntent();
        transactionId = intent.getStringExtra("Transactionid");
        if (intent.hasExtra("image"))
            profileImageUrl = intent.getStringExtra("image");
        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();
        bindViews();
        loadTransaction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen. The switch has no return, so control falls through to
        // the superclass and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
