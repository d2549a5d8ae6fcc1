/*
 * Shows the merchants of one marketplace, whose id comes from the launching Intent as
 * "MarketPlaceID", below an auto-cycling image slider, and lets the user narrow the list by city.
 * onCreate reads the stored token, builds the slider and calls loadMerchants, whose Volley reply
 * fills the merchants list that MerchantAdapter renders. The toolbar filter icon opens a dialog:
 * loadStates fills the state spinner, picking a state fetches its cities into the city spinner,
 * and submit reloads the merchants with the chosen city id. The nested callbacks share the state
 * and city lists and maps and the progressDialog field, so each new request replaces the dialog
 * reference that later callbacks dismiss.
 */
package com.torvonex.app.Activity;

import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.AmeroSlider.BaseSliderView;
import com.torvonex.app.AmeroSlider.SliderAnimation;
import com.torvonex.app.AmeroSlider.SliderLayout;
import com.torvonex.app.AmeroSlider.SliderPager;
import com.torvonex.app.AmeroSlider.TextSliderView;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.drawable.TextDrawable;
import com.torvonex.app.model.Merchant;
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
 * Implements the slider listeners so the slider can report page changes and slide clicks to this
 * activity; onCreate registers it for both.
 */
public class MerchantList extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, SliderPager.SliderPageListener {
    private SliderLayout slider;
    /**
     * Shared by reference with each MerchantAdapter built here, so clearing or appending to it
     * changes what the list shows once the adapter is notified or rebuilt.
     */
    private ArrayList<Merchant> merchants;
    private ListView merchantListView;
    private MerchantAdapter adapter;
    /**
     * Sent as the "token" header on merchant requests; read once in onCreate and null when no
     * token was stored.
     */
    private String token;
    private SharedPreferences prefs;
    /**
     * Appended to MERCHANT_LIST_URL to pick the marketplace whose merchants are loaded.
     */
    private String marketPlaceId;
    /**
     * One field reused by every request; showing a new dialog replaces the reference, so a pending
     * callback dismisses the most recently shown one.
     */
    private ProgressDialog progressDialog;

    /**
     * Item lists behind the spinners; each is filled after a placeholder entry at index 0.
     */
    private ArrayList<String> stateList, cityList;

    /**
     * Map ids to display names, with the placeholder under id "0"; a selection is turned back into
     * an id by scanning the map for the spinner's text.
     */
    private HashMap<String, String> stateNames, cityNames;

    /**
     * Set from the state spinner and appended to the cities URL.
     */
    private String selectedStateId;
    /**
     * Set on submit and sent as the city_id query parameter.
     */
    private String selectedCityId;
    private Dialog filterDialog;
    private Button submitButton;

    /**
     * Re-pointed to the new dialog's views each time the filter icon is clicked.
     */
    private Spinner stateSpinner, citySpinner;

    private ImageView filterIcon;


    @Override
    public void onPageSelected(int position) {
        // Only logs the new slide index; the other page events do nothing.
        Log.d("Slider Demo", "Page Changed: " + position);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Slide clicks do nothing here, although each slide's bundle carries its name under "extra".
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }





