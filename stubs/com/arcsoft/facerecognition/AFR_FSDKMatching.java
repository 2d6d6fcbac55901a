/*
 * Stand-in for the ArcSoft face SDK's matching score (not served by any registry).
 */
package com.arcsoft.facerecognition;

public class AFR_FSDKMatching {

    private float mScore;

    public float getScore() {
        return mScore;
    }

    public void setScore(float score) {
        mScore = score;
    }
}
