/*
 * Stand-in for android_extend's CameraHelper (not served by any registry): focus on touch.
 */
package com.guo.android_extend.tools;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

public class CameraHelper {

    public static void touchFocus(Camera camera, MotionEvent event, View view, Camera.AutoFocusCallback callback) {
        if (camera != null && event.getAction() == MotionEvent.ACTION_UP) {
            camera.cancelAutoFocus();
            camera.autoFocus(callback);
        }
    }
}
