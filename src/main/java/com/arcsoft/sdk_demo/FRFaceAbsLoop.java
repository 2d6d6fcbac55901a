/*
 * Runs face recognition on a background loop. The camera side passes in an NV21 frame and its
 * tracked face through setImageNV21. Each pass extracts a feature from that face region and
 * compares it with every registered face in FaceDB. The best name and score go to the callback,
 * along with the frame, through an RxJava chain on RxUtils' schedulers. setSize must come before
 * frames arrive, because each pass reads the width and height outside the lock. This loop
 * initializes its own engine in setup and frees it in over, apart from AfcHelper's cached engines.
 */
package com.arcsoft.sdk_demo;

import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKMatching;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.guo.android_extend.image.ImageConverter;
import com.guo.android_extend.java.AbsLoop;
import com.dradabex.allapp.app.App;
import com.dradabex.ymlibrary.utils.common.RxUtils;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;

public class FRFaceAbsLoop extends AbsLoop {

    private static final String TAG = FRFaceAbsLoop.class.getSimpleName();

    private IFaceDetecterCallback mCallback;
    public void setCallback(IFaceDetecterCallback callback) {
        mCallback = callback;
    }

    /**
     * Only this loop uses this engine. result is the output buffer for every extraction, so each
     * pass overwrites it.
     */
    private final AFR_FSDKEngine engine = new AFR_FSDKEngine();
    private final AFR_FSDKFace result = new AFR_FSDKFace();
    private byte[] mImageNV21 = null;
    private AFT_FSDKFace mAFT_FSDKFace = null;
    private int mWidth;
    private int mHeight;

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * The frame and face are stored as a pair under the lock, so a pass never matches one frame
     * against another frame's face.
     */
    public synchronized void setImageNV21(byte[] imageNV21, AFT_FSDKFace aft_fsdkFace) {
        mImageNV21 = imageNV21;
        mAFT_FSDKFace = aft_fsdkFace;
    }

    public synchronized byte[] getImageNV21() {
        return mImageNV21;
    }

    @Override
    public void setup() {
        engine.AFR_FSDK_InitialEngine(FaceDB.appid, FaceDB.fr_key);
    }

    @Override
    public void loop() {
        // The pass works on the frame and face taken here, whatever is handed over meanwhile.
        byte[] imageNV21;
        AFT_FSDKFace aftFace;
        synchronized (this) {
            imageNV21 = mImageNV21;
            aftFace = mAFT_FSDKFace;
        }
        if (imageNV21 != null && aftFace != null) {

            engine.AFR_FSDK_ExtractFRFeature(imageNV21, mWidth, mHeight, ImageConverter.CP_PAF_NV21, aftFace.getRect(), aftFace.getDegree(), result);

            // A match counts only if its score is above max, which starts at 0. With no registered
            // faces or no positive score, name stays null and max stays 0. For example, scores
            // 0.3, 0.7 and 0.7 give the first 0.7 face, because the test is strict.
            float max = 0.0f;
            String name = null;

            // compare against every registered face and keep the best match
            AFR_FSDKMatching score = new AFR_FSDKMatching();
            List<FaceDB.FaceRegist> register = FaceDB.build(App.getAppComponent().app()).mRegister;
            for (FaceDB.FaceRegist fr : register) {
                for (AFR_FSDKFace face : fr.mFaceList) {
                    // The one score object is reused: each call fills it before getScore reads it.
                    engine.AFR_FSDK_FacePairMatching(result, face, score);
                    if (max < score.getScore()) {
                        max = score.getScore();
                        name = fr.mName;
                    }
                }
            }

            Observable.just(new FRFaceBean(name, max, imageNV21, mWidth, mHeight))
                    .compose(RxUtils.rxSchedulerHelper())
                    .subscribe(new Consumer<FRFaceBean>() {
                        @Override
                        public void accept(@NonNull FRFaceBean frFaceBean) throws Exception {
                            // mCallback is read when the consumer runs, so whatever callback is
                            // set at delivery time is the one used.
                            if (mCallback != null) {
                                mCallback.handle(frFaceBean);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            if (mCallback != null) {
                                mCallback.onFailure(throwable.getMessage());
                            }
                        }
                    });

            // Clearing the field means each submitted frame is recognized once, and the loop idles
            // until the next setImageNV21 call. The bean already holds the array. A frame handed
            // over during the pass is kept for the next one.
            synchronized (this) {
                if (mImageNV21 == imageNV21) {
                    mImageNV21 = null;
                }
            }
        }
    }

    @Override
    public void over() {
        engine.AFR_FSDK_UninitialEngine();
    }
}
