package com.torvonex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;
import com.torvonex.app.adapter.AmenitiesAdapter;
import com.torvonex.app.model.Hotel;

import java.util.ArrayList;

/**
 * One hotel, handed over by HotelListAdapter under "BUNDLE": its details, its amenities through
 * AmenitiesAdapter, and a button to SelectRoom, whose rooms/adults/children (result code 3) are
 * shown here.
 */
public class OyoRoomDetail extends AppCompatActivity {
    static final int SELECT_ROOM_REQUEST = 1;
    private TextView guestsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oyo_room_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Hotel hotel = (Hotel) getIntent().getSerializableExtra("BUNDLE");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(hotel.getName());
        }
        new ActivityHelper(this).init();

        Glide.with(this).load(hotel.getImageUrl()).into((ImageView) findViewById(R.id.hotel_image));
        ((TextView) findViewById(R.id.hotel_name)).setText(hotel.getName());
        ((TextView) findViewById(R.id.short_add)).setText(hotel.getAddress());
        ((TextView) findViewById(R.id.hotel_price)).setText(getString(R.string.hotel_price, hotel.getPrice()));
        ((TextView) findViewById(R.id.hotel_rating)).setText(getString(R.string.hotel_rating, hotel.getRating()));
        ((TextView) findViewById(R.id.hotel_description)).setText(hotel.getDescription());
        ((TextView) findViewById(R.id.hotel_amenities)).setText(TextUtils.join(", ", hotel.getAmenities()));

        ArrayList<Integer> icons = new ArrayList<>();
        for (String amenity : hotel.getAmenities()) {
            icons.add(amenityIcon(amenity));
        }
        RecyclerView amenitiesView = (RecyclerView) findViewById(R.id.amenities);
        amenitiesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        amenitiesView.setAdapter(new AmenitiesAdapter(this, icons));

        guestsText = (TextView) findViewById(R.id.guests);
        guestsText.setText(getString(R.string.hotel_guests, "1", "1", "0"));
        Button selectRoom = (Button) findViewById(R.id.select_room);
        selectRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OyoRoomDetail.this, SelectRoom.class), SELECT_ROOM_REQUEST);
            }
        });
    }

    /** The icon for an amenity name; names without their own icon get the tick. */
    private int amenityIcon(String amenity) {
        if (amenity.equalsIgnoreCase("wifi")) return R.drawable.broadband;
        if (amenity.equalsIgnoreCase("tv")) return R.drawable.dth;
        if (amenity.equalsIgnoreCase("power backup")) return R.drawable.electricity;
        return R.drawable.verify;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SelectRoom answers with result code 3 and the counts as strings.
        if (requestCode == SELECT_ROOM_REQUEST && resultCode == 3 && data != null) {
            guestsText.setText(getString(R.string.hotel_guests, data.getStringExtra("room"),
                    data.getStringExtra("adult"), data.getStringExtra("children")));
        }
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
