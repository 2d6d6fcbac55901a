/*
 * Stand-in for android_extend's GLES2Render (not served by any registry): a plain renderer that
 * keeps what it was last asked to draw.
 */
package com.guo.android_extend.widget;

import android.graphics.Rect;

public class GLES2Render {

    private Rect[] mRects = new Rect[0];
    private int mColor;
    private int mThickness;

    public void draw_rect(Rect[] rects, int color, int thickness) {
        mRects = rects;
        mColor = color;
        mThickness = thickness;
    }
}
