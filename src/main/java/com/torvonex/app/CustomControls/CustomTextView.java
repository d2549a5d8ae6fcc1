/*
 * Subclasses AppCompatTextView without adding behaviour, so layouts can name it and
 * ExpandableTextView can build on it.
 */
package com.torvonex.app.CustomControls;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** The app's TextView, used in its layouts. */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
