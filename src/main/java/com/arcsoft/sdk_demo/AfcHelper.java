/*
 * Keeps one lazily created detection, tracking and recognition engine each in static fields, and
 * initializes each with the FaceDB app id and that engine's own key. Callers get an engine through
 * its init method and free it through the matching uninit method, or through uninit for all three.
 * After a release, the next init call builds a fresh engine. A failed init leaves its field null,
 * so the next call tries again.
 */
package com.arcsoft.sdk_demo;

import android.util.Log;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKError;
import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKError;
import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKError;

public class AfcHelper {

    private static final String TAG = AfcHelper.class.getSimpleName();

    /**
     * Each field stays null until its init succeeds and goes back to null on uninit or on a failed
     * init.
     */
    private static AFD_FSDKEngine sAFD;
    private static AFT_FSDKEngine sAFT;
    private static AFR_FSDKEngine sAFR;

    /**
     * Creates and initializes the detection engine on the first call, then returns the cached
     * instance. Returns null, and caches nothing, when initialization reports a non-zero code.
     */
    public static AFD_FSDKEngine initAFD() {
        if (sAFD == null) {
            sAFD = new AFD_FSDKEngine();
            AFD_FSDKError err = sAFD.AFD_FSDK_InitialFaceEngine(FaceDB.appid, FaceDB.fd_key,
                    5, 16, 5);
            if (err.getCode() != 0) {
                Log.e(TAG, "getAFD: 初始化人脸注册引擎失败");
                sAFD = null;
                return null;
            }
        }
        return sAFD;
    }

    /**
     * Follows the same cache-or-create rule as initAFD, with the tracking key, and returns null
     * when initialization reports a non-zero code.
     */
    public static AFT_FSDKEngine initAFT() {
        if (sAFT == null) {
            sAFT = new AFT_FSDKEngine();
            AFT_FSDKError err = sAFT.AFT_FSDK_InitialFaceEngine(FaceDB.appid, FaceDB.ft_key, 5, 16, 5);
            if (err.getCode() != 0) {
                Log.e(TAG, "getAFT: 初始化人脸探测引擎失败");
                sAFT = null;
                return null;
            }
        }
        return sAFT;
    }

    /**
     * Follows the same rule for the recognition engine, whose initializer takes only the app id
     * and key.
     */
    public static AFR_FSDKEngine initAFR() {
        if (sAFR == null) {
            sAFR = new AFR_FSDKEngine();
            AFR_FSDKError err = sAFR.AFR_FSDK_InitialEngine(FaceDB.appid, FaceDB.fr_key);
            if (err.getCode() != 0) {
                Log.e(TAG, "getAFR: 初始化人脸比对引擎失败");
                sAFR = null;
                return null;
            }
        }
        return sAFR;
    }

    /**
     * Frees the engine before dropping the reference, so a later init never reuses a freed engine.
     * A call with nothing held does nothing.
     */
    public static void uninitAFD() {
        if (sAFD != null) {
            sAFD.AFD_FSDK_UninitialFaceEngine();
            sAFD = null;
        }
    }

    public static void uninitAFT() {
        if (sAFT != null) {
            sAFT.AFT_FSDK_UninitialFaceEngine();
            sAFT = null;
        }
    }

    public static void uninitAFR() {
        if (sAFR != null) {
            sAFR.AFR_FSDK_UninitialEngine();
            sAFR = null;
        }
    }

    /**
     * Frees detection, then tracking, then recognition, and skips any engine that is already null.
     */
    public static void uninit() {
        uninitAFD();
        uninitAFT();
        uninitAFR();
    }

}
