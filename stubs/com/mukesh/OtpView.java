package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the OtpView library (com.mukesh:otpview, not served by any registry here): a
 * numeric entry field for a one-time password whose typed digits getOTP() returns.
 */
public class OtpView extends EditText {
    private static final int OTP_LENGTH = 6;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(OTP_LENGTH)});
    }

    /** The digits typed so far. */
    public String getOTP() {
        return getText().toString();
    }
}
