/*
 * Shows the signed-in user's profile and lets them edit it. onCreate binds the views, then
 * fetchProfile sends a GET with the Dashboard.authToken header and fills the form from data.user.
 * If the email is unverified, a dialog offers to resend the verification mail or to leave the
 * screen. The update button runs onClick's field checks and then updateProfile, which POSTs the
 * edited fields and reloads the profile when the server replies. The edit icon hands city and
 * state to UpdateProfile and closes this screen. The progressDialog field is shared: each request
 * replaces it, and its callbacks dismiss whichever dialog the field holds at that moment.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.Fragments.FragmentPageHome;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reassigned by each of the three request methods, so a callback dismisses the current dialog,
     * which is not necessarily the one its own request opened.
     */
    private ProgressDialog progressDialog;
    private CustomEditText mobileField, ownerNameField, emailField, pincodeField, stateField, cityField, dobField;

    private CustomEditText nomineeName, nomineeContact, nomineeRelation, nomineeDob, addressField;
    private ImageView editButton;
    private CustomButton updateButton;
    private String profileUrl = ApiEndpoints.USER_DETAILS_URL;
    private Spinner stateSpinner;
    private HashMap<String, String> stateIdToName;
    /**
     * Maps state id to state name; getParams searches it by value to find the id of the selected
     * spinner item.
     */
    private HashMap<String, String> spinnerIdToName;
    /**
     * Set as a side effect of getParams when a state name matches, and keeps its previous value
     * when none does.
     */
    private String selectedStateId;
    private ArrayList<String> cityNames;
    private ArrayList<String> cityIds;
    private LinearLayout detailsLayout;
    /**
     * Copied once from FragmentPageHome.emailVerifiedAt in initViews, so later changes to that
     * static field are not seen here.
     */
    String emailStatus;
    /**
     * Uses matches(), so the whole text must fit the pattern, not just part of it; onClick calls
     * it only after the empty check.
     */
    private boolean isValidEmail(String email) {
        return ApiEndpoints.emailPattern.matcher(email).matches();
    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout; the edit
     * icon is looked up inside the toolbar view. It also creates the maps and lists before any
     * request callback can use them.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the up arrow is enabled only when the toolbar
        // was installed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        stateIdToName = new HashMap<>();
        spinnerIdToName = new HashMap<>();
        cityNames = new ArrayList<>();
        cityIds = new ArrayList<>();

        mobileField = (CustomEditText) findViewById(R.id.et_mobile_no);
        ownerNameField = (CustomEditText) findViewById(R.id.et_owener_name);
        emailField = (CustomEditText) findViewById(R.id.et_email);
        pincodeField = (CustomEditText) findViewById(R.id.et_pincode);
        addressField = (CustomEditText) findViewById(R.id.et_office_address);
        stateField = (CustomEditText) findViewById(R.id.et_state);
        cityField = (CustomEditText) findViewById(R.id.et_city);
        updateButton = (CustomButton) findViewById(R.id.btn_update_account);
        detailsLayout = (LinearLayout) findViewById(R.id.linear1);
        dobField = (CustomEditText) findViewById(R.id.et_dob_main);
        emailStatus = FragmentPageHome.emailVerifiedAt;

        editButton = (ImageView) toolbar.findViewById(R.id.editbtn);
        nomineeName = (CustomEditText) findViewById(R.id.et_nomineename);
        nomineeDob = (CustomEditText) findViewById(R.id.et_dob);
        nomineeContact = (CustomEditText) findViewById(R.id.et_contactnumber);
        nomineeRelation = (CustomEditText) findViewById(R.id.et_relation);
        // Both clicks go to onClick, which tells them apart by view id.
        editButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }


    /**
     * Asks the server to send the verification mail again, and data.status in the JSON reply picks
     * the success or failure toast. A reply that isn't JSON or lacks data.status only prints a
     * stack trace, after the dialog has already been dismissed.
     */
    private void resendVerificationMail() {
        progressDialog = ProgressDialog.show(this, "Please wait", "Loading...");
        StringRequest sr = new StringRequest(Request.Method.GET, ApiEndpoints.resendMailUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("UserProfileActivity", "onResponse: " + response);
                progressDialog.dismiss();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    boolean status = data.getBoolean("status");

                    if (status){
                        Toast.makeText(UserProfileActivity.this,"Mail Sent Successfully",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(UserProfileActivity.this,"Something Went Wrong",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors close the dialog without any message to the user.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", Dashboard.authToken);
                // Logs only the header names, so the token value itself does not reach the log.
                Log.e("UserProfileActivity", "getHeaders: " + headers.keySet());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(sr);
        // 90 second timeout per attempt, with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Resend starts the request and leaves the user on the profile screen; Cancel dismisses the
     * dialog and also finishes the activity.
     */
    public void showVerifyEmailDialog(Context context, String alertMsg) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setMessage(alertMsg);

        alertDialogBuilder.setPositiveButton("Resend", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resendVerificationMail();
                dialog.dismiss();

            }
        });


        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                finish();

            }
        });
        alertDialogBuilder.show();
    }


    /**
     * Because data.user is read before data.status, a reply without a user object ends in the
     * JSONException catch and leaves the form unchanged, instead of showing the not-available
     * toast.
     */
    public void fetchProfile() {
        progressDialog = ProgressDialog.show(UserProfileActivity.this, getString(R.string.please_wait), getString(R.string.loading));
        // Replaces the default dialog content with a custom layout on a transparent window, so
        // only that layout is visible.
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.GET, profileUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("UserProfileActivity", "onResponse: " + response);
                // Dismissed before parsing, so a parse failure cannot leave the dialog on screen;
                // the later dismiss calls repeat it without effect.
                progressDialog.dismiss();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject(getString(R.string.data));
                    JSONObject user = data.getJSONObject(getString(R.string.user));
                    boolean status = data.getBoolean(getString(R.string.status));

                    if (status) {
                        progressDialog.dismiss();
                        ownerNameField.setText(user.getString(getString(R.string.key_firstname)));

                        // getString returns a JSON null as the text "null", so either an empty
                        // string or that text leaves the city field as it was.
                        if (!user.getString(getString(R.string.key_city_name)).equals("") && !user.getString(getString(R.string.key_city_name)).equals("null")){
                            cityField.setText(user.getString(getString(R.string.key_city_name)));
                        }
                        // An unverified email is reported as the literal "null"
                        if ("null".equals(emailStatus)){
                            showVerifyEmailDialog(UserProfileActivity.this,"Please Verify Your Email.");
                        }
                        else {
                            // Any emailStatus other than the text "null", including a null
                            // reference, counts as verified and puts the verify icon on both the
                            // mobile and email fields.
                            mobileField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verify,0 );
                            emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verify,0 );
                        }

                        mobileField.setText(user.getString(getString(R.string.key_mobile)));


                        if (!user.getString(getString(R.string.key_state_name)).equals("") && !user.getString(getString(R.string.key_state_name)).equals("null")) {
                            stateField.setText(user.getString(getString(R.string.key_state_name)));
                        }

                        emailField.setText(user.getString(getString(R.string.key_email)));
                        if (!user.getString("dob").equals("") && !user.getString("dob").equals("null")){
                            dobField.setText(user.getString("dob"));
                        }

                        // For the nominee, address and pincode fields the check ignores case, and
                        // a "null" value clears the field, so a value from an earlier load (such
                        // as the reload after an update) is not left behind.
                        if (user.getString(getString(R.string.key_nominee_name)).equalsIgnoreCase("null"))
                            nomineeName.setText("");
                        else
                            nomineeName.setText(user.getString(getString(R.string.key_nominee_name)));

                        if (user.getString(getString(R.string.key_nominee_contact)).equalsIgnoreCase("null"))
                            nomineeContact.setText("");
                        else
                            nomineeContact.setText(user.getString(getString(R.string.key_nominee_contact)));

                        if (user.getString(getString(R.string.key_nominee_relation)).equalsIgnoreCase("null"))
                            nomineeRelation.setText("");
                        else
                            nomineeRelation.setText(user.getString(getString(R.string.key_nominee_relation)));

                        if (user.getString(getString(R.string.key_nominee_dob)).equalsIgnoreCase("null"))
                            nomineeDob.setText("");
                        else
                            nomineeDob.setText(user.getString(getString(R.string.key_nominee_dob)));

                        if (user.getString(getString(R.string.address)).equalsIgnoreCase("null"))
                            addressField.setText("");
                        else
                            addressField.setText(user.getString(getString(R.string.address)));

                        if (user.getString(getString(R.string.key_pincode)).equalsIgnoreCase("null"))
                            pincodeField.setText("");
                        else
                            pincodeField.setText(user.getString(getString(R.string.key_pincode)));

                        // The details section appears only when state and city are both present.
                        // For example, state "5" with city "null" hides it, and so does an empty
                        // state with any city.
                        if (!user.getString(getString(R.string.key_state)).equalsIgnoreCase("null") && user.getString(getString(R.string.key_state)).length() != 0 &&
                                !user.getString(getString(R.string.key_city)).equalsIgnoreCase("null") && user.getString(getString(R.string.key_city)).length() != 0) {
                            detailsLayout.setVisibility(View.VISIBLE);
                        } else {
                            detailsLayout.setVisibility(View.GONE);

                        }
                    } else {
                        progressDialog.dismiss();
                        // A false status leaves the form as it was and only shows the toast.
                        Toast.makeText(UserProfileActivity.this, R.string.user_not_available, Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors close the dialog silently; on the first load the form stays empty.
                progressDialog.dismiss();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
        // 90 second timeout with at most one retry; with multiplier 1 Volley adds 90000 × 1 to the
        // timeout, so the retry waits 180 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
    }

    /**
     * POSTs the edited fields to updateProfileUrl. Both flags passed to show are false, so the
     * user cannot cancel the dialog and it stays until a callback dismisses it.
     */
    public void updateProfile() {
        progressDialog = ProgressDialog.show(UserProfileActivity.this, getString(R.string.loading), getString(R.string.please_wait), false, false);
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.updateProfileUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Any successful reply, whatever its content, reloads the profile, and
                // fetchProfile opens its own dialog for that.
                fetchProfile();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the form keeps the user's edits and the profile is not reloaded.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable refuses null keys and values; getString and getText().toString()
                // supply non-null strings here.
                Map<String, String> param = new Hashtable<>();
                // Resolve the state id that belongs to the spinner selection
                for (Map.Entry<String, String> map : spinnerIdToName.entrySet()
                        ) {
                    if (map.getValue() == stateSpinner.getSelectedItem().toString()) {
                        selectedStateId = map.getKey();
                    }
                }
                // Only the name, email, address, pincode and the four nominee fields are sent; the
                // mobile, state, city and dob shown on the form are not part of this request.
                param.put(getString(R.string.key_firstname), ownerNameField.getText().toString());
                param.put(getString(R.string.key_email), emailField.getText().toString());
                param.put(getString(R.string.address), addressField.getText().toString());
                param.put(getString(R.string.key_pincode), pincodeField.getText().toString());
                param.put(getString(R.string.key_nominee_contact), nomineeContact.getText().toString());
                param.put(getString(R.string.key_nominee_name), nomineeName.getText().toString());
                param.put(getString(R.string.key_nominee_relation), nomineeRelation.getText().toString());
                param.put(getString(R.string.key_nominee_dob), nomineeDob.getText().toString());

                return param;
            }


        };
        AppController.getInstance().addToRequestQueue(request);
        // 90 second timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * The checks run top to bottom and the first failure wins. Each branch that sets focusView
     * falls through to requestFocus, while the invalid-email and short-pincode branches break
     * early, so they show the error without moving focus.
     */
    @Override
    public void onClick(View v) {
        CustomEditText focusView;
        switch (v.getId()) {
            case R.id.btn_update_account:
                if (ownerNameField.getText().toString().equalsIgnoreCase("")) {
                    ownerNameField.setError(getString(R.string.enter_valid_name));
                    focusView = ownerNameField;
                } else if (emailField.getText().toString().equalsIgnoreCase("")) {
                    emailField.setError(getString(R.string.enter_valid_emailid));
                    focusView = emailField;

                } else if (!isValidEmail(emailField.getText().toString())) {
                    emailField.setError(getString(R.string.invalid_email));
                    break;

                } else if (pincodeField.getText().toString().equalsIgnoreCase("")) {
                    pincodeField.setError(getString(R.string.enter_valid_pincode));
                    focusView = pincodeField;
                } else if (pincodeField.getText().toString().length() < 6) {
                    pincodeField.setError(getString(R.string.enter_valid_pincode));
                    break;
                } else if (addressField.getText().toString().equalsIgnoreCase("")) {
                    addressField.setError(getString(R.string.enter_valid_address));
                    focusView = addressField;

                } else {
                    // All checks passed. The break skips requestFocus, because focusView is never
                    // assigned on this path.
                    updateProfile();
                    break;
                }
                focusView.requestFocus();

                break;
            case R.id.editbtn:

                Intent intent = new Intent(getApplicationContext(),UpdateProfile.class);
                try {
                    // Extras are added only when the field holds real text, so UpdateProfile gets
                    // no extra at all rather than an empty string or "null".
                    if (!cityField.getText().toString().equals("") && !cityField.getText().toString().equals("null")){
                        intent.putExtra("city",cityField.getText().toString());
                    }
                    if (!stateField.getText().toString().equals("") && !stateField.getText().toString().equals("null")){
                        intent.putExtra("state",stateField.getText().toString());
                    }

                }catch (Exception e){
                    Log.e("UserProfileActivity", "onClick: "+e.getMessage() );
                }
                startActivity(intent);
                // This screen is finished, so leaving UpdateProfile does not come back to it.
                finish();
                break;
        }
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and the views must be
     * bound before fetchProfile, whose callback writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userprofilefragment);
        new ActivityHelper(this).init();
        initViews();
        fetchProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; the result of super is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

}
