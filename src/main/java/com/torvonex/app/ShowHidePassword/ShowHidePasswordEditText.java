/*
 * Starts masked in both constructors and, on a touch release over the right-hand drawable, flips
 * between the masking and the plain transformation and consumes that touch; every other touch goes
 * to the normal EditText handling.
 */
package com.torvonex.app.ShowHidePassword;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A password field. A tap on its right-hand drawable shows the password, a second tap hides it
 * again.
 */
public class ShowHidePasswordEditText extends AppCompatEditText {
    private boolean passwordShown;

    public ShowHidePasswordEditText(Context context) {
        super(context);
        hidePassword();
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        hidePassword();
    }

    private void hidePassword() {
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right drawable; without one every touch falls
        // through and the field acts as a plain EditText.
        Drawable toggle = getCompoundDrawables()[2];
        // The hit zone is a strip at the right edge, the drawable's width plus the right padding:
        // on a 600 px wide view with 20 px padding and a 48 px icon, x from 532 up counts.
        if (toggle != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - toggle.getBounds().width()) {
            passwordShown = !passwordShown;
            setTransformationMethod(passwordShown ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            // Moves the cursor to the end of the text so typing continues after the last
            // character.
            setSelection(length());
            return true;
        }
        return super.onTouchEvent(event);
    }
}
