/*
 * Stand-in for android_extend's CameraSurfaceView (not served by any registry): when its surface
 * is created it opens the camera through the listener's setupCamera, hands each preview frame to
 * onPreview and the result to the render callbacks; the camera is released with the surface.
 */
package com.guo.android_extend.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnCameraListener {
        Camera setupCamera();

        void setupChanged(int format, int width, int height);

        boolean startPreviewLater();

        Object onPreview(byte[] data, int width, int height, int format, long timestamp);

        void onBeforeRender(CameraFrameData data);

        void onAfterRender(CameraFrameData data);
    }

    private OnCameraListener mOnCameraListener;
    private Camera mCamera;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCameraListener(OnCameraListener listener) {
        mOnCameraListener = listener;
    }

    public void setupGLSurafceView(CameraGLSurfaceView glSurfaceView, boolean autoFocus, boolean mirror,
                                   int degree) {
        // The plain renderer draws nothing itself; the listener draws through the GL view.
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mOnCameraListener == null) {
            return;
        }
        mCamera = mOnCameraListener.setupCamera();
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.setPreviewCallback(this);
        if (!mOnCameraListener.startPreviewLater()) {
            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mOnCameraListener != null) {
            mOnCameraListener.setupChanged(format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int format = camera.getParameters().getPreviewFormat();
        Object params = mOnCameraListener.onPreview(data, size.width, size.height, format, System.nanoTime());
        CameraFrameData frame = new CameraFrameData(params);
        mOnCameraListener.onBeforeRender(frame);
        mOnCameraListener.onAfterRender(frame);
    }
}
