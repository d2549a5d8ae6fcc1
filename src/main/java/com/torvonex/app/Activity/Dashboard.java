package com.torvonex.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.Fragments.FragmentNoInternet;
import com.torvonex.app.Fragments.FragmentPageHome;
import com.torvonex.app.R;
import com.torvonex.app.newpinlock.pin_lock1;
import com.torvonex.app.pinlock.ConfirmPinActivitySample;
import com.torvonex.app.pinlock.SetPinActivitySample;
import com.torvonex.app.util.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The main screen of a logged-in user. It holds what the other screens read about the session:
 * the token from the preferences, the language, and the user's details from the server. A user
 * whose mobile number is not verified yet is sent to verify it first. It shows the home fragment
 * (the no-internet page when there is no network) and, in its options menu, the screens a
 * logged-in user opens and the language choice.
 */
public class Dashboard extends AppCompatActivity {
    public static SharedPreferences preferences;
    public static String authToken;
    public static String languageCode;
    public static String firstName, lastName, email, mobileNo, kycVerified, loyaltyId, cityContactMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        preferences = getSharedPreferences(getString(R.string.preference_client), Context.MODE_PRIVATE);
        authToken = preferences.getString(getString(R.string.token), null);
        languageCode = preferences.getString("languageToLoad", "en");
        new ActivityHelper(this).init();
        if (savedInstanceState == null) {
            // Without a network the no-internet page takes the home's place; its retry starts Dashboard again.
            NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            Fragment page = network != null && network.isConnected() ? new FragmentPageHome() : new FragmentNoInternet();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commit();
        }
        loadUserDetails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen = null;
        String language = null;
        switch (item.getItemId()) {
            case R.id.menu_profile: screen = UserProfileActivity.class; break;
            case R.id.menu_transactions: screen = TransactionHistoryActivity.class; break;
            case R.id.menu_recharges: screen = RechargeHistory.class; break;
            case R.id.menu_requests: screen = RequestListActivity.class; break;
            case R.id.menu_kyc_upload: screen = NewKycDocuments.class; break;
            case R.id.menu_kyc_documents: screen = RetrieveActivity.class; break;
            case R.id.menu_bank: screen = BankDetailsActivity.class; break;
            case R.id.menu_redeem: screen = RedeemAmeroPage.class; break;
            case R.id.menu_videos: screen = VideoList.class; break;
            case R.id.menu_doctor: screen = DoctorDetails.class; break;
            case R.id.menu_history2: screen = TransactionHistory2.class; break;
            case R.id.menu_keypad_pin: screen = SetPinActivitySample.class; break;
            case R.id.menu_keypad_confirm: screen = ConfirmPinActivitySample.class; break;
            case R.id.menu_settings: screen = SettingActivity.class; break;
            case R.id.menu_about: screen = FragmentAccountActivity.class; break;
            case R.id.menu_feedback: screen = Feedback.class; break;
            case R.id.menu_pin: screen = pin_lock1.class; break;
            case R.id.menu_language_en: language = "en"; break;
            case R.id.menu_language_hi: language = "hi"; break;
            case R.id.menu_language_gu: language = "gu"; break;
            default: return super.onOptionsItemSelected(item);
        }
        if (screen != null) {
            startActivity(new Intent(this, screen));
        } else {
            // Kept under the key the home fragment reads, then the screen is built again in it.
            preferences.edit().putString("languageToLoad", language).commit();
            languageCode = language;
            recreate();
        }
        return true;
    }

    private void loadUserDetails() {
        StringRequest request = new StringRequest(Request.Method.GET, ApiEndpoints.USER_DETAILS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject(getString(R.string.data));
                    if (data.getBoolean(getString(R.string.status))) {
                        JSONObject user = data.getJSONObject(getString(R.string.user));
                        firstName = user.optString(getString(R.string.key_firstname));
                        lastName = user.optString(getString(R.string.key_lastname));
                        email = user.optString(getString(R.string.key_email));
                        mobileNo = user.optString(getString(R.string.key_mobile));
                        kycVerified = user.optString(getString(R.string.key_kycverified));
                        loyaltyId = user.optString(getString(R.string.loyalty_id));
                        cityContactMobile = user.optString(getString(R.string.key_city_contact_mobile));
                        getSupportActionBar().setSubtitle(firstName + " " + lastName);
                        if (user.optString(getString(R.string.key_mobile_verified)).equals("0")) {
                            Intent intent = new Intent(Dashboard.this, GenerateMobileOTP.class);
                            intent.putExtra("mobile", mobileNo);
                            intent.putExtra("feedcountry", user.optString(getString(R.string.key_country_id)));
                            intent.putExtra("type", "login");
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.token), authToken);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
