/*
 * Inflates widget_auto_title into itself and sets the title once from the XML text attribute.
 * Callers attach their back handling through getLeftLayout.
 */
package com.dradabex.allapp.widget.customtoolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradabex.allapp.R;

/**
 * The title bar: a back area on the left and the title (android:text) in the middle.
 */
public class AutoTitle extends RelativeLayout {

    private final LinearLayout mLeftLayout;

    public AutoTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_auto_title, this, true);
        mLeftLayout = findViewById(R.id.ll_left);
        // With a single-entry attribute array, index 0 is android:text. A missing attribute gives
        // null, which leaves the title empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.tv_title)).setText(a.getText(0));
        a.recycle();
    }

    public LinearLayout getLeftLayout() {
        return mLeftLayout;
    }
}
