/*
 * Stand-in for the ArcSoft face SDK's result code (not served by any registry).
 */
package com.arcsoft.facedetection;

public class AFD_FSDKError {

    public static final int MOK = 0;

    private final int mCode;

    public AFD_FSDKError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
