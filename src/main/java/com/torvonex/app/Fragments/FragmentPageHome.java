/*
 * Builds the home dashboard. It applies the stored language, inflates the layout in that locale
 * and wires the tiles to open feature activities. loadHomeData fetches the wallet and user
 * profile, shows the balance and referral code, and stores several values in public static fields
 * that outlive this instance. A status other than "true" clears the client preferences and sends
 * the user back to login. The payment-related tiles are gated on the stored KYC flag, which stays
 * null until a successful load. Until then those tiles show the not-verified toast.
 */
package com.torvonex.app.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.Activity.FlightDetails;
import com.torvonex.app.Activity.GiftCardpage;
import com.torvonex.app.Activity.GoldActivity;
import com.torvonex.app.Activity.LoginActivity;
import com.torvonex.app.Activity.MarketPalace;
import com.torvonex.app.Activity.NearbyActivity;
import com.torvonex.app.Activity.OffersActivity;
import com.torvonex.app.Activity.OyoRoom;
import com.torvonex.app.Activity.QuickPayActivity;
import com.torvonex.app.Activity.ReceiveALC;
import com.torvonex.app.Activity.RechargeActivity;
import com.torvonex.app.Activity.SendALC;
import com.torvonex.app.Activity.VirtualCardsActivity;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click listener for all twelve clickable views registered in onCreateView.
 */
public class FragmentPageHome extends Fragment implements View.OnClickListener {

