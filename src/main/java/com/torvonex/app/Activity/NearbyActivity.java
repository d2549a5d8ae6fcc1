/*
 * Finds the device position, fetches the merchants near it with the shared auth token, and lists
 * them in rows that open MerchantDetailPage. onCreate requests location permission and reads a GPS
 * fix only if fine and coarse permissions are both already held. It then asks NearbyMerchantsApi
 * for an address through AddressHandler and calls loadMerchants straight away. A later grant in
 * onRequestPermissionsResult can read a fix, clear merchants and load again. latitude and
 * longitude are shared by the request URL and by every row's click handler.
 */
package com.torvonex.app.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.Constants.AppLocationService;
import com.torvonex.app.Constants.NearbyMerchantsApi;
import com.torvonex.app.R;
import com.torvonex.app.drawable.TextDrawable;
import com.torvonex.app.model.CouponOffer;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ImageTransform;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists merchants near the device. The position is read in onCreate, and again once the location
 * permission is granted; without a fix the coordinates stay 0.0 and are sent as they are.
 */
public class NearbyActivity extends AppCompatActivity {

    /**
     * The adapter holds this list by reference and loadMerchants fills it; it must be cleared
     * before a reload or entries repeat.
     */
    private ArrayList<CouponOffer> merchants;
    /**
     * The row click handler reads these fields when the row is tapped, not when it is bound, so a
     * later fix changes what a tap sends.
     */
    private double latitude, longitude;
    private AppLocationService locationService;
    Location location;
    private ProgressDialog loadingDialog;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_merchant);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        merchants = new ArrayList<>();
        listView = (ListView) findViewById(R.id.recyclerview);
        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        // This request runs on every creation, before the check below. Both requests use code 1,
        // which onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        // A fix is read here only when fine and coarse permissions are both already held;
        // otherwise a second request asks for both.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationService = new AppLocationService(getApplicationContext());
            location = locationService.getLocation(
                    LocationManager.GPS_PROVIDER);
        } else {
            ActivityCompat.requestPermissions(NearbyActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        // The address lookup gets the same coordinates. Its answer arrives as a Message to
        // AddressHandler, which is bound to the main thread's looper because it is created here in
        // onCreate.
        NearbyMerchantsApi locationAddress = new NearbyMerchantsApi();
        locationAddress.getAddressFromLocation(latitude, longitude, this,
                new AddressHandler());
        loadMerchants();
    }

    /**
     * Shows the dialog, GETs nearbyMerchantsUrl with the coordinates as query parameters, builds a
     * CouponOffer for each entry of the merchants array inside the data object and sets a fresh
     * NearbyAdapter. It can run twice, once from onCreate and again after a late grant, and each
     * run creates a new loadingDialog.
     */
    public void loadMerchants() {
        loadingDialog = ProgressDialog.show(NearbyActivity.this, getString(R.string.please_wait), getString(R.string.loading));
        loadingDialog.setContentView(R.layout.progress_fragment_dialog);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Double.toString formats the coordinates: 12.9716 and 77.5946 give
        // "?lat=12.9716&long=77.5946", and no fix gives "?lat=0.0&long=0.0".
        StringRequest request = new StringRequest(Request.Method.GET, ApiEndpoints.nearbyMerchantsUrl+"?lat="+latitude+"&long="+longitude, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closed before parsing, so the dialog goes away even if the JSON is bad.
                loadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray merchantArray = object.getJSONObject(getString(R.string.data)).getJSONArray(getString(R.string.merchants));
                    for (int i = 0; i < merchantArray.length(); i++) {
                        JSONObject merchantObject = merchantArray.getJSONObject(i);
                        // The owner name joins first name and last name with no separator, so
                        // "Ann" and "Lee" give "AnnLee". A missing field throws here and the
                        // adapter is not set for this response.
                        merchants.add(new CouponOffer(merchantObject.getString(getString(R.string.key_id)), merchantObject.getString(getString(R.string.key_address)),
                                merchantObject.getString(getString(R.string.key_mobile)), merchantObject.getString(getString(R.string.key_firstname))+merchantObject.getString(getString(R.string.key_lastname)), merchantObject.getString(getString(R.string.key_companyname)), merchantObject.getString(getString(R.string.key_id)), merchantObject.getString(getString(R.string.key_photo))));
                    }
                    NearbyAdapter nearbyAdapter = new NearbyAdapter(NearbyActivity.this,merchants);
                    listView.setAdapter(nearbyAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Dashboard.authToken is read when Volley builds the headers, under a header name
                // taken from a string resource.
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
       // The first attempt times out at 90 s and one retry follows. With a backoff of 1.0, Volley
       // adds 90000 × 1.0 to the timeout, so the retry waits up to 180 s before the error listener
       // runs.
       request.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }


    /**
     * Fills each merchantlist row with company name, owner name, address, mobile and a picture.
     */
    public class NearbyAdapter extends BaseAdapter
    {
        LayoutInflater inflater;
        Context context;
        ArrayList<CouponOffer> merchants;
        RequestQueue requestQueue;

        public NearbyAdapter(Context context, ArrayList<CouponOffer> merchants) {
            this.context = context;
            this.merchants = merchants;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            requestQueue = AppController.getInstance().getRequestQueue();

        }

        @Override
        public int getCount() {
            return merchants.size();
        }

        @Override
        public Object getItem(int position) {
            return merchants.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            NearbyViewHolder holder;

            // Views are looked up once per inflated row and cached in the tag, and recycled rows
            // reuse them.
            if (view == null) {
                holder = new NearbyViewHolder();
                view = inflater.inflate(R.layout.merchantlist, parent, false);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.addressView = (TextView) view.findViewById(R.id.address);
                holder.brandView = (TextView)view.findViewById(R.id.brandname);
                holder.imageView = (ImageView)view.findViewById(R.id.image);
                holder.callButton = (Button)view.findViewById(R.id.call);
                holder.payButton = (Button)view.findViewById(R.id.paymoney);
                holder.directionButton = (Button)view.findViewById(R.id.direction);
                holder.mobileView = (TextView)view.findViewById(R.id.mobile);
                holder.parentLayout = (LinearLayout)view.findViewById(R.id.lyt_parent);
                view.setTag(holder);
            } else {
                holder = (NearbyViewHolder) view.getTag();
            }


            holder.nameView.setText(merchants.get(position).getCompanyName());
            holder.brandView.setText(merchants.get(position).getOwnerName());
            holder.addressView.setText(merchants.get(position).getAddress());
            holder.mobileView.setText(merchants.get(position).getMobile());

            // A photo that is the text "null" in any letter case, or empty, goes to the else
            // branch. Anything else is a path on IMAGE_BASE_URL, resized to 150x150.
            if (!merchants.get(position).getPhoto().equalsIgnoreCase("null") && merchants.get(position).getPhoto().length()!=0)
            {
                Picasso.with(NearbyActivity.this)
                        .load(ApiEndpoints.IMAGE_BASE_URL+merchants.get(position).getPhoto()).resize(150,150).transform(new ImageTransform())
                        .into(holder.imageView);
            }
            else {
                int color = Color.parseColor("#ff6000");
                // The letter drawable is built but not shown; the app logo is used instead
                if (merchants.get(position).getPhoto().length() != 0) {
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .withBorder(10)
                            .textColor(color)
                            .useFont(Typeface.SANS_SERIF)
                            .fontSize(90)
                            .bold()
                            .width(175)
                            .height(175)
                            .endConfig()
                            .buildRoundRect(String.valueOf(merchants.get(position).getPhoto().charAt(0)), Color.WHITE, 90);
                }

                holder.imageView.setImageResource(R.drawable.app_logo);
            }


            // Set on every bind so a recycled row opens the merchant now at this position, not the
            // one it first showed.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent  = new Intent(getApplicationContext(),MerchantDetailPage.class);
                    intent.putExtra("Merchantid",merchants.get(position).getId());
                    intent.putExtra(getString(R.string.merchantname),merchants.get(position).getCompanyName());
                    // Sent as text, as MerchantDetailPage reads them, and "0.0" when there was no fix.
                    intent.putExtra(getString(R.string.latitude),String.valueOf(latitude));
                    intent.putExtra(getString(R.string.longitude),String.valueOf(longitude));
                    startActivity(intent);
                }
            });
            return view;
        }

        class NearbyViewHolder {
            public TextView nameView;
            public TextView addressView;
            public TextView brandView;
            public TextView mobileView;
            public ImageView imageView;
            public Button callButton,payButton,directionButton;
            LinearLayout parentLayout;
        }

    }

    @Override
    protected void onDestroy() {
        // Closes the dialog of the most recent load so its window does not leak if the page closes
        // mid-request.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only messages with what 1 carry an address, read from the bundle under a string-resource
     * key; other codes fall through and are ignored.
     */
    private class AddressHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    String locationAddress = bundle.getString(getString(R.string.address));
                    break;
                default:
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Any exception while reading the fix or starting the load is swallowed, and the
                // list from onCreate stays as it was.
                try {
                    int permissionResult = grantResults.length > 0 ? grantResults[0] : -1;
                    // Once granted, read the position and list the merchants near it.
                    if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                        // A new AppLocationService is used here rather than the field. If it gives
                        // no fix, nothing reloads.
                        location = new AppLocationService(getApplicationContext()).getLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            // Clearing first matters because loadMerchants appends to this same
                            // list; without it every merchant would appear twice.
                            merchants.clear();
                            loadMerchants();
                        }
                    }
                } catch (Exception e) {
                }
        }
    }
}
