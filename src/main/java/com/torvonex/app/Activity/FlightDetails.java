package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;

/**
 * Shows only the activity_flight_details layout with a toolbar; it reads no intent extras.
 */
public class FlightDetails extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        ActivityHelper helper = new ActivityHelper(this);
        helper.init();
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
                // The up arrow closes the screen; the call still falls through to the superclass.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
