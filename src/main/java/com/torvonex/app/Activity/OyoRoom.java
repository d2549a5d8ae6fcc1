package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.adapter.HotelListAdapter;
import com.torvonex.app.model.Hotel;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hotel list: GET HOTELS_URL with the token header, rows through HotelListAdapter (a row opens
 * OyoRoomDetail), and a search field that filters the rows by name.
 */
public class OyoRoom extends AppCompatActivity {
    private ListView hotelListView;
    private EditText searchField;
    private HotelListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oyo_room);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        new ActivityHelper(this).init();
        hotelListView = (ListView) findViewById(R.id.hotellist);
        searchField = (EditText) findViewById(R.id.hotelsearch);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        loadHotels();
    }

    /** Reply: data.hotels, an array of hotels; each one's amenities is an array of names. */
    public void loadHotels() {
        StringRequest request = new StringRequest(Request.Method.GET, ApiEndpoints.HOTELS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray hotelsArray = new JSONObject(s).getJSONObject(getString(R.string.data)).getJSONArray("hotels");
                    ArrayList<Hotel> hotels = new ArrayList<>();
                    for (int i = 0; i < hotelsArray.length(); i++) {
                        JSONObject h = hotelsArray.getJSONObject(i);
                        ArrayList<String> amenities = new ArrayList<>();
                        JSONArray amenitiesArray = h.optJSONArray("amenities");
                        for (int j = 0; amenitiesArray != null && j < amenitiesArray.length(); j++) {
                            amenities.add(amenitiesArray.getString(j));
                        }
                        hotels.add(new Hotel(h.getString(getString(R.string.key_id)), h.getString(getString(R.string.name)),
                                h.optString(getString(R.string.address)), h.optString(getString(R.string.key_city)), h.optString("locality"),
                                h.optString(getString(R.string.latitude)), h.optString(getString(R.string.longitude)),
                                h.optString("price"), h.optString("rating"), h.optString(getString(R.string.key_image)),
                                h.optString("description"), amenities));
                    }
                    adapter = new HotelListAdapter(OyoRoom.this, hotels);
                    hotelListView.setAdapter(adapter);
                } catch (JSONException e) {
                    ToastHelper.showToast(R.string.try_latter, OyoRoom.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastHelper.showToast(R.string.try_latter, OyoRoom.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
