/*
 * Stand-in for android_extend's CameraGLSurfaceView (not served by any registry): the view over the
 * preview, with its plain renderer.
 */
package com.guo.android_extend.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class CameraGLSurfaceView extends GLSurfaceView {

    private final GLES2Render mGLES2Render = new GLES2Render();

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLES2Render getGLES2Render() {
        return mGLES2Render;
    }
}
