/*
 * Runs the account deactivation screen. initViews wires the button and reads the saved token from
 * the private TorvoNex preferences, so it must run after setContentView and before any click. The
 * button opens a yes/no dialog, and yes calls deactivateAccount, which posts with the token header
 * under a progress dialog. On status true it wipes the preferences, opens LoginActivity and closes
 * this screen. On status false or a JSON error it shows a toast and stays, and on a network error
 * it only closes the progress dialog.
 */
package com.torvonex.app.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dialog.view.info.DialogBuilder;
import com.dialog.view.info.listener.DialogClickListener;
import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick switch on view ids handles the button.
 */
public class DeactivateAccount extends AppCompatActivity implements View.OnClickListener{

    private ProgressDialog progressDialog;


    private Button deactivateButton;

    private SharedPreferences prefs;
    /**
     * Read once in initViews and never refreshed, so a token saved later is not seen by this
     * instance.
     */
    private String token;
    public void initViews()
    {
        deactivateButton =(Button)findViewById(R.id.deactivatebtn);
        deactivateButton.setOnClickListener(this);
        // Private preferences file "TorvoNex". The token is null if none was saved and is sent
        // as is.
        prefs = getSharedPreferences("TorvoNex",
                Activity.MODE_PRIVATE);
        token=prefs.getString("token",null);
    }

    public void deactivateAccount()
    {
        progressDialog = ProgressDialog.show(DeactivateAccount.this, "Please wait", "Loading...");
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest request = new StringRequest(Request.Method.POST,
                ApiEndpoints.DEACTIVATE_ACCOUNT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject obj = new JSONObject(response);
                            JSONObject data = obj.getJSONObject("data");
                            Boolean status=data.getBoolean("status");
                            if(status)
                            {
                                // The dialog is not dismissed before parsing, so each branch,
                                // including the catch, dismisses it itself.
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(),"Your Account is Deactivated...!",Toast.LENGTH_SHORT).show();
                                SharedPreferences.Editor editor=getSharedPreferences("TorvoNex",
                                        Activity.MODE_PRIVATE).edit();
                                // Clears the whole TorvoNex file, including the token, before
                                // LoginActivity starts.
                                editor.clear();
                                editor.commit();
                                Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }else
                            {
                                // The preferences and token are kept, and the user stays on this
                                // screen with a generic message.
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(),"Some Errors Occurs",Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),getString(R.string.try_latter),Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network error closes the dialog without any message and leaves the
                        // preferences untouched.
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("token", token);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
        // Sets a 90-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(90000,
                com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Only the deactivate button is handled, and any other view id falls through the
            // switch with no effect.
            case R.id.deactivatebtn:
                new DialogBuilder(this).setTitle("Alert !!!")
                .setMessage("Are You Sure You Want To Deactivate Your Account ? ")
                .setHeaderColor(R.color.colorPrimary)
                .setDialogIcon(R.drawable.ic_dialog_info, R.color.white)
      .setCancelable(true)
      .setPositiveButtonText(getString(R.string.dialog_yes_button))
      .setPositiveButtonBackgroundColor(R.color.colorPrimary)
      .setPositiveButtonTextColor(R.color.white)
      .setNegativeButtonText(getString(R.string.dialog_no_button))
      .setNegativeButtonBackgroundColor(R.color.colorPrimary)
      .setNegativeButtonTextColor(R.color.white)

      .setPositiveButtonClick(new DialogClickListener() {
        @Override
        public void onClick() {
            // Only yes starts the request. No runs an empty listener, and the dialog can also be
            // cancelled.
            deactivateAccount();


        }
      })
      .setNegativeButtonClick(new DialogClickListener() {
        @Override
        public void onClick() {

        }
      })
      .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deactivate_account);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Called after setContentView because it looks up the button and sets the listener, and
        // before any click can read the token.
        initViews();
        // Back Button in the toolbar
        if (getSupportActionBar() != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        new ActivityHelper(this).init();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar Up arrow closes this screen, and the event still goes on to the
            // superclass.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
