/*
 * Builds its two TextViews in code, stacked in a centered vertical column; only the value can
 * change after inflation.
 */
package com.dradabex.allapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A label (android:text) above a value.
 */
public class TopBottomTextViewWidget extends LinearLayout {

    private final TextView mBottomTV;

    public TopBottomTextViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        TextView top = new TextView(context);
        // Reads only the standard text attribute from the XML; recycle returns the TypedArray, so
        // it must come after getText.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        top.setText(a.getText(0));
        a.recycle();
        mBottomTV = new TextView(context);
        addView(top);
        addView(mBottomTV);
    }

    public void setBottomText(CharSequence text) {
        mBottomTV.setText(text);
    }
}
