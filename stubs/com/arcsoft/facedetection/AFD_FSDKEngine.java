/*
 * Stand-in for the ArcSoft face detection engine (not served by any registry): plain, it finds the
 * face in the NV21 image it is given (see com.arcsoft.standin.FaceImage). Initialisation keeps the
 * licence check (com.arcsoft.standin.FaceLicence).
 */
package com.arcsoft.facedetection;

import android.graphics.Rect;

import com.arcsoft.standin.FaceImage;
import com.arcsoft.standin.FaceLicence;

import java.util.List;

public class AFD_FSDKEngine {

    private boolean mInitialised;

    public AFD_FSDKError AFD_FSDK_InitialFaceEngine(String appId, String sdkKey, int orientPriority,
                                                    int scale, int maxFaceNum) {
        mInitialised = FaceLicence.check(appId, sdkKey);
        return new AFD_FSDKError(mInitialised ? AFD_FSDKError.MOK : FaceLicence.MERR_LICENCE);
    }

    public AFD_FSDKError AFD_FSDK_StillImageFaceDetection(byte[] data, int width, int height, int format,
                                                          List<AFD_FSDKFace> faces) {
        if (!mInitialised) {
            return new AFD_FSDKError(FaceImage.MERR_NOT_INITIALISED);
        }
        if (!FaceImage.isValid(data, width, height, format)) {
            return new AFD_FSDKError(FaceImage.MERR_INVALID_PARAM);
        }
        Rect face = FaceImage.findFace(data, width, height);
        if (face != null) {
            faces.add(new AFD_FSDKFace(face, FaceImage.DEGREE_0));
        }
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }

    public AFD_FSDKError AFD_FSDK_UninitialFaceEngine() {
        mInitialised = false;
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }
}
