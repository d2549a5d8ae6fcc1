/*
 * Shows the wallet balance and a grid of marketplace services. Each is fetched by its own Volley
 * GET that carries Dashboard.authToken in a header keyed by the token resource. onCreate starts
 * the balance request with a progress dialog and the services request without one, and their
 * callbacks run independently. Tapping a tile opens GoldActivity for service id "13" and
 * SubCategoryList otherwise, while the send and receive icons open SendALC and ReceiveALC.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.drawable.TextDrawable;
import com.torvonex.app.model.Service;
import com.torvonex.app.util.AppController;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketPalace extends AppCompatActivity implements View.OnClickListener {
    private GridView servicesGrid;
    private CustomTextView walletBalance;
    /**
     * Filled by loadServices and handed by reference to ServiceAdapter, which reads it for counts,
     * bindings and clicks.
     */
    private ArrayList<Service> services;
    private ServiceAdapter serviceAdapter;
    private ImageView sendMoneyIcon, receiveMoneyIcon;
    private String balanceUrl = ApiEndpoints.walletBalanceUrl;
    /**
     * Used only while the balance request is in flight.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_palace);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so the up arrow enabled below arrives as
        // android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        new ActivityHelper(this).init();
        initViews();
        // The two loads are separate requests, so the order of these calls does not fix the order
        // in which their replies arrive.
        loadBalance();
        loadServices();
    }

    /**
     * Binds the views and wires the send and receive icons to their screens. services starts empty
     * here so that loadServices can append to it.
     */
    public void initViews() {
        servicesGrid = (GridView) findViewById(R.id.marketplacegrid);
        walletBalance = (CustomTextView) findViewById(R.id.walletbalance);
        sendMoneyIcon = (ImageView) findViewById(R.id.sendmoney);
        receiveMoneyIcon = (ImageView) findViewById(R.id.receivemoney);
        services = new ArrayList<>();
        sendMoneyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SendALC.class);
                startActivity(intent);
            }
        });
        receiveMoneyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ReceiveALC.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the progress dialog, then requests the balance. The amount string inside the reply's
     * data object is shown as-is in walletBalance. An error or malformed reply only dismisses the
     * dialog and leaves the existing text.
     */
    public void loadBalance() {
        progressDialog = ProgressDialog.show(MarketPalace.this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, balanceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonData = jsonObject.getJSONObject(getString(R.string.data));
                    String balance = jsonData.getString(getString(R.string.amount));
                    walletBalance.setText(balance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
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
        AppController.getInstance().addToRequestQueue(stringRequest);
        // Allows 90 seconds per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Parses data.services into Service objects holding id, name and image, then sets a new
     * ServiceAdapter over the shared list. A JSONException partway through stops the loop and
     * skips the adapter, so the grid stays empty. A network error also leaves it empty with no
     * message.
     */
    public void loadServices() {
        StringRequest servicesRequest = new StringRequest(Request.Method.GET, ApiEndpoints.servicesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonData = jsonObject.getJSONObject(getString(R.string.data));
                    JSONArray servicesArray = jsonData.getJSONArray(getString(R.string.services));
                    for (int i = 0; i < servicesArray.length(); i++) {
                        JSONObject serviceObj = servicesArray.getJSONObject(i);
                        Service tempService = new Service(serviceObj.getString(getString(R.string.key_id)), serviceObj.getString(getString(R.string.name)), serviceObj.getString(getString(R.string.key_image)));
                        services.add(tempService);
                    }
                    serviceAdapter = new ServiceAdapter(MarketPalace.this, services);
                    servicesGrid.setAdapter(serviceAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(servicesRequest);
        servicesRequest.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Required by View.OnClickListener. The icons and tiles use their own listeners instead.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * The up arrow finishes this screen. The call is still passed on to the superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Feeds the services list into the grid and recycles tile views through a ViewHolder stored in
     * the view tag. Each tile shows the service name and either a remote image or a round badge
     * with the name's first letter.
     */
    public class ServiceAdapter extends BaseAdapter {
        Context context;
        ArrayList<Service> services;
        LayoutInflater inflater;
        RequestQueue imageLoader;

        public ServiceAdapter(Context applicationContext, ArrayList<Service> services) {
            this.context = applicationContext;
            this.services = services;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = Volley.newRequestQueue(context);
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public Object getItem(int i) {
            return services.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids stay stable only while the list order does.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            View grid;
            // A null view means there is nothing to recycle: inflate a new tile and cache its
            // children in a holder on the tag. Otherwise reuse the holder already cached on the
            // view.
            if (view == null) {
                holder = new ViewHolder();
                grid = inflater.inflate(R.layout.grid_items, viewGroup, false);

                holder.image = (ImageView) grid.findViewById(R.id.android_gridview_image);
                holder.title = (TextView) grid.findViewById(R.id.android_gridview_text);
                holder.layout = (LinearLayout) grid.findViewById(R.id.android_custom_gridview_layout);
                grid.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                grid = view;
            }

            holder.title.setText(services.get(position).getName());
            // Both an empty string and the literal text "null" count as no image, compared
            // ignoring case. JSONObject.getString returns "null" for a JSON null.
            if (services.get(position).getImage().equalsIgnoreCase("") || services.get(position).getImage().equalsIgnoreCase("null")){
                // No image: show the first letter of the name instead
                int color = Color.parseColor("#ff6000");
                // Draws a 150 by 150 circle on white with a border width of 10 and a text size of
                // 70. It needs a non-empty name, since charAt(0) throws on an empty one.
                TextDrawable textDrawable = TextDrawable.builder().beginConfig().withBorder(10).textColor(color)
                        .useFont(Typeface.SANS_SERIF)
                        .fontSize(70).width(150).height(150).endConfig()
                        .buildRound(String.valueOf(services.get(position).getName().charAt(0)), Color.WHITE);
                holder.image.setImageDrawable(textDrawable);
            } else {
                Picasso picasso = Picasso.with(MarketPalace.this);
                // The image URL is IMAGE_BASE_URL followed by the service's image path, with no
                // separator added.
                picasso.load(ApiEndpoints.IMAGE_BASE_URL + services.get(position).getImage()).into(holder.image);
            }

            // The listener is set again on every bind, so a recycled tile always opens the service
            // now at its position.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // Service "13" has its own screen
                    if (services.get(position).getId().equalsIgnoreCase("13")) {
                        intent = new Intent(getApplicationContext(), GoldActivity.class);
                    } else {
                        intent = new Intent(getApplicationContext(), SubCategoryList.class);
                        // SubCategoryList receives the service id and name under the keys named by
                        // the marketplace_id and market_place resources.
                        intent.putExtra(getString(R.string.marketplace_id), services.get(position).getId());
                        intent.putExtra(getString(R.string.market_place), services.get(position).getName());
                    }

                    startActivity(intent);
                }
            });
            return grid;
        }

        /**
         * Holds one tile's title, image and clickable layout so getView can rebind a recycled tile
         * without looking its children up again.
         */
        class ViewHolder {
            TextView title;
            ImageView image;
            LinearLayout layout;


        }

    }
}
