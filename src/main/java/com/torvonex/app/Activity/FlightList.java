/*
 * Shows the short name of the current month and two buttons that each open FlightDetails.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FlightList extends AppCompatActivity {

    private Button bookButton, flightButton;
    private TextView monthNameView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Calendar c = Calendar.getInstance();


        monthNameView = (TextView) findViewById(R.id.tvmonthname);
        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        // "MMM" with no locale given uses the device's default locale, so in English the month
        // shows as, for example, "Jan".
        SimpleDateFormat month_date = new SimpleDateFormat("MMM");
        String month_name = month_date.format(c.getTime());
        monthNameView.setText(month_name);

        bookButton = (Button) findViewById(R.id.btnbook);
        flightButton = (Button) findViewById(R.id.btnflight);

        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons start the same FlightDetails screen with no extras.
                Intent intent = new Intent(getApplicationContext(), FlightDetails.class);
                startActivity(intent);
            }
        });
        flightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FlightDetails.class);
                startActivity(intent);
            }
        });
    }

    /**
     * @param item : menu item
     * @return boolean
     * Used to capture click event from menu items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Switch case to handle menu items according to their respective ids
        switch (item.getItemId()) {
            //Home button
            case android.R.id.home:
                // finish() closes the screen, and the break still lets super handle the item
                // afterwards.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
