/*
 * Stand-in for the ArcSoft face SDK's found face (not served by any registry): its box and angle.
 */
package com.arcsoft.facetracking;

import android.graphics.Rect;

public class AFT_FSDKFace {

    private final Rect mRect;
    private final int mDegree;

    public AFT_FSDKFace(Rect rect, int degree) {
        mRect = rect;
        mDegree = degree;
    }

    public Rect getRect() {
        return mRect;
    }

    public int getDegree() {
        return mDegree;
    }

    @Override
    public AFT_FSDKFace clone() {
        return new AFT_FSDKFace(new Rect(mRect), mDegree);
    }
}
