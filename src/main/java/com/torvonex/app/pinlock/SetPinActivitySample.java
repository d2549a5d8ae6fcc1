/*
 * Saves whatever PIN the Keypad reports as the stored PIN with a synchronous commit, then returns
 * RESULT_OK and closes.
 */
package com.torvonex.app.pinlock;

public class SetPinActivitySample extends SetPinActivity {

    /** Keeps the new PIN where ConfirmPinActivitySample and newpinlock.Pin_lock read it. */
    @Override
    public void onPinEntered(String pin) {
        getSharedPreferences("MpinFile", MODE_PRIVATE).edit().putString("mpin", pin).commit();
        setResult(RESULT_OK);
        finish();
    }
}
