/*
 * Two tappable rows each start another screen without passing any extras. This screen stays on the
 * back stack, so Back returns here, and the up arrow closes it.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;

/** Travel menu (opened from RedeemAmeroPage): flights open FlightList, hotels open OyoRoom. */
public class TravellingPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travelling_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Runs after setContentView, as on every screen here, to apply the language held in
        // Dashboard.languageCode.
        new ActivityHelper(this).init();
        LinearLayout flightLayout = (LinearLayout) findViewById(R.id.flightlinear);
        LinearLayout oyoLayout = (LinearLayout) findViewById(R.id.oyolinear);
        // The whole LinearLayout row acts as the button, so a tap anywhere in the row opens its
        // screen.
        flightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TravellingPage.this, FlightList.class));
            }
        });
        oyoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TravellingPage.this, OyoRoom.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the up click as handled, so the superclass is not asked about
            // it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
