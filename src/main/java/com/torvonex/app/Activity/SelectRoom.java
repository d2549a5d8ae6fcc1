/*
 * Lets the user pick counts of rooms, adults and children with plus and minus buttons and returns
 * them to the calling screen. onCreate binds the views, resets the counts to 1 room, 1 adult and 0
 * children, and wires each pair of buttons through its own setup method. Each click changes a
 * count and rewrites its text view at once, so the int field and the shown text stay equal. Done
 * reads the three texts into an Intent, sets result code 3 and finishes. Rooms and adults never go
 * below 1 and children never below 0.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;

public class SelectRoom extends AppCompatActivity{

    ImageView roomIncrement,roomDecrement,adultIncrement,adultDecrement;
    ImageView childIncrement,childDecrement;
    /**
     * Static, so these views and counts are shared by every instance of the activity; onCreate
     * rebinds and resets them each time.
     */
    static TextView roomCountText,adultCountText, childCountText;
    static int roomCount, adultCount, childCount;
    Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_room);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        ActivityHelper activityHelper=new ActivityHelper(this);
        activityHelper.init();
        roomIncrement=(ImageView)findViewById(R.id.r_inc);
        roomDecrement=(ImageView)findViewById(R.id.r_dec);
        adultIncrement=(ImageView)findViewById(R.id.a_inc);
        adultDecrement=(ImageView)findViewById(R.id.a_dec);
        childIncrement=(ImageView)findViewById(R.id.c_inc);
        childDecrement=(ImageView)findViewById(R.id.c_dec);
        roomCountText=(TextView) findViewById(R.id.r_inc_dec);
        adultCountText=(TextView) findViewById(R.id.a_inc_dec);
        childCountText=(TextView) findViewById(R.id.c_inc_dec);
        doneButton=(Button) findViewById(R.id.done);
        // Starting values are written to both the counter and its text so the screen matches the
        // counts before any click.
        roomCount = 1;
        roomCountText.setText(String.valueOf(roomCount));
        adultCount = 1;
        adultCountText.setText(String.valueOf(adultCount));
        childCount=0;
        childCountText.setText(String.valueOf(childCount));
        setupRoomControls();
        setupAdultControls();
        setupChildControls();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
    }

    public void setupRoomControls(){
        roomIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomCount++;
                roomCountText.setText(String.valueOf(roomCount));
            }
        });
        roomDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Decrement first, then clamp: at 1 the count drops to 0 and is set back to 1,
                    // so a room count never shows 0.
                    roomCount--;
                if (roomCount<1) roomCount=1;
                roomCountText.setText(String.valueOf(roomCount));
            }
        });
    }

    public void setupAdultControls(){
        adultIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adultCount++;
                adultCountText.setText(String.valueOf(adultCount));
            }
        });
        adultDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Same clamp as rooms: one adult is the minimum, so pressing minus at 1 leaves
                    // 1.
                    adultCount--;
                if (adultCount < 1) adultCount = 1;
                adultCountText.setText(String.valueOf(adultCount));
            }
        });
    }

    public void setupChildControls(){
        childIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childCount++;
                childCountText.setText(String.valueOf(childCount));
            }
        });
        childDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Any value under 1 becomes 0: from 1 it goes to 0, and from 0 it goes to -1
                    // and is reset to 0.
                    childCount--;
                if (childCount < 1) childCount = 0;
                childCountText.setText(String.valueOf(childCount));
            }
        });
    }

    /**
     * Values are read from the text views rather than the int fields; the click handlers keep both
     * in step.
     */
    public void returnResult(){
        Intent i= new Intent(this,OyoRoomDetail.class);
        // The caller receives this Intent in its result callback with the extras room, adult and
        // children, each a decimal string such as "2".
        i.putExtra("room",String.valueOf(roomCountText.getText()));
        i.putExtra("adult",String.valueOf(adultCountText.getText()));
        i.putExtra("children",String.valueOf(childCountText.getText()));
        // Result code 3 is the value the caller must check for; pressing back instead finishes
        // without this data.
        setResult(3,i);
        this.finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // Returning true marks the up arrow as handled, so the superclass handler is skipped.
        if(id== android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
