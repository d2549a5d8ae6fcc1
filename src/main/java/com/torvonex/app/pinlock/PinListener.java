/*
 * Lets a Keypad report PIN progress to BasePinActivity and its subclasses.
 */
package com.torvonex.app.pinlock;

/** What a Keypad reports: how many PIN digits are typed so far, and the PIN once it is complete. */
public interface PinListener {
    void onPinChanged(int length);

    void onPinEntered(String pin);
}
