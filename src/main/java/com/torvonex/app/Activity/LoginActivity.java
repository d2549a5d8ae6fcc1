/*
 * Runs the sign-in screen. On creation it opens the client and mpin preference files, checks nine
 * runtime permissions and, if any is missing, requests them all together under request code 200.
 * It then wires up the form and fetches the country list over Volley into the spinner. Pressing
 * login posts mobile, password, FCM token, country id and device id as a URL-encoded form on a
 * background AsyncTask. If the reply's status is true, the token is stored in the client
 * preferences and Dashboard opens. The progressDialog field is reused by both the country load and
 * the login request, so each assignment replaces the reference held for the earlier dialog.
 */
package com.torvonex.app.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.FCM.FcmTokenStore;
import com.torvonex.app.R;
import com.torvonex.app.ShowHidePassword.ShowHidePasswordEditText;
import com.torvonex.app.adapter.CountryCodeAdapter;
import com.torvonex.app.model.Country;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.TextInputFilter;
import com.torvonex.app.util.ToastHelper;
import com.torvonex.app.util.ValidationUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private CustomEditText mobileEdit;
    private ShowHidePasswordEditText passwordEdit;
    private Button loginButton;
    private CustomTextView signUpText, forgetPasswordText;
    /**
     * Filled by parseCountries in the order the server returns the entries. The spinner adapter is
     * built over this same list, so spinner positions line up with its indices.
     */
    private ArrayList<Country> countries;
    private Spinner countrySpinner;
    /**
     * Set to 1 by checkPermissions only when all nine permissions are already held. Otherwise it
     * keeps its default of 0, which makes onCreate ask for them.
     */
    int permissionsGranted;
    private SharedPreferences clientPrefs, mpinPrefs;
    /**
     * Shared by the country load and the login task. Each dismiss call acts on whatever dialog the
     * field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null unless READ_PHONE_STATE was already granted when initViews ran. It is passed to
     * the login form as it stands.
     */
    private String imei;
    /**
     * Starts empty and is replaced in initViews by the token that FcmTokenStore holds.
     */
    private String fcmId = "";
    private TelephonyManager telephonyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, or the framework throws. The
        // fullscreen flag can still be added afterwards.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // clientPrefs is kept as a field so that the login callback can write the token into it
        // later.
        clientPrefs = getSharedPreferences(getString(R.string.preference_client), Context.MODE_PRIVATE);
        mpinPrefs = getSharedPreferences(getString(R.string.preference_mpin), Context.MODE_PRIVATE);
        // Must run before the check below, because it is what sets permissionsGranted.
        checkPermissions();
        new ActivityHelper(this).init();
        // The system answers asynchronously through onRequestPermissionsResult and onCreate
        // carries on. initViews below therefore sees the permission state as it was before the
        // user replied.
        if (permissionsGranted != 1)
            requestPermissions();
        // Views must be bound before loadCountries, whose callback sets the spinner adapter and
        // fills the countries list created here.
        initViews();
        loadCountries();
    }

    /**
     * Binds the form widgets and filters both text fields through TextInputFilter. It registers
     * this activity as the click handler for login, sign-up and forgot-password, and reads the
     * device id only when the phone-state permission is already held.
     */
    public void initViews() {
        mobileEdit = (CustomEditText) findViewById(R.id.ed_mobileno);
        passwordEdit = (ShowHidePasswordEditText) findViewById(R.id.ed_password);
        passwordEdit.setFilters(new InputFilter[]{new TextInputFilter()});
        mobileEdit.setFilters(new InputFilter[]{new TextInputFilter()});
        loginButton = (Button) findViewById(R.id.btnLogin);
        signUpText = (CustomTextView) findViewById(R.id.btnsignup);
        forgetPasswordText = (CustomTextView) findViewById(R.id.id_forget);
        countrySpinner = (Spinner) findViewById(R.id.countrys);
        loginButton.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        // Read once here and not updated again by this class, so a token that arrives later is not
        // picked up by this screen instance.
        fcmId = FcmTokenStore.getInstance(this).getToken();
        countries = new ArrayList<>();
        // Selection changes are not handled here. onClick reads the spinner's current selection at
        // the moment login is pressed.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the method returns early and imei stays null.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        imei = telephonyManager.getDeviceId();
    }

    /**
     * Dispatches on the clicked view's id. For login, the checks run in order and stop at the
     * first failure, marking that field and focusing it. Sign-up and forgot-password just open
     * their screens.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btnLogin: {
                if (countrySpinner.getId() == 0) {
                    TextView errorText = (TextView) countrySpinner.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(R.string.countrynotselected);
                } else if (mobileEdit.getText().toString().equals("")) {
                    mobileEdit.setError(getString(R.string.mobile_validation));
                    mobileEdit.requestFocus();
                } else if (passwordEdit.getText().toString().equals("")) {
                    passwordEdit.setError(getString(R.string.password_validation));
                    passwordEdit.requestFocus();
                } else {
                    // Reached only when both fields are non-empty. The five values go to loginUser
                    // in the order its task unpacks them.
                    loginUser(mobileEdit.getText().toString(), passwordEdit.getText().toString(), fcmId, countries.get(Integer.parseInt(countrySpinner.getSelectedItem().toString())).getId(), imei);

                }
            }
            break;
            case R.id.btnsignup: {
                intent = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.id_forget: {
                intent = new Intent(getApplicationContext(), ForgetPassword.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Sends the credentials on an AsyncTask. onPreExecute shows a non-cancelable progress dialog
     * on the UI thread, doInBackground posts the form and returns the body or null, and
     * onPostExecute parses the result back on the UI thread. Arguments travel through execute's
     * varargs as mobile, password, fcm, country, imei, which doInBackground reads by index 0 to 4.
     */
    private void loginUser(String mobile, String password, String fcmId, String countryId, String imei) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... data) {
                String mobile, password, fcm, country, imei;
                mobile = data[0];
                password = data[1];
                fcm = data[2];
                country = data[3];
                imei = data[4];
                HttpClient httpClient = new DefaultHttpClient();
                // Each form key comes from a string resource, so the field names the server sees
                // are defined in resources rather than here.
                HttpPost httpPost = new HttpPost(ApiEndpoints.loginUrl);
                httpPost.addHeader("cache-control", "no-cache");
                BasicNameValuePair numberpair = new BasicNameValuePair(getString(R.string.key_mobile), mobile);
                BasicNameValuePair passwordpair = new BasicNameValuePair(getString(R.string.key_password), password);
                BasicNameValuePair fcmpair = new BasicNameValuePair(getString(R.string.key_fcmid), fcm);
                BasicNameValuePair countrypair = new BasicNameValuePair(getString(R.string.key_country), country);
                BasicNameValuePair imeiPair = new BasicNameValuePair(getString(R.string.key_imei), imei);
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(numberpair);
                nameValuePairList.add(passwordpair);
                nameValuePairList.add(fcmpair);
                nameValuePairList.add(countrypair);
                nameValuePairList.add(imeiPair);
                try {
                    // This constructor declares UnsupportedEncodingException, which the outer try
                    // catches.
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
                    httpPost.setEntity(urlEncodedFormEntity);
                    try {
                        HttpResponse response = httpClient.execute(httpPost);
                        HttpEntity entity = response.getEntity();
                        InputStream inputStream = entity.getContent();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        // Lines are joined without separators, so a multi-line body arrives as one
                        // string with its line breaks removed.
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String bufferedStrChunk = null;
                        while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                            stringBuilder.append(bufferedStrChunk);
                        }
                        // Reached for any HTTP status. The body is returned whatever the status
                        // code, and onPostExecute decides the outcome from the JSON.
                        return stringBuilder.toString();
                    } catch (ClientProtocolException cpe) {
                        cpe.printStackTrace();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }
                // Null tells onPostExecute that a protocol, IO or encoding failure occurred, and
                // it shows the generic error.
                return null;
            }

            @Override
            protected void onPreExecute() {
                // The last argument makes the dialog non-cancelable, so back press cannot close
                // it. It stays until one of the onPostExecute branches dismisses it.
                progressDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.please_wait), getString(R.string.loginprogress), false, false);
                // Setting the content after show swaps the default layout for the custom progress
                // view. The transparent background then removes the default dialog frame around
                // it.
                progressDialog.setContentView(R.layout.progress_fragment_dialog);
                progressDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
            }

            @Override
            protected void onPostExecute(String jsonString) {
                super.onPostExecute(jsonString);
                // No response body when the request failed
                if (jsonString == null) {
                    ValidationUtils.showMessage(LoginActivity.this, getResources().getString(R.string.Error_message));
                    progressDialog.dismiss();
                    return;
                }
                String authtoken;
                String token;
                try {
                    // Expects an object whose member named by the data resource holds a boolean
                    // status and a token string. A missing key throws JSONException, and because
                    // the token is read before status is tested, a reply with status false and no
                    // token also lands in that catch.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONObject jsonData = jsonObject.getJSONObject(getString(R.string.data));
                    boolean status = jsonData.getBoolean(getString(R.string.status));
                    jsonData.getString(getString(R.string.token));
                    authtoken = jsonData.getString(getString(R.string.token));
                    token = jsonData.getString(getString(R.string.token));

                    // On success the token is saved, the dialog closes, Dashboard starts and this
                    // activity finishes, so back does not return to login.
                    if (status) {
                        SharedPreferences.Editor editor = clientPrefs.edit();
                        editor.putString(getString(R.string.token), authtoken);
                        editor.putString(getString(R.string.token), token);
                        // commit writes synchronously before returning, so the token is already
                        // saved when Dashboard starts.
                        editor.commit();
                        progressDialog.dismiss();
                        Intent intent = new Intent(LoginActivity.this, Dashboard.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // A false status keeps the user on this screen with the form contents
                        // intact.
                        ToastHelper.showToast(getString(R.string.try_latter), getApplicationContext());
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON shows the same message as a failed request.
                    ValidationUtils.showMessage(LoginActivity.this, getResources().getString(R.string.Error_message));
                    progressDialog.dismiss();
                }
            }
        }.execute(mobile, password, fcmId, countryId, imei);

    }

    /**
     * Shows a plain message with a single OK button that runs the given listener. The rationale
     * path in onRequestPermissionsResult uses it.
     */
    private void showAlert(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).show();
    }

    /**
     * Handles only request code 200. If any result is a denial, then on Android 6.0 or later it
     * checks whether the system advises a rationale for storage. When it does, it explains via
     * showAlert and asks again from the OK button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean readExternalStorage = false;
        boolean readCallState = false;
        boolean readcontacts = false;
        boolean receiveSms = false;
        boolean writeExternalStorage = false;
        boolean camera = false;
        boolean vibrate = false;
        boolean accesslocation = false;
        boolean readphonestate = false;


        switch (requestCode) {

            case 200:
                if (grantResults.length > 0) {
                    readExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    writeExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    readCallState = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    receiveSms = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    readcontacts = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                    camera = grantResults[5] == PackageManager.PERMISSION_GRANTED;
                    vibrate = grantResults[6] == PackageManager.PERMISSION_GRANTED;
                    accesslocation = grantResults[7] == PackageManager.PERMISSION_GRANTED;
                    readphonestate = grantResults[8] == PackageManager.PERMISSION_GRANTED;

                    // A single denial is enough to enter this branch. When every permission is
                    // granted, control falls through to break.
                    if (!(readExternalStorage && readCallState && receiveSms && readcontacts && writeExternalStorage && camera && vibrate && accesslocation && readphonestate)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale is checked only for READ_EXTERNAL_STORAGE. It is false
                            // once the user has chosen never to be asked again, and then nothing
                            // is shown.
                            if (shouldShowRequestPermissionRationale(
                                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showAlert(getString(R.string.allow_permission),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Re-requesting with the same code 200 routes the
                                                // answer back into this method, so the alert can
                                                // come back after each denial.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                                    requestPermissions(
                                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                    Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                                                                    Manifest.permission.RECEIVE_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.CAMERA,
                                                                    Manifest.permission.VIBRATE,
                                                                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                                                            200);
                                            }
                                        });

                            }
                        }
                        return;
                    }
                }

                break;

        }
    }

    /**
     * Queries each of the nine permissions through ContextCompat. It sets permissionsGranted to 1
     * only when every one is granted, and returns that same combined result.
     */
    private boolean checkPermissions() {
        int readExternalStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int callPhone = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        int readContacts = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);
        int receiveSms = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS);
        int writeExternalStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int camera = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int vibrate = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.VIBRATE);
        int accesslocation = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int readPhoneState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (readExternalStorage == PackageManager.PERMISSION_GRANTED &&
                callPhone == PackageManager.PERMISSION_GRANTED &&
                readContacts == PackageManager.PERMISSION_GRANTED &&
                receiveSms == PackageManager.PERMISSION_GRANTED &&
                writeExternalStorage == PackageManager.PERMISSION_GRANTED &&
                camera == PackageManager.PERMISSION_GRANTED &&
                vibrate == PackageManager.PERMISSION_GRANTED &&
                accesslocation == PackageManager.PERMISSION_GRANTED &&
                readPhoneState == PackageManager.PERMISSION_GRANTED) {
            permissionsGranted = 1;
        }

        return readExternalStorage == PackageManager.PERMISSION_GRANTED &&
                callPhone == PackageManager.PERMISSION_GRANTED &&
                readContacts == PackageManager.PERMISSION_GRANTED &&
                receiveSms == PackageManager.PERMISSION_GRANTED &&
                writeExternalStorage == PackageManager.PERMISSION_GRANTED &&
                camera == PackageManager.PERMISSION_GRANTED &&
                vibrate == PackageManager.PERMISSION_GRANTED &&
                accesslocation == PackageManager.PERMISSION_GRANTED &&
                readPhoneState == PackageManager.PERMISSION_GRANTED;


    }

    /**
     * Asks for all nine permissions in one system prompt, with the answer returning to
     * onRequestPermissionsResult under code 200. This private no-argument method is separate from
     * Activity.requestPermissions(String[], int), which the rationale listener calls.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions
                (this, new String[]{

                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                        Manifest.permission.CAMERA,
                        Manifest.permission.VIBRATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE
                }, 200);

    }

    /**
     * Shows a progress dialog, then sends a GET for the country list through the Volley queue held
     * by AppController. When the reply's success flag is true, it fills countries and attaches the
     * spinner adapter; on a network error it only dismisses the dialog.
     */
    private void loadCountries() {
        progressDialog = ProgressDialog.show(this, "Please wait",
                "Loading...");
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.COUNTRIES_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Dismissed before parsing, so a parse failure below still clears the dialog.
                progressDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(s);
                    // With success false, no adapter is set and the spinner has nothing to pick.
                    if (responseObject.getBoolean("success")) {
                        JSONObject data = responseObject.getJSONObject("data");
                        JSONArray countriesArray = data.getJSONArray("countries");
                        parseCountries(countriesArray);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Adds one Country per array entry. An entry missing any of the five fields is skipped
            // while the rest still load, so the spinner can hold fewer items than the array.
            private void parseCountries(JSONArray countriesArray) {
                Log.e("LoginActivity", "countryname: " + countriesArray.toString());

                for (int i = 0; i < countriesArray.length(); i++) {
                    try {
                        JSONObject countryObj = countriesArray.getJSONObject(i);
                        countries.add(new Country(countryObj.getString("id"), countryObj.getString("name"), countryObj.getString("image"), countryObj.getString("currency"), countryObj.getString("mobile_code")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter is built only after every entry has been tried, so the spinner fills
                // in one step.
                CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(LoginActivity.this, countries);
                countrySpinner.setAdapter(countryCodeAdapter);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
        // Allows 90 seconds per attempt and 0 retries, so a slow or failed country load is not
        // repeated.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

}
