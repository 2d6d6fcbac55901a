/*
 * Runs a live face check against an ID card: it shows the card photo, opens camera 0 with an NV21
 * preview, and tracks faces in each frame with the ArcSoft tracking engine. When a tracked face
 * lies fully inside the on-screen frame image, one copy of that frame is handed to an
 * FRFaceAbsLoop recognition loop. The loop reports back through an inner callback, which displays
 * the match score. When the recognised name equals the card name and the score reaches the
 * threshold, it forwards the result to the callback from setCallBack and stops the loop.
 * initArguments must run before initEventAndData, which reads mIdCardBean and creates the loop
 * that setupCamera later sizes.
 */
package com.dradabex.allapp.ui.user.fragment;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cc.lotuscard.IdCardBean;

import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.arcsoft.sdk_demo.FRFaceAbsLoop;
import com.arcsoft.sdk_demo.FRFaceBean;
import com.arcsoft.sdk_demo.FaceDB;
import com.arcsoft.sdk_demo.IFaceDetecterCallback;
import com.guo.android_extend.image.ImageConverter;
import com.guo.android_extend.tools.CameraHelper;
import com.guo.android_extend.widget.CameraFrameData;
import com.guo.android_extend.widget.CameraGLSurfaceView;
import com.guo.android_extend.widget.CameraSurfaceView;
import com.dradabex.allapp.R;
import com.dradabex.allapp.base.BaseFragment;
import com.dradabex.allapp.contract.IEmptyContract;
import com.dradabex.allapp.presenter.EmptyPresenter;
import com.dradabex.allapp.util.StringUtil;
import com.dradabex.allapp.widget.TopBottomTextViewWidget;

import java.util.ArrayList;
import java.util.List;

public class DetecterFaceFragment extends BaseFragment<EmptyPresenter> implements IEmptyContract.View, View.OnTouchListener, CameraSurfaceView.OnCameraListener, Camera.AutoFocusCallback {


    private static final String TAG = DetecterFaceFragment.class.getSimpleName();
    /**
     * Minimum accepted match score: 0.59 is shown in red and rejected, while 0.6 is shown in green
     * and accepted.
     */
    private static final float THRESHOLD_VALUE = 0.6F;

    @BindView(R.id.surfaceView)
    CameraSurfaceView mSurfaceView;
    @BindView(R.id.glsurfaceView)
    CameraGLSurfaceView mGLSurfaceView;
    @BindView(R.id.iv_photo)
    ImageView mPhotoIV;
    @BindView(R.id.tbtw_current)
    TopBottomTextViewWidget mCurrentTBTW;
    @BindView(R.id.iv_kuang)
    ImageView mFrameIV;

    /**
     * Receives at most one pending frame at a time through setImageNV21; it is shut down after the
     * first accepted match and again in onDestroy.
     */
    private FRFaceAbsLoop frFaceAbsLoop;

    private IFaceDetecterCallback mFaceDetecterCallback;
    private IdCardBean mIdCardBean;
    private Camera mCamera;

    /**
     * Actual preview dimensions, read back from the camera in setupCamera and passed to the loop.
     */
    private int mWidth, mHeight;

    /**
     * The engine is initialised in initEventAndData and released in onDestroy. result is a reused
     * buffer that the engine fills for each frame and onPreview empties afterwards.
     */
    AFT_FSDKEngine engine = new AFT_FSDKEngine();
    List<AFT_FSDKFace> result = new ArrayList<>();

    @Override
    protected void initArguments() {
        // Requires an "idCardBean" parcelable argument; without arguments this call throws.
        mIdCardBean = getArguments().getParcelable("idCardBean");
    }

    /**
     * Must be set for results to matter: with a null callback, both match results and failures
     * from the loop are ignored.
     */
    public void setCallBack(IFaceDetecterCallback callBack) {
        this.mFaceDetecterCallback = callBack;
    }

