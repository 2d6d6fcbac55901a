/*
 * Colors whole strings for display in TextViews.
 */
package com.dradabex.allapp.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class StringUtil {

    /**
     * The whole text in the given color.
     */
    public static SpannableString setColorSpan(String text, int color) {
        SpannableString span = new SpannableString(text);
        // The span covers 0 to the text's length; with exclusive ends, text inserted at either
        // edge stays uncolored.
        span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
