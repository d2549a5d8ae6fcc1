package com.torvonex.app.pinlock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class StatusDots extends LinearLayout {
    private final Context context;

    public StatusDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDots();
    }

    public void initDots() {

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
