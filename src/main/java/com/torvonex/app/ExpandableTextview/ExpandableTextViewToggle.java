/*
 * A text control that expands or collapses a linked ExpandableTextView. It reads a target id and
 * two text-and-drawable pairs from XML attributes. When attached, it finds the target, registers
 * itself as the target's listener and makes a tap call toggle. The target's callbacks then show or
 * hide this control and swap its label and right-hand icon.
 */
package com.torvonex.app.ExpandableTextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;

public class ExpandableTextViewToggle extends CustomTextView implements ExpandableTextView.ExpandListener{
    private int targetId;

    private String collapsedText;
    private Drawable collapsedDrawable;
    private String expandedText;
    private Drawable expandedDrawable;

    public ExpandableTextViewToggle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);


        loadAttributes(attributeSet);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextViewToggle);
        // This is -1 when the attribute is absent, and no target view can then be found by id.
        targetId = a.getResourceId(R.styleable.ExpandableTextViewToggle_targetId, -1);

        collapsedText = a.getString(R.styleable.ExpandableTextViewToggle_collapsedText);
        collapsedDrawable = a.getDrawable(R.styleable.ExpandableTextViewToggle_collapsedDrawable);

        expandedText = a.getString(R.styleable.ExpandableTextViewToggle_expandedText);
        expandedDrawable = a.getDrawable(R.styleable.ExpandableTextViewToggle_expandedDrawable);

        // The TypedArray must be recycled once read. The values copied into the fields above stay
        // valid after that.
        a.recycle();
    }

    @Override
    public void setToggleVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden toggle takes no space in the layout.
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setExpandedState(boolean expanded) {
        Drawable drawable;
        if (expanded) {
            setText(expandedText);
            drawable = expandedDrawable;
        } else {
            setText(collapsedText);
            drawable = collapsedDrawable;
        }
        // The state's drawable goes at the right edge, sized to its intrinsic bounds. A null
        // drawable for a state clears that edge.
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The lookup starts from the root view, so the target may sit anywhere in this window's
        // hierarchy. It must already be in that hierarchy when this view attaches. This runs on
        // attach rather than in the constructor because the root is only known once the view is
        // attached.
        final ExpandableTextView expandableTextView = (ExpandableTextView) getRootView().findViewById(targetId);
        expandableTextView.setListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                expandableTextView.toggle();
            }
        });
    }

}
