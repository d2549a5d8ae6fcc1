/*
 * Checks a four-digit PIN typed on a custom keypad against the one stored under "mpin" in the
 * "MpinFile" preferences, and opens Dashboard when they match. onCreate resets the shared counter,
 * binds the views and loads the saved PIN. After that, every key press goes through onClick, which
 * turns the button into a digit, advances digitCount and passes the digit to onDigitEntered. That
 * method fills one dot and one digit slot per press and, on the fourth press, joins the slots and
 * calls onPinCorrect or onPinWrong. Both outcomes set digitCount back to zero, so the next press
 * starts a new attempt.
 */
package com.torvonex.app.newpinlock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.R;

public class Pin_lock extends AppCompatActivity implements View.OnClickListener {

    TextView messageLabel;
    /**
     * The four digit slots are filled one per press and joined only on the fourth; savedPin holds
     * the stored PIN, loaded once in onCreate.
     */
    String enteredPin,digit1,digit2,digit3,digit4,savedPin;
    SharedPreferences prefs;
    int lastDigit;
    /**
     * Static, so every instance shares this count of digits typed in the current attempt; it runs
     * from 0 before the first press up to 4.
     */
    public static int digitCount;
    Button forgotPinButton, cancelButton, keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8, keyButton9, keyButton0;
    ImageView dotImage1, dotImage2, dotImage3, dotImage4;

    // function when button is click
    public void onDigitEntered(int pressedDigit) {

        // onClick has already incremented digitCount, so 1 here means the first digit of the
        // attempt; the dot switches to small_logo to show one more place is filled.
        if (digitCount == 1) {
            dotImage1.setImageResource(R.drawable.small_logo);
            digit1 = String.valueOf(pressedDigit);
        } else if (digitCount == 2) {
            dotImage2.setImageResource(R.drawable.small_logo);
            digit2 = String.valueOf(pressedDigit);
        } else if (digitCount == 3) {
            dotImage3.setImageResource(R.drawable.small_logo);
            digit3 = String.valueOf(pressedDigit);
        } else if (digitCount == 4) {
            digit4 = String.valueOf(pressedDigit);
            dotImage4.setImageResource(R.drawable.small_logo);
            // Example: pressing 7, 3, 0, 5 stores "7", "3", "0", "5" and joins them to "7305"
            // before the comparison.
            enteredPin = digit1 + digit2 + digit3 + digit4;

            // check with saved pin
            if (enteredPin.equalsIgnoreCase(savedPin)) {
                onPinCorrect();
            } else {
                onPinWrong();
            }

        }

    }

    //find buttons and images
    public void initViews() {
        // These lookups need the layout from setContentView, so this method must run after it in
        // onCreate.
        messageLabel = (TextView) findViewById(R.id.txt_ans);
        dotImage1 = (ImageView) findViewById(R.id.img_image1);
        dotImage2 = (ImageView) findViewById(R.id.img_image2);
        dotImage3 = (ImageView) findViewById(R.id.img_image3);
        dotImage4 = (ImageView) findViewById(R.id.img_image4);
        forgotPinButton = (Button) findViewById(R.id.btn_forgot_pin);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        keyButton0 = (Button) findViewById(R.id.btn_no0);
        keyButton1 = (Button) findViewById(R.id.btn_no1);
        keyButton2 = (Button) findViewById(R.id.btn_no2);
        keyButton3 = (Button) findViewById(R.id.btn_no3);
        keyButton4 = (Button) findViewById(R.id.btn_no4);
        keyButton5 = (Button) findViewById(R.id.btn_no5);
        keyButton6 = (Button) findViewById(R.id.btn_no6);
        keyButton7 = (Button) findViewById(R.id.btn_no7);
        keyButton8 = (Button) findViewById(R.id.btn_no8);
        keyButton9 = (Button) findViewById(R.id.btn_no9);

        // set onClickListener to buttons
        forgotPinButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        keyButton0.setOnClickListener(this);
        keyButton1.setOnClickListener(this);
        keyButton2.setOnClickListener(this);
        keyButton3.setOnClickListener(this);
        keyButton4.setOnClickListener(this);
        keyButton5.setOnClickListener(this);
        keyButton6.setOnClickListener(this);
        keyButton7.setOnClickListener(this);
        keyButton8.setOnClickListener(this);
        keyButton9.setOnClickListener(this);

    }

    // go here when pin is correct
    public void onPinCorrect() {
        messageLabel.setText("Correct Pin");
        // Resetting before leaving keeps the static counter at zero for whatever reads it next.
        digitCount = 0;
        startActivity(new Intent(Pin_lock.this, Dashboard.class));
        finish();
    }

    //go here when pin is wrong
    public void onPinWrong() {
        messageLabel.setText("wrong Pin");
        // Clearing the counter and restoring all four pin_round dots lets the user start a fresh
        // attempt on the same screen; the message stays until the next outcome.
        digitCount = 0;
        dotImage1.setImageResource(R.drawable.pin_round);
        dotImage2.setImageResource(R.drawable.pin_round);
        dotImage3.setImageResource(R.drawable.pin_round);
        dotImage4.setImageResource(R.drawable.pin_round);

    }

    // get saved password
    public void loadSavedPin() {

        // A MODE_PRIVATE file also used by pin_lock1 and SetPinActivitySample, which write the
        // same "mpin" key.
        prefs = getSharedPreferences(
                "MpinFile", MODE_PRIVATE);
        savedPin = prefs.getString("mpin", "");
    }

    @Override
    public void onClick(View view) {
        // Each digit button maps to its value; cancel closes the screen without checking anything,
        // and any other view, including the forgot-PIN button, returns before the counter moves.
        if (view.getId() == R.id.btn_no0) {
            lastDigit = 0;
        } else if (view.getId() == R.id.btn_no1) {
            lastDigit = 1;
        } else if (view.getId() == R.id.btn_no2) {
            lastDigit = 2;
        } else if (view.getId() == R.id.btn_no3) {
            lastDigit = 3;
        } else if (view.getId() == R.id.btn_no4) {
            lastDigit = 4;
        } else if (view.getId() == R.id.btn_no5) {
            lastDigit = 5;
        } else if (view.getId() == R.id.btn_no6) {
            lastDigit = 6;
        } else if (view.getId() == R.id.btn_no7) {
            lastDigit = 7;
        } else if (view.getId() == R.id.btn_no8) {
            lastDigit = 8;
        } else if (view.getId() == R.id.btn_no9) {
            lastDigit = 9;
        } else if (view.getId() == R.id.btn_cancel) {
            finish();
            return;
        } else {

            return;
        }
        // Only digit keys take one of the four places.
        digitCount++;
        onDigitEntered(lastDigit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initViews looks up its views.
        setContentView(R.layout.activity_pin_lock);
        // The counters are static: a new screen starts from the first digit.
        digitCount = 0;
        initViews();
        loadSavedPin();
    }
}