    @Override
    protected void initEventAndData() {
        mPhotoIV.setImageBitmap(mIdCardBean.getPhoto());

        mGLSurfaceView.setOnTouchListener(this);
        mSurfaceView.setOnCameraListener(this);
        mSurfaceView.setupGLSurafceView(mGLSurfaceView, true, false, 90);
        // The engine must be ready before the first preview frame arrives in onPreview.
        engine.AFT_FSDK_InitialFaceEngine(FaceDB.appid, FaceDB.ft_key, 5, 16, 5);

        frFaceAbsLoop = new FRFaceAbsLoop();
        frFaceAbsLoop.setCallback(new IFaceDetecterCallback() {
            @Override
            public void handle(FRFaceBean frFaceBean) {
                if (mFaceDetecterCallback != null) {
                    // Results naming anyone other than the card holder leave the displayed score
                    // unchanged.
                    if(mIdCardBean.getName().equals(frFaceBean.getName())){
                        if (frFaceBean.getMatchScore() < THRESHOLD_VALUE) {
                            mCurrentTBTW.setBottomText(StringUtil.setColorSpan(String.valueOf(frFaceBean.getMatchScore()), Color.RED));
                        } else {
                            mCurrentTBTW.setBottomText(StringUtil.setColorSpan(String.valueOf(frFaceBean.getMatchScore()), Color.GREEN));
                            mFaceDetecterCallback.handle(frFaceBean);
                            // Stops the loop after the first accepted match.
                            frFaceAbsLoop.shutdown();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (mFaceDetecterCallback != null) {
                    mFaceDetecterCallback.onFailure(msg);
                }
            }
        });

        // The loop starts before the camera exists; its frame size arrives later through
        // setupCamera.
        frFaceAbsLoop.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detecter_face;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tap-to-focus; returning false leaves the touch event unconsumed.
        CameraHelper.touchFocus(mCamera, event, v, this);
        return false;
    }

    @Override
    public Camera setupCamera() {
        mCamera = Camera.open(0);
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // Any failure while choosing or applying parameters is only printed, and the camera is
            // returned with whatever settings it already had.
            Camera.Size size = findFitPreResolution(parameters);

            parameters.setPreviewSize(size.width, size.height);
            parameters.setPreviewFormat(ImageFormat.NV21);

            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCamera != null) {
            // Reads the size back from the camera, so the loop gets the size frames really have
            // even if setParameters failed.
            mWidth = mCamera.getParameters().getPreviewSize().width;
            mHeight = mCamera.getParameters().getPreviewSize().height;

            frFaceAbsLoop.setSize(mWidth, mHeight);
        }
        return mCamera;
    }

    @Override
    public void setupChanged(int format, int width, int height) {

    }

    @Override
    public boolean startPreviewLater() {
        return false;
    }

    @Override
    public Object onPreview(byte[] data, int width, int height, int format, long timestamp) {
            // The engine fills result with one AFT_FSDKFace for each face tracked in this NV21
            // frame.
            engine.AFT_FSDK_FaceFeatureDetect(data, width, height, ImageConverter.CP_PAF_NV21, result);
        Rect[] rects = new Rect[result.size()];
            for (int i = 0; i < result.size(); i++) {
                rects[i] = new Rect(result.get(i).getRect());
            }
        Rect imageRect = new Rect(mFrameIV.getLeft(), mFrameIV.getTop(), mFrameIV.getRight(), mFrameIV.getBottom());

        for (int i = 0; i < rects.length; i++) {
            // Only a face rectangle that lies entirely within the frame image's bounds counts.
            if(imageRect.contains(rects[i])){
                //包含在矩形之中，判断框内人脸逻辑
                Log.e("TAG", "时候真的包含矩形: ");
                // Hands off a frame only when the loop's slot is empty, so frames arriving while
                // it is busy are skipped. The frame and face are cloned so the loop keeps its own
                // copies after result is cleared below.
                if(frFaceAbsLoop.getImageNV21() == null && !result.isEmpty()) {
                    frFaceAbsLoop.setImageNV21(data.clone(), result.get(i).clone());
                }
            }
        }
        // Empties the buffer so the next frame's detection starts from nothing.
        result.clear();
        // The returned array is the Rect[] that onAfterRender casts back from the frame's params.
        return rects;
    }

    @Override
    public void onBeforeRender(CameraFrameData data) {

    }

    @Override
    public void onAfterRender(CameraFrameData data) {
        // mGLSurfaceView becomes null once the bindings are cleared, and the renderer may be
        // absent, so drawing is skipped in either case.
        if (mGLSurfaceView != null) {
            if (mGLSurfaceView.getGLES2Render() != null) {
                mGLSurfaceView.getGLES2Render().draw_rect((Rect[]) data.getParams(), Color.GREEN, 2);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the recognition loop, then releases the tracking engine, before the fragment
        // itself is destroyed.
        frFaceAbsLoop.shutdown();
        engine.AFT_FSDK_UninitialFaceEngine();
        super.onDestroy();
    }

    /**
     * Picks the widest supported preview size no wider than 2200, keeping the earlier size on
     * equal widths. For 1920×1080, 2592×1944 and 1280×720 it returns 1920×1080. If every size is
     * wider, such as only 4000×3000, it falls back to the first one listed.
     */
    private Camera.Size findFitPreResolution(Camera.Parameters cameraParameters) throws Exception {
        List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();// 至少会返回一个值
        Camera.Size resultSize = null;

        // 预览宽度上限，取不超过此值的最大宽度
        int maxPreviewWidth = 2200;

        for (Camera.Size size : supportedPreviewSizes) {
            if (size.width <= maxPreviewWidth) {
                if (resultSize == null) {
                    resultSize = size;
                } else if (size.width > resultSize.width) {
                    resultSize = size;
                }
            }
        }

        if (null == resultSize) {
            return supportedPreviewSizes.get(0);
        }

        return resultSize;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // A failed focus attempt is ignored without logging.
        if (success) {
            Log.d(TAG, "Camera Focus SUCCESS!");
        }
    }

}
