/*
 * Lets a user set a new password once an OTP has been issued; the mobile number, country id and
 * OTP come in as extras on the intent that starts this screen. onCreate reads those extras and
 * wires the Change button, and onClick runs the local checks on the two password fields. Only when
 * every check passes does it call changePassword. changePassword posts the new password with the
 * OTP, mobile and country id, and shows a transparent progress dialog until a reply arrives. On
 * success it opens LoginActivity and closes this screen.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.R;
import com.torvonex.app.ShowHidePassword.ShowHidePasswordEditText;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;
import com.torvonex.app.util.ValidationUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created fresh by each changePassword call and dismissed on each listener path, whether the
     * reply is success, refusal, unparsable or a network error.
     */
    private ProgressDialog progressDialog;
    private CustomButton changeButton;
    private ShowHidePasswordEditText newPasswordField, confirmPasswordField;
    /**
     * Set once in onCreate from the launching intent's extras and sent unchanged as request
     * parameters; an extra that is absent leaves its field null.
     */
    private String countryId, mobile, otp;
    private String changePasswordUrl = ApiEndpoints.changePasswordUrl;

    /**
     * Must run after setContentView because it looks the views up in the inflated layout; clicks
     * on the button are routed to this activity's onClick.
     */
    public void initViews() {
        newPasswordField = (ShowHidePasswordEditText) findViewById(R.id.editnewpassword);
        confirmPasswordField = (ShowHidePasswordEditText) findViewById(R.id.editcompassword);
        changeButton = (CustomButton) findViewById(R.id.Change);
        changeButton.setOnClickListener(this);

    }

    public void changePassword() {
        // ProgressDialog.show displays the dialog at once; setContentView then replaces its body
        // with the custom layout, and the transparent background hides the default dialog frame
        // around it.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.password_changing));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StringRequest postRequest = new StringRequest(Request.Method.POST, changePasswordUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must hold a "data" object with a boolean status. A missing
                            // key or malformed body throws JSONException, which closes the dialog
                            // and asks the user to try later.
                            JSONObject data = jsonObject.getJSONObject(ChangePasswordActivity.this.getString(R.string.data));
                            Boolean status = data.getBoolean(getString(R.string.status));

                            // A false status is reported to the user as an OTP mismatch, whatever
                            // the server's reason was.
                            if (status) {
                                progressDialog.dismiss();
                                ToastHelper.showToast(R.string.password_update_successfully, getApplicationContext());
                                // The login screen is started and finish removes this one, so Back
                                // from login does not return to the password form.
                                Intent resetIntent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(resetIntent);
                                finish();

                            } else {
                                progressDialog.dismiss();
                                ToastHelper.showToast(R.string.otp_notmatch, getApplicationContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            ToastHelper.showToast(R.string.try_latter, getApplicationContext());

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only closes the dialog; both fields keep their text, so
                // pressing Change again resends the same values.
                progressDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.key_password), newPasswordField.getText().toString());
                params.put(getString(R.string.otp), otp);
                params.put(getString(R.string.key_mobile), mobile);
                params.put("country_id", countryId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
        // Each attempt may wait up to 90 000 ms and one retry is allowed, so the error listener
        // can run several minutes after the button press.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
    }


    @Override
    public void onClick(View v) {
        // Only the Change button is registered with this listener.
        switch (v.getId()) {
            case R.id.Change:
                // The checks run in order and stop at the first one that fails, putting an error
                // on the field: empty, fewer than 6 characters, rejected by
                // ValidationUtils.isValidPassword, then not equal to the confirmation. For
                // example, 'abc12' fails the length check and no request is sent.
                if (newPasswordField.getText().toString().equalsIgnoreCase("")) {
                    this.newPasswordField.setError(getString(R.string.enter_valid_password));
                    return;
                }
                String pass = newPasswordField.getText().toString();
                if (newPasswordField.getText().toString().equals("")) {
                    this.newPasswordField.setError(getString(R.string.password_cant_blank));
                    return;
                }
                if (newPasswordField.getText().toString().length() < 6) {
                    this.newPasswordField.setError(getString(R.string.password_length));
                    return;
                }

                if (!ValidationUtils.isValidPassword(pass)) {
                    this.newPasswordField.setError(getString(R.string.strong_password));
                    return;
                }

                // The comparison is case-sensitive, so 'Secret1' and 'secret1' count as a
                // mismatch; this case shows only a toast and puts no error on either field.
                if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    Toast.makeText(ChangePasswordActivity.this, "Password  Mismatched", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (confirmPasswordField.getText().toString().equals("")) {
                    this.confirmPasswordField.setError(getString(R.string.password_cant_blank));
                    return;
                }
                // Reached only when every check above has passed.
                changePassword();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // getExtras returns null for an intent with no extras, so this screen must be started with
        // the mobile, OTP and country id set.
        Bundle extras = getIntent().getExtras();
        mobile = extras.getString(getString(R.string.mobile));
        otp = extras.getString(getString(R.string.otp));
        countryId = extras.getString(getString(R.string.countryid));

        initViews();
        new ActivityHelper(this).init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the Back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