    /**
     * These statics are shared by every instance and visible to other classes. Each one holds the
     * last successfully loaded value and stays null until the first successful load. pendingValue
     * is never set here.
     */
    public static String balanceAmount;
    public static String referralCode;
    public static String emailVerifiedAt;
    public static String kycVerified;
    public static String pendingValue;
    public static String city;
    /**
     * The tile layouts act as click targets, and their text views are looked up without listeners.
     */
    public LinearLayout qrLayout;
    public LinearLayout cardsLayout;
    public LinearLayout nearbyLayout;
    public LinearLayout offerLayout;
    public LinearLayout rechargeLayout;
    public LinearLayout marketLayout;
    public LinearLayout giftCardLayout;
    public LinearLayout travelLayout;
    public LinearLayout oyoLayout;
    public LinearLayout flightLayout;
    private String userDetailsUrl = ApiEndpoints.USER_DETAILS_URL;
    private ImageView sendMoneyImage;
    private ImageView receiveMoneyImage;
    private CustomTextView walletBalanceText;
    private View rootView;
    private ProgressDialog progressDialog;
    private TextView messageText;
    private CustomTextView referralCodeText;
    private TextView payText;
    private TextView requestText;
    private TextView balanceText;
    private TextView quickPayText;
    private TextView rechargeText;
    private TextView marketPlaceText;
    private TextView goldText;
    private TextView giftCardText;
    private TextView oyoRoomText;
    private TextView flightText;
    private TextView offerText;
    private TextView nearbyText;
    private TextView cardsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_fragment_home, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.dashboard);
        setHasOptionsMenu(true);
        // Dashboard.preferences must already be initialized by Dashboard. A missing key yields "",
        // which falls to the English branch.
        String language = Dashboard.preferences.getString("languageToLoad", "");
        FragmentActivity activity = getActivity();
        // "hi" and "gu" are matched case-insensitively, and any other value, including "", selects
        // "en".
        try {
            if (language.equalsIgnoreCase("hi")) {
                setLocale("hi");
            } else if (language.equalsIgnoreCase("gu")) {
                setLocale("gu");
            } else{
                setLocale("en");
            }
            // Inflate again so the layout picks up the selected locale
            rootView = inflater.inflate(R.layout.page_fragment_home, container, false);
        } catch (Exception ex) {
            // If applying the locale or the second inflation throws, English is forced and the
            // view from the first inflation is kept.
            setLocale("en");
        }
        // All lookups below run against whichever rootView survived the block above.
        sendMoneyImage = (ImageView) rootView.findViewById(R.id.sendmoney);
        receiveMoneyImage = (ImageView) rootView.findViewById(R.id.receivemoney);
        walletBalanceText = (CustomTextView) rootView.findViewById(R.id.walletbalance);
        qrLayout = (LinearLayout) rootView.findViewById(R.id.linearqr);
        cardsLayout = (LinearLayout) rootView.findViewById(R.id.linearcards);
        nearbyLayout = (LinearLayout) rootView.findViewById(R.id.linearnearby);
        offerLayout = (LinearLayout) rootView.findViewById(R.id.linearoffer);
        rechargeLayout = (LinearLayout) rootView.findViewById(R.id.linearrecharge);
        marketLayout = (LinearLayout) rootView.findViewById(R.id.marketlinear);
        referralCodeText = (CustomTextView) rootView.findViewById(R.id.refferaalcode);
        messageText = (TextView) rootView.findViewById(R.id.msgtext);
        // append adds to any text the layout already holds instead of replacing it.
        messageText.append("By using this Application you agree to be bound by TheAmeroCash Terms of use.");
        // The animation comes from R.anim.rotation and runs on the message text as soon as the
        // view is built.
        messageText.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotation));
        giftCardLayout = (LinearLayout) rootView.findViewById(R.id.giftcardlinear);
        travelLayout = (LinearLayout) rootView.findViewById(R.id.travellinglinear);
        oyoLayout = (LinearLayout) rootView.findViewById(R.id.oyolinear);
        flightLayout = (LinearLayout) rootView.findViewById(R.id.flightlinear);
        payText = (TextView) rootView.findViewById(R.id.pay);
        requestText = (TextView) rootView.findViewById(R.id.request);
        balanceText = (TextView) rootView.findViewById(R.id.balance);
        rechargeText = (TextView) rootView.findViewById(R.id.recharge);
        marketPlaceText = (TextView) rootView.findViewById(R.id.marketplace);
        goldText = (TextView) rootView.findViewById(R.id.gold);
        giftCardText = (TextView) rootView.findViewById(R.id.giftcard);
        oyoRoomText = (TextView) rootView.findViewById(R.id.oyoroom);
        flightText = (TextView) rootView.findViewById(R.id.flight);
        offerText = (TextView) rootView.findViewById(R.id.offer);
        nearbyText = (TextView) rootView.findViewById(R.id.nearby);
        cardsText = (TextView) rootView.findViewById(R.id.cards);
        quickPayText = (TextView) rootView.findViewById(R.id.quickpay);

        sendMoneyImage.setOnClickListener(this);
        receiveMoneyImage.setOnClickListener(this);
        qrLayout.setOnClickListener(this);
        cardsLayout.setOnClickListener(this);
        nearbyLayout.setOnClickListener(this);
        oyoLayout.setOnClickListener(this);
        flightLayout.setOnClickListener(this);
        offerLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        marketLayout.setOnClickListener(this);
        giftCardLayout.setOnClickListener(this);
        travelLayout.setOnClickListener(this);
        // Starts the network load after every listener is set, so the views exist when the
        // response writes to them.
        loadHomeData();
        Log.e("FragmentPageHome", "onCreateView");


        return rootView;
    }

    /**
     * Sets the locale on the shared Resources configuration and pushes it with
     * updateConfiguration. Every later getString and layout inflation from these resources then
     * resolves in that language. Both branches of the version check do the same thing.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        } else {
            conf.locale = locale;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }

    /**
     * Shows a blocking progress dialog, then requests the user details. The expected JSON is data
     * → {status, amount, user → {city, referral code, KYC flag, email_verified_at}}. Balance and
     * amount come from data, while the profile fields come from data.user.
     */
    public void loadHomeData() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.GET, userDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed first, so it closes even when the fragment has already
                // been detached.
                progressDialog.dismiss();
                try {
                    // Stops when getActivity() is null or isAdded() is false, before any view or string lookup.
                    if ((getActivity() == null) || isAdded() == false) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response).getJSONObject(getString(R.string.data));
                    // The status string is compared case-insensitively, so "TRUE" also counts as
                    // success, and any other value is treated as an expired session.
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject user = jsonObject.getJSONObject(getString(R.string.user));
                        // The statics are assigned one by one, so a missing later key leaves the
                        // earlier ones updated and the rest unchanged.
                        balanceAmount = jsonObject.getString(getString(R.string.amount));
                        city = user.getString(getString(R.string.key_city));
                        referralCode = user.getString(getString(R.string.user_referral_code));
                        kycVerified = user.getString(getString(R.string.key_kycverified));
                        // If the server sends JSON null here, org.json's getString returns the
                        // text "null", not a Java null.
                        emailVerifiedAt = user.getString("email_verified_at");
                        referralCodeText.setText(getString(R.string.referralcode) + user.getString(getString(R.string.user_referral_code)));
                        walletBalanceText.setText(balanceAmount);
                    } else {
                        // Session expired: clear stored data and go back to login
                        Toast.makeText(getActivity(), "Session time out", Toast.LENGTH_SHORT).show();
                        // commit writes synchronously, so the preferences are already empty when
                        // LoginActivity starts.
                        SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.preference_client),
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.commit();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        // Finishing the host removes the dashboard from the back stack, so back
                        // from login does not return to it.
                        getActivity().finish();
                    }

                } catch (JSONException e) {
                    // The activity may be null here, so the toast can fail if the fragment is
                    // already detached.
                    FragmentActivity activity = getActivity();
                    if (activity != null && isAdded()) {
                        progressDialog.dismiss();
                    }
                    if (response instanceof String) {
                        // A JSON parse failure always ends with this "Reload Again..." toast and
                        // no retry.
                        Toast.makeText(activity, "Reload Again...", Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error only closes the dialog: the balance and referral code
                // keep their layout text, and the static fields keep their previous values.
                progressDialog.dismiss();


            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header name comes from R.string.token, and the value is the session token
                // held in Dashboard.authToken.
                headers.put(FragmentPageHome.this.getString(R.string.token), Dashboard.authToken);

                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        // A timeout of 90000 ms with 1 retry and multiplier 1 gives attempts of 90 s and then 180
        // s.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));

    }

    /** A dialog still up when the view goes is closed while its window is still there. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Send, receive, QR pay and recharge require KYC. The other tiles open their activity
     * unconditionally. An unlisted id leaves intent null and does nothing.
     */
    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()) {
            case R.id.sendmoney:
                // Treats four values as not verified: a Java null before any load, the text "null"
                // from a JSON null, "", and "0". Any other value, for example "1", counts as
                // verified.
                if (kycVerified == null || kycVerified.equalsIgnoreCase("null") || kycVerified.equalsIgnoreCase("") || kycVerified.equalsIgnoreCase("0")) {
                    ToastHelper.showToast(R.string.kyc_not_verified, getActivity());
                } else {
                    intent = new Intent(getActivity(), SendALC.class);
                    startActivity(intent);
                }
                break;
            case R.id.receivemoney:
                if (kycVerified == null || kycVerified.equalsIgnoreCase("null") || kycVerified.equalsIgnoreCase("") || kycVerified.equalsIgnoreCase("0")) {
                    ToastHelper.showToast(R.string.kyc_not_verified, getActivity());
                } else {
                    intent = new Intent(getActivity(), ReceiveALC.class);
                    startActivity(intent);
                }
                break;
            case R.id.linearqr:
                if (kycVerified == null || kycVerified.equalsIgnoreCase("null") || kycVerified.equalsIgnoreCase("") || kycVerified.equalsIgnoreCase("0")) {
                    ToastHelper.showToast(R.string.kyc_not_verified, getActivity());
                } else {
                    intent = new Intent(getActivity(), QuickPayActivity.class);
                    startActivity(intent);
                }
                break;
            // The cards, nearby, offers, marketplace, gift card, travel and flight tiles have no
            // KYC check.
            case R.id.linearcards:
                intent = new Intent(getActivity(), VirtualCardsActivity.class);
                startActivity(intent);
                break;
            case R.id.linearnearby:
                intent = new Intent(getActivity(), NearbyActivity.class);
                startActivity(intent);
                break;
            case R.id.linearoffer:
                intent = new Intent(getActivity(), OffersActivity.class);
                startActivity(intent);
                break;
            case R.id.linearrecharge:
                if (kycVerified == null || kycVerified.equalsIgnoreCase("null") || kycVerified.equalsIgnoreCase("") || kycVerified.equalsIgnoreCase("0")) {
                    ToastHelper.showToast(R.string.kyc_not_verified, getActivity());
                } else {
                    intent = new Intent(getActivity(), RechargeActivity.class);
                    // Launched through the host activity and not through the fragment, so the
                    // result could not come back to this fragment's onActivityResult.
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.marketlinear:
                intent = new Intent(getActivity(), MarketPalace.class);
                getActivity().startActivity(intent);
                break;
            case R.id.giftcardlinear:
                intent = new Intent(getActivity(), GiftCardpage.class);
                startActivity(intent);
                break;
            case R.id.travellinglinear:
                // The travel tile opens GoldActivity.
                intent = new Intent(getActivity(), GoldActivity.class);
                startActivity(intent);
                break;
            case R.id.oyolinear:
                intent = new Intent(getActivity(), OyoRoom.class);
                startActivity(intent);
                break;
            case R.id.flightlinear:
                intent = new Intent(getActivity(), FlightDetails.class);
                startActivity(intent);
                break;
        }
    }

}
