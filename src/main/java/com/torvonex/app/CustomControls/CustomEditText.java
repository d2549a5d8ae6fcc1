/*
 * Subclasses AppCompatEditText without adding behaviour, so layouts can name it while keeping the
 * compat tinting and styling of its base.
 */
package com.torvonex.app.CustomControls;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/** The app's EditText, used in its layouts. */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
