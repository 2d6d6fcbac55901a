/*
 * Stand-in for android_extend's CameraFrameData (not served by any registry): what onPreview made of
 * one preview frame.
 */
package com.guo.android_extend.widget;

public class CameraFrameData {

    private final Object mParams;

    public CameraFrameData(Object params) {
        mParams = params;
    }

    public Object getParams() {
        return mParams;
    }
}
