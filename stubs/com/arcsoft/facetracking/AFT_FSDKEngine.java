/*
 * Stand-in for the ArcSoft face tracking engine (not served by any registry): plain, it finds the
 * face in the NV21 image it is given (see com.arcsoft.standin.FaceImage). Initialisation keeps the
 * licence check (com.arcsoft.standin.FaceLicence).
 */
package com.arcsoft.facetracking;

import android.graphics.Rect;

import com.arcsoft.standin.FaceImage;
import com.arcsoft.standin.FaceLicence;

import java.util.List;

public class AFT_FSDKEngine {

    private boolean mInitialised;

    public AFT_FSDKError AFT_FSDK_InitialFaceEngine(String appId, String sdkKey, int orientPriority,
                                                    int scale, int maxFaceNum) {
        mInitialised = FaceLicence.check(appId, sdkKey);
        return new AFT_FSDKError(mInitialised ? AFT_FSDKError.MOK : FaceLicence.MERR_LICENCE);
    }

    public AFT_FSDKError AFT_FSDK_FaceFeatureDetect(byte[] data, int width, int height, int format,
                                                          List<AFT_FSDKFace> faces) {
        if (!mInitialised) {
            return new AFT_FSDKError(FaceImage.MERR_NOT_INITIALISED);
        }
        if (!FaceImage.isValid(data, width, height, format)) {
            return new AFT_FSDKError(FaceImage.MERR_INVALID_PARAM);
        }
        Rect face = FaceImage.findFace(data, width, height);
        if (face != null) {
            faces.add(new AFT_FSDKFace(face, FaceImage.DEGREE_0));
        }
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }

    public AFT_FSDKError AFT_FSDK_UninitialFaceEngine() {
        mInitialised = false;
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }
}
