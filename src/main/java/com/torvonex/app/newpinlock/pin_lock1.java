/*
 * Sets a new four-digit PIN by having it typed twice and, when both entries match, saving it under
 * "mpin" in "MpinFile" and moving on to Pin_lock, which checks against that same key. Key presses
 * flow through onClick, which maps the button to a digit string, bumps digitCount and calls
 * onDigitEntered. Two static counters drive the flow: digitCount counts digits in the current
 * entry and confirmCount counts completed entries. The first completed entry is kept as firstPin
 * and the keypad is cleared by promptConfirm and clearDigits; every later completed entry is
 * compared with it.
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

import com.torvonex.app.R;

public class pin_lock1 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static and shared by all instances; digitCount runs 1 to 4 within one entry, while
     * confirmCount grows by one per completed entry and is reset only in onCreate.
     */
    public static int confirmCount, digitCount;
    TextView messageLabel;
    String firstPin, digit1, digit2, digit3, digit4, confirmPin;
    Button forgotPinButton, cancelButton, keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6, keyButton7, keyButton8, keyButton9, keyButton0;
    ImageView dotImage1, dotImage2, dotImage3, dotImage4;

    /**
     * Holds the last pressed digit as text, so the slots can be concatenated directly.
     */
    String lastDigit;

    public void onDigitEntered(String pressedDigit) {
        // the PIN is entered twice: first to set it, then to confirm it
        if (digitCount == 1) {
            dotImage1.setImageResource(R.drawable.small_logo);
            digit1 = pressedDigit;

        } else if (digitCount == 2) {
            dotImage2.setImageResource(R.drawable.small_logo);
            digit2 = pressedDigit;
        } else if (digitCount == 3) {
            dotImage3.setImageResource(R.drawable.small_logo);
            digit3 = pressedDigit;
        } else if (digitCount == 4) {
            // Counted on every fourth digit: 1 means the first entry just ended, 2 or more means a
            // confirmation just ended.
            confirmCount++;
            digit4 = pressedDigit;
            dotImage4.setImageResource(R.drawable.small_logo);
            if (confirmCount == 1) {
                // Example: typing 1, 2, 3, 4 on the first pass stores firstPin "1234";
                // promptConfirm then empties the dots and the counter so the next press fills the
                // first slot again.
                firstPin = digit1 + digit2 + digit3 + digit4;
                promptConfirm();
                clearDigits();
            } else {
                confirmPin = digit1 + digit2 + digit3 + digit4;
                // If the second pass is "1243", this fails; firstPin stays "1234" and confirmCount
                // is already past 1, so every further four-digit entry is compared with "1234"
                // again.
                if (firstPin.equalsIgnoreCase(confirmPin)) {

                    onPinMatched();
                } else {

                    onPinMismatch();
                }
            }
        }
    }


    public void initViews() {

        messageLabel = (TextView) findViewById(R.id.txt1_ans);
        dotImage1 = (ImageView) findViewById(R.id.img1_image1);
        dotImage2 = (ImageView) findViewById(R.id.img1_image2);
        dotImage3 = (ImageView) findViewById(R.id.img1_image3);
        dotImage4 = (ImageView) findViewById(R.id.img1_image4);
        forgotPinButton = (Button) findViewById(R.id.btn1_forgot_pin);
        cancelButton = (Button) findViewById(R.id.btn1_cancel);
        keyButton0 = (Button) findViewById(R.id.btn1_no0);
        keyButton1 = (Button) findViewById(R.id.btn1_no1);
        keyButton2 = (Button) findViewById(R.id.btn1_no2);
        keyButton3 = (Button) findViewById(R.id.btn1_no3);
        keyButton4 = (Button) findViewById(R.id.btn1_no4);
        keyButton5 = (Button) findViewById(R.id.btn1_no5);
        keyButton6 = (Button) findViewById(R.id.btn1_no6);
        keyButton7 = (Button) findViewById(R.id.btn1_no7);
        keyButton8 = (Button) findViewById(R.id.btn1_no8);
        keyButton9 = (Button) findViewById(R.id.btn1_no9);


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

    public void onPinMatched() {
        // Saving comes first and commit writes synchronously, so the stored value is in place
        // before Pin_lock starts and loads it in its onCreate.
        savePin();
        messageLabel.setText("Correct");
        digitCount = 0;
        startActivity(new Intent(pin_lock1.this, Pin_lock.class));
        finish();
    }

    public void onPinMismatch() {
        messageLabel.setText("wrong");
        // confirmCount is left as it is, so the retry counts as another confirmation, not a new
        // first entry.
        digitCount = 0;
        dotImage1.setImageResource(R.drawable.pin_round);
        dotImage2.setImageResource(R.drawable.pin_round);
        dotImage3.setImageResource(R.drawable.pin_round);
        dotImage4.setImageResource(R.drawable.pin_round);

    }

    public void clearDigits() {
        // Blanks the slots after the first entry; each slot is overwritten again, one per press,
        // on the next pass.
        digit1 = "";
        digit2 = "";
        digit3 = "";
        digit4 = "";
    }

    @Override
    public void onClick(View view) {
        // Maps each digit button to its digit text; cancel closes the screen, and any other view,
        // including the forgot-PIN button, returns without counting.
        if (view.getId() == R.id.btn1_no0) {
            lastDigit = "0";
        } else if (view.getId() == R.id.btn1_no1) {
            lastDigit = "1";
        } else if (view.getId() == R.id.btn1_no2) {
            lastDigit = "2";
        } else if (view.getId() == R.id.btn1_no3) {
            lastDigit = "3";
        } else if (view.getId() == R.id.btn1_no4) {
            lastDigit = "4";
        } else if (view.getId() == R.id.btn1_no5) {
            lastDigit = "5";
        } else if (view.getId() == R.id.btn1_no6) {
            lastDigit = "6";
        } else if (view.getId() == R.id.btn1_no7) {
            lastDigit = "7";
        } else if (view.getId() == R.id.btn1_no8) {
            lastDigit = "8";
        } else if (view.getId() == R.id.btn1_no9) {
            lastDigit = "9";
        } else if (view.getId() == R.id.btn1_cancel) {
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
        setContentView(R.layout.activity_pin_lock1);
        // The counters are static: a new screen starts from the first digit.
        confirmCount = 0;
        digitCount = 0;
        initViews();
    }

    public void promptConfirm() {
        messageLabel.setText("Please Enter Conform Pin");
        // Setting digitCount to zero here is what makes the next press count as the first digit of
        // the confirmation.
        digitCount = 0;
        dotImage1.setImageResource(R.drawable.pin_round);
        dotImage2.setImageResource(R.drawable.pin_round);
        dotImage3.setImageResource(R.drawable.pin_round);
        dotImage4.setImageResource(R.drawable.pin_round);


    }

    public void savePin() {

        SharedPreferences.Editor editor = getSharedPreferences(
                "MpinFile", MODE_PRIVATE).edit();
        // The confirmed entry is stored; it equals firstPin here, since this runs only after the
        // two matched.
        editor.putString("mpin", confirmPin);
        editor.commit();

    }

}