    /**
     * Loads states for the fixed id "1". The "Select State" placeholder is added first under key
     * "0", so it stays at spinner index 0. Earlier entries are dropped first, so reopening the
     * dialog does not list the states twice.
     */
    public void loadStates() {
        // Sends no token header, and with zero retries it is tried once with a 90-second timeout.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.STATES + "1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    stateList.clear();
                    stateNames.clear();
                    stateList.add("Select State");
                    stateNames.put("0","Select State");
                    jsonObject = new JSONObject(response);
                    // On a false success flag populateStates is skipped, so the spinner gets no
                    // new adapter.
                    if(jsonObject.getBoolean(getString(R.string.success))){
                        populateStates(jsonObject.getJSONObject(getString(R.string.data)).getJSONArray("state"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));
    }

    /**
     * Appends each state's name to stateList, maps its id to that name, then binds stateList to
     * the spinner. For example, a reply with two states gives three rows: the placeholder, then
     * both names in reply order. A malformed entry is logged and skipped, so the states after it
     * still appear.
     */
    private void populateStates(JSONArray state) {
        for(int i=0;i<state.length();i++) {
            try {
                JSONObject jsonObject = state.getJSONObject(i);
                stateNames.put(jsonObject.getString(getString(R.string.key_id)), jsonObject.getString(getString(R.string.name)));
                stateList.add(jsonObject.getString(getString(R.string.name)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MerchantList.this,android.R.layout.simple_dropdown_item_1line,stateList);
        stateSpinner.setAdapter(arrayAdapter);

    }

    /**
     * Fetches the whole marketplace's merchants with the token header and appends them to
     * merchants, showing a progress dialog meanwhile.
     */
    public void loadMerchants() {
        progressDialog = ProgressDialog.show(this,"Please wait","Loading...");
        // Replacing the content view swaps the default title and message layout for the custom
        // progress layout; the transparent background leaves only that layout visible.
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.MERCHANT_LIST_URL + marketPlaceId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a malformed reply does not leave the dialog up.
                progressDialog.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // A missing "data" object or "merchants" array throws JSONException, which is
                    // only logged, so no adapter is set.
                    JSONArray merchantlist = jsonObject.getJSONObject("data").getJSONArray("merchants");

                    // With no merchants no adapter is set, leaving the list without rows.
                    if (merchantlist.length() > 0) {
                        for (int i = 0; i < merchantlist.length(); i++) {

                            JSONObject merchantObject = merchantlist.getJSONObject(i);
                            // Each field is read with getString, so a missing key aborts the loop;
                            // merchants added before it stay in the list, but no adapter is set.
                            Merchant merchant = new Merchant(merchantObject.getString("id"), merchantObject.getString("company_name"), merchantObject.getString("sector"), merchantObject.getString("email_for_business"), merchantObject.getString("mobile_no"), merchantObject.getString("mainprofilephoto"));
                            merchants.add(merchant);
                        }
                        // A new adapter is built over the same merchants list rather than
                        // notifying an old one.
                        adapter = new MerchantAdapter(MerchantList.this, merchants);
                        merchantListView.setAdapter(adapter);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only closes the dialog; no message is shown, unlike the filtered
                // request.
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
        AppController.getInstance().addToRequestQueue(stringRequest);
        // One retry with a 90-second timeout; the multiplier of 1.0 keeps the timeout the same for
        // the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list);
        Toolbar toolbar;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The filter icon sits inside the toolbar layout, so it is looked up there.
        filterIcon = (ImageView) toolbar.findViewById(R.id.filtericon);
        // Null if the Intent has no "MarketPlaceID" extra; string concatenation then puts the text
        // "null" into the URLs.
        marketPlaceId = getIntent().getStringExtra("MarketPlaceID");
        prefs = getSharedPreferences("TorvoNex", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        ActivityHelper activityHelper = new ActivityHelper(MerchantList.this);
        activityHelper.init();
        slider = (SliderLayout) findViewById(R.id.slider);
        merchantListView = (ListView) findViewById(R.id.merchantlist);

        HashMap<String, String> imageurl = new HashMap<>();
        merchants = new ArrayList<Merchant>();

        // Created before the filter dialog can open, since loadStates and the city callbacks write
        // into them.
        stateList = new ArrayList<String>();
        stateNames = new HashMap<>();
        cityList = new ArrayList<String>();
        cityNames = new HashMap<>();

        imageurl.put("Offer1", getString(R.string.second1));
        imageurl.put("Offer2", getString(R.string.second2));
        imageurl.put("Offer3", getString(R.string.second3));
        imageurl.put("Offer4", getString(R.string.second4));
        imageurl.put("Offer5", getString(R.string.second5));
        HashMap<String, String> marketplaceImages = new HashMap<>();
        marketplaceImages.put("Acme Merchant1", getString(R.string.merchant1));
        marketplaceImages.put("Acme Merchant2", getString(R.string.merchant2));
        marketplaceImages.put("Acme Merchant3", getString(R.string.merchant3));
        marketplaceImages.put("Acme Merchant4", getString(R.string.merchant4));

        // One slide per entry, four in all; their order follows HashMap iteration, not the order
        // of the put calls. Each slide fits its image and reports clicks to this activity.
        for (String name : marketplaceImages.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView.description(name).image(marketplaceImages.get(name)).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);
            // The bundle has to exist before getBundle can store the slide name under "extra".
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra", name);
            slider.addSlider(textSliderView);
        }


        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        slider.setPresetIndicator(SliderLayout.IndicatorPosition.Center_Bottom);
        slider.setCustomAnimation(new SliderAnimation());
        slider.setDuration(4000);
        slider.addOnPageChangeListener(this);
        // The first load is unfiltered; the filter dialog later reloads with a city id.
        loadMerchants();

        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // A fresh dialog with fresh spinners is built on every click, and the fields are
            // re-pointed to its views.
            filterDialog = new Dialog(MerchantList.this);
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterDialog.setContentView(R.layout.row_spinner);
                // Copies the window's current attributes, then widens it to the full width while
                // its height follows its content.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(filterDialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                filterDialog.getWindow().setAttributes(layoutParams);

            filterDialog.setCancelable(true);
            stateSpinner = (Spinner)filterDialog.findViewById(R.id.state_spinner);
            citySpinner = (Spinner)filterDialog.findViewById(R.id.city_spinner);
            submitButton = (Button)filterDialog.findViewById(R.id.submitbtn);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before the request so the adapter, which shares this list, shows no
                    // rows while loading.
                    merchants.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    // Find the id of the selected city by its name; with no city list loaded yet
                    // nothing is chosen, as with "Select City" (id "0")
                    if (citySpinner.getSelectedItem() == null) {
                        selectedCityId = "0";
                    }
                    for(Map.Entry<String,String> entry: cityNames.entrySet()){
                        if(citySpinner.getSelectedItem() != null && entry.getValue() == citySpinner.getSelectedItem().toString())
                            selectedCityId = entry.getKey();
                    }
                    progressDialog = ProgressDialog.show(MerchantList.this, "Please wait", "Loading...");
                    progressDialog.setContentView(R.layout.progress_fragment_dialog);
                    progressDialog.getWindow().setBackgroundDrawable(new
                            ColorDrawable(Color.TRANSPARENT));
                // For example, marketplace id 7 and city id 42 give MERCHANT_LIST_URL followed by
                // "7?city_id=42"; with the placeholder chosen the id sent is "0".
                StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.MERCHANT_LIST_URL + marketPlaceId + "?city_id="+ selectedCityId, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply clears the state and city lists and maps, so the next dialog's
                        // loadStates starts from an empty list instead of appending to the old
                        // entries; this dialog's spinners lose their lists, so it closes.
                        progressDialog.dismiss();
                        filterDialog.dismiss();
                        stateList.clear();
                        stateNames.clear();
                        cityList.clear();
                        cityNames.clear();

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONArray merchantlist = jsonObject.getJSONObject("data").getJSONArray("merchants");

                            // An empty reply sets no adapter; the list stays empty because
                            // merchants was cleared on submit and the adapter notified.
                            if (merchantlist.length() > 0) {
                                for (int i = 0; i < merchantlist.length(); i++) {

                                    JSONObject merchantObject = merchantlist.getJSONObject(i);
                                    Merchant merchant = new Merchant(merchantObject.getString("id"), merchantObject.getString("company_name"), merchantObject.getString("sector"), merchantObject.getString("email_for_business"), merchantObject.getString("mobile_no"), merchantObject.getString("mainprofilephoto"));
                                    merchants.add(merchant);
                                }
                                adapter = new MerchantAdapter(MerchantList.this, merchants);
                                merchantListView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike loadMerchants, a parse failure here also tells the user to
                            // try again.
                            Toast.makeText(MerchantList.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        filterDialog.dismiss();
                        Toast.makeText(MerchantList.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        params.put("token", token);
                        return params;
                    }
                };
                AppController.getInstance().addToRequestQueue(stringRequest);
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));

                }
            });
            // Called after the spinners are found, since populateStates binds its adapter to
            // stateSpinner.
            loadStates();
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Find the id of the selected state by its name
                    for(Map.Entry<String,String> entry: stateNames.entrySet()){
                        if(entry.getValue() == stateSpinner.getSelectedItem().toString())
                            selectedStateId = entry.getKey();
                    }

                    // This dialog is neither indeterminate nor cancelable, so the back key cannot
                    // close it before the city reply arrives.
                    progressDialog = ProgressDialog.show(MerchantList.this, getString(R.string.loading), getString(R.string.please_wait), false, false);
                    progressDialog.setContentView(R.layout.progress_fragment_dialog);
                    progressDialog.getWindow().setBackgroundDrawable(new
                            ColorDrawable(Color.TRANSPARENT));

                    // Sends no token header and is tried once. Choosing the state placeholder runs
                    // it too, with id "0".
                    StringRequest citiesRequest = new StringRequest(Request.Method.GET, ApiEndpoints.CITIES + selectedStateId, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                // Dismissed before parsing so a malformed reply still closes it.
                                progressDialog.dismiss();
                                // The placeholder is appended to whatever cityList holds; after
                                // populateCities, cityList is a new empty list, so the next
                                // state's cities start with it at index 0.
                                cityList.add("Select City");
                                cityNames.put("0","Select City");
                                jsonObject = new JSONObject(response);

                                if (jsonObject.getBoolean(getString(R.string.success))) {

                                    populateCities(jsonObject.getJSONObject(getString(R.string.data)).getJSONArray(getString(R.string.key_cities)));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                        }
                    });
                    AppController.getInstance().addToRequestQueue(citiesRequest);
                    citiesRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));
                }

                // Appends each city's name to cityList, maps its id to that name, then binds the
                // list to the city spinner; a malformed entry is logged and skipped.
                private void populateCities(JSONArray cities) {

                    for (int i = 0; i < cities.length(); i++) {
                        try {
                            JSONObject jsonObject = cities.getJSONObject(i);
                            cityList.add(jsonObject.getString(getString(R.string.name)));
                            cityNames.put(jsonObject.getString(getString(R.string.key_id)),jsonObject.getString(getString(R.string.name)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MerchantList.this, android.R.layout.simple_dropdown_item_1line, cityList);
                    citySpinner.setAdapter(arrayAdapter);
                    // The spinner's adapter keeps the filled list; cityList is pointed at a new
                    // list so the next state's cities are gathered apart from it.
                    cityList = new ArrayList<String>();


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Shown last, once its views and listeners are set.
            filterDialog.show();
        }
    });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this activity.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Renders merchants as rows of image, name and address, reusing row views through ViewHolder.
     * It reads the list it was given on each call, so changes to the activity's merchants list
     * show after notifyDataSetChanged.
     */
    public class MerchantAdapter extends BaseAdapter {

        Context context;
        ArrayList<Merchant> merchants;
        LayoutInflater inflater;
        RequestQueue loader;

        public MerchantAdapter(Context context, ArrayList<Merchant> merchants) {
            this.context = context;
            this.merchants = merchants;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loader = AppController.getInstance().getRequestQueue();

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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder holder;
            // A recycled row already carries its ViewHolder as tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.merchantlist_items, parent, false);
                holder.imageView = (ImageView) view.findViewById(R.id.merchantimage);
                holder.nameView = (TextView) view.findViewById(R.id.merchantname);
                holder.addressView = (TextView) view.findViewById(R.id.merchantaddress);
                holder.layout = (LinearLayout) view.findViewById(R.id.linearlayout);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.nameView.setText(merchants.get(position).getName());
            // The summary lasts only until the address check below: a non-empty address replaces
            // it and an empty one hides the view.
            holder.addressView.setText(merchants.get(position).getSummary());
            // An empty image path or the literal text "null" counts as no photo.
            if(!merchants.get(position).getImage().equalsIgnoreCase("") && !merchants.get(position).getImage().equalsIgnoreCase("null")){
                // The stored path is relative to IMAGE_BASE_URL; Picasso loads it asynchronously,
                // resizes it to 150 by 150 pixels, then applies ImageTransform.
                Picasso.with(MerchantList.this).load(ApiEndpoints.IMAGE_BASE_URL+ merchants.get(position).getImage()).resize(150, 150).transform(new ImageTransform()).into(holder.imageView);

            }
            else{
                // No photo: show the first letter of the name instead
                int color = Color.parseColor("#ff6000");
                // An empty name draws no letter.
                TextDrawable drawable = TextDrawable.builder().beginConfig().withBorder(10).textColor(color).useFont(Typeface.SANS_SERIF).fontSize(90).bold().width(175).height(175).endConfig().buildRoundRect(merchants.get(position).getName().isEmpty() ? "" : String.valueOf(merchants.get(position).getName().charAt(0)),Color.WHITE, 90);
                holder.imageView.setImageDrawable(drawable);
            }

            // Visibility is set in both branches because a recycled row may have been hidden for
            // an earlier merchant.
            if(merchants.get(position).getAddress().equalsIgnoreCase("null") || merchants.get(position).getAddress().equalsIgnoreCase("")){
                holder.addressView.setVisibility(View.GONE);
            }
            else{
                holder.addressView.setVisibility(View.VISIBLE);
                holder.addressView.setText(merchants.get(position).getAddress());

            }

            // A new listener is set on each bind so a recycled row opens the merchant now at this
            // position.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent merchantdetailIntent = new Intent(getApplicationContext(), MerchantDetailPage.class);
                    // MerchantDetailPage receives the merchant id under the "Merchantid" extra.
                    merchantdetailIntent.putExtra("Merchantid",merchants.get(position).getId());
                    startActivity(merchantdetailIntent);
                }
            });

            return view;
        }

        class ViewHolder {
            ImageView imageView;
            TextView nameView;
            TextView addressView;
            LinearLayout layout;
        }
    }
    @Override
    protected void onStop() {
        // Stops the slide timer while the activity is not visible.
        slider.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the auto cycle stopped in onStop.
        slider.startAutoCycle();
    }

}
