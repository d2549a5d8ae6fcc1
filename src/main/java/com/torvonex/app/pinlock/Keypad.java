/*
 * Builds a four-digit PIN from taps on an inflated keypad layout and reports progress through a
 * PinListener. onClick appends the tapped digit or drops the last one, changed sends the new
 * length, and complete resets the buffer before handing over the finished PIN. The listener is
 * optional; without one, digits are still gathered and cleared.
 */
package com.torvonex.app.pinlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torvonex.app.R;

/**
 * Numeric keypad view: digit buttons num0..num9, backSpace and enter (CustomButtons, layout
 * keypad). Digits are collected up to PIN_LENGTH; each change is reported to the PinListener, and
 * the PIN is handed over (and the keypad cleared) when PIN_LENGTH digits are typed; enter hands
 * over nothing, as a PIN is never shorter. A screen may instead look the buttons up by id and set
 * its own click listeners.
 */
public class Keypad extends LinearLayout implements View.OnClickListener {
    public static final int PIN_LENGTH = 4;
    /**
     * The index of each id is the digit it types, so num7 sits at index 7.
     */
    private static final int[] DIGIT_IDS = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};

    private PinListener pinListener;
    private String pin = "";

    public Keypad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.keypad, this);
        for (int id : DIGIT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.backSpace).setOnClickListener(this);
    }

    public void setPinListener(PinListener pinListener) {
        this.pinListener = pinListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backSpace) {
            if (pin.length() > 0) {
                pin = pin.substring(0, pin.length() - 1);
                changed();
            }
            return;
        }
        for (int digit = 0; digit < DIGIT_IDS.length; digit++) {
            if (DIGIT_IDS[digit] == id && pin.length() < PIN_LENGTH) {
                pin = pin + digit;
                changed();
                if (pin.length() == PIN_LENGTH) {
                    complete();
                }
            }
        }
    }

    private void changed() {
        if (pinListener != null) {
            pinListener.onPinChanged(pin.length());
        }
    }

    private void complete() {
        // The buffer is emptied and length 0 is reported before onPinEntered. Typing 1, 2, 3, 4
        // therefore reports lengths 1 to 4, then 0, and then hands over "1234", so a listener that
        // reuses the keypad starts from empty.
        String entered = pin;
        pin = "";
        changed();
        if (pinListener != null) {
            pinListener.onPinEntered(entered);
        }
    }
}
