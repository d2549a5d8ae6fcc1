/*
 * Shows a gift screen with four tappable options, each writing a fixed greeting into one shared
 * text view. onCreate binds the four layouts and registers the activity itself as their click
 * listener. onClick then dispatches by view id to the matching show method, and Up navigation acts
 * like Back.
 */
package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;

public class Gift  extends AppCompatActivity implements View.OnClickListener {

    /**
     * The four option layouts are bound in onCreate. messageText is the single view that every
     * show method overwrites.
     */
    LinearLayout anniversaryLayout;
    LinearLayout birthdayLayout;
    LinearLayout congratsLayout;
    LinearLayout thankYouLayout;
    TextView messageText;


    public void showAnniversaryMessage(){
        messageText.setText("Warm wishes to you on your marriage milestone. Happy Anniversary!");
    }

    public void showBirthdayMessage(){
        messageText.setText("Happy birthday. Have a truly wonderful time on your special day.");
    }

    public void showCongratsMessage(){
        messageText.setText("Congratulations!");
    }

    public void showThankYouMessage(){
        messageText.setText("Thank you!");
    }

    @Override
    public void onClick(View view) {
        // Ids not listed fall through with no change, so only the four registered layouts update
        // the text.
        switch (view.getId()){
            case R.id.anniversary:
                showAnniversaryMessage();
                break;

            case R.id.birthday:
                showBirthdayMessage();
                break;

            case R.id.congrats:
                showCongratsMessage();
                break;

            case R.id.thank_you:
                showThankYouMessage();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gift);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        anniversaryLayout = (LinearLayout) findViewById(R.id.anniversary);
        birthdayLayout = (LinearLayout) findViewById(R.id.birthday);
        congratsLayout = (LinearLayout) findViewById(R.id.congrats);
        thankYouLayout = (LinearLayout) findViewById(R.id.thank_you);
        messageText = (TextView) findViewById(R.id.set_text);


        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        // The activity is the one listener for all four layouts, which is why onClick tells them
        // apart by id.
        anniversaryLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        congratsLayout.setOnClickListener(this);
        thankYouLayout.setOnClickListener(this);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is handled as Back, and super still runs afterwards for every item.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



}
