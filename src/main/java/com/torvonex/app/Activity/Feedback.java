/*
 * Lets a signed-in user send feedback text. onCreate hides the name, email and mobile inputs and
 * wires the submit button to onClick, which rejects empty text and otherwise calls submitFeedback.
 * That method posts the feedback together with the name, email and mobile already held in
 * Dashboard's static fields, shows a progress dialog until the response arrives and then shows the
 * server's message. The session token is copied from Dashboard.authToken in onCreate and sent as a
 * header.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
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

public class Feedback extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Copied once in onCreate, so a later change to Dashboard.authToken is not seen by this
     * screen.
     */
    private String token;
    private ProgressDialog progressDialog;
    /**
     * These fields are the EditText In thie view.
     */
    private EditText lastNameField, feedbackField, mobileField, emailField, firstNameField;
    /**
     * This button is used to submit. On click event of this button the feedback is sent.
     */
    private Button submitButton;

    /**
     * Sends the feedback to the server
     */
    private void submitFeedback()
    {
        //Initializing progress dialog
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.processing));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        //Putting POST request to server
        StringRequest sr = new StringRequest(Request.Method.POST, ApiEndpoints.FEEDBACK_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.e("Feedback", "onResponse: " + response);
                // The dialog made by the three-argument ProgressDialog.show cannot be cancelled by
                // the user, so it is dismissed before any parsing.
                progressDialog.dismiss();

                try
                {
                    //Parsing result from the response into a JSONObject
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject(getString(R.string.data));

                        // Shows data.message from the server whatever status it carries. The
                        // feedback is cleared only when parsing succeeds, so after a JSON error
                        // the text stays for another try.
                        Toast.makeText(getApplicationContext(),data.getString("message"),Toast.LENGTH_SHORT).show();
                    feedbackField.setText("");

                } catch (JSONException e)
                {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network failure the typed feedback stays, since only the success path
                // clears it.
                ValidationUtils.showMessage(Feedback.this, getString(R.string.try_latter));
                progressDialog.dismiss();
            }
        })
        {
            @Override
            public java.util.Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.token), token);

                //Returning headers
                return headers;
            }

            @Override
            protected java.util.Map<String, String> getParams()
            {
                //Initializing parameters
                Map<String, String> params = new HashMap<>();

                //Putting parameter values with their respective keys
                params.put("first_name", Dashboard.firstName);
                // Name, email and mobile come from Dashboard's static fields, not from this
                // screen's hidden inputs; only the feedback text is read from the screen.
                params.put("last_name", Dashboard.lastName);
                params.put("email", Dashboard.email);
                params.put("mobile", Dashboard.mobileNo);
                params.put("feedback", feedbackField.getText().toString());

                Log.e("Feedback", "getParams: "+params.toString() );
                //Returning parameters
                return params;
            }
        };
        //Initializing request queue
        AppController.getInstance().addToRequestQueue(sr);
        // Zero retries, so a POST that times out after 90 seconds is not sent again.
        sr.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));
    }

    @Override
    public void onClick(View view)
    {
        // Only btn_register is handled; it is the button that onCreate registers this listener on.
        if (view.getId() == R.id.btn_register)
        {
            // Only the exact empty string is rejected; text made only of spaces is sent.
            if (feedbackField.getText().toString().equals(""))
            {
                feedbackField.setError("feedback Can't be blank");
                feedbackField.requestFocus();
            }
            else
            {
                submitFeedback();

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        //Setting toolbar
        final Toolbar appbar = (Toolbar) findViewById(R.id.toolbar);

        //Initializing Toolbar
        setSupportActionBar(appbar);

        //Initializing supportAction bar
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //Reading the session token
        token = Dashboard.authToken;

        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        //Initializing first name control
        firstNameField = (EditText) findViewById(R.id.et_reg_firstname);
        firstNameField.setVisibility(View.GONE);

        //Initializing email control
        emailField = (EditText) findViewById(R.id.et_reg_email);
        emailField.setVisibility(View.GONE);

        //Initializing mobile control
        mobileField = (EditText) findViewById(R.id.et_reg_mobile);
        mobileField.setVisibility(View.GONE);
       //Initializing feedback control
        feedbackField = (EditText) findViewById(R.id.feedback);

        //Initializing last name control
        lastNameField = (EditText) findViewById(R.id.et_reg_lastname);
        lastNameField.setVisibility(View.GONE);
        //Initializing register button control
        submitButton = (Button) findViewById(R.id.btn_register);
        submitButton.setOnClickListener(this);
    }

    /**
     * @param item : menu item
     * @returns boolean
     * Used to capture click event from menu items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Switch case to handle menu items according to their respective ids
        switch (item.getItemId())
        {
            //Home button
            case android.R.id.home:
                // Returning true means super is not called for the home button.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
