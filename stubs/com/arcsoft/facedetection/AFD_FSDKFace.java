/*
 * Stand-in for the ArcSoft face SDK's found face (not served by any registry): its box and angle.
 */
package com.arcsoft.facedetection;

import android.graphics.Rect;

public class AFD_FSDKFace {

    private final Rect mRect;
    private final int mDegree;

    public AFD_FSDKFace(Rect rect, int degree) {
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
    public AFD_FSDKFace clone() {
        return new AFD_FSDKFace(new Rect(mRect), mDegree);
    }
}
