/*
 * Subclasses AppCompatButton without adding behaviour, so layouts can name it while keeping the
 * compat tinting and styling of its base.
 */
package com.torvonex.app.CustomControls;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/** The app's Button, used in its layouts. */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
