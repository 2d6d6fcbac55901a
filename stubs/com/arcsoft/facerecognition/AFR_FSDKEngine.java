/*
 * Stand-in for the ArcSoft face recognition engine (not served by any registry): plain, a feature
 * is computed from the face in the NV21 image it is given and two features score by their
 * similarity (see com.arcsoft.standin.FaceImage). Initialisation keeps the licence check
 * (com.arcsoft.standin.FaceLicence).
 */
package com.arcsoft.facerecognition;

import android.graphics.Rect;

import com.arcsoft.standin.FaceImage;
import com.arcsoft.standin.FaceLicence;

public class AFR_FSDKEngine {

    private boolean mInitialised;

    public AFR_FSDKError AFR_FSDK_InitialEngine(String appId, String sdkKey) {
        mInitialised = FaceLicence.check(appId, sdkKey);
        return new AFR_FSDKError(mInitialised ? AFR_FSDKError.MOK : FaceLicence.MERR_LICENCE);
    }

    public AFR_FSDKError AFR_FSDK_ExtractFRFeature(byte[] data, int width, int height, int format,
                                                   Rect face, int degree, AFR_FSDKFace feature) {
        if (!mInitialised) {
            return new AFR_FSDKError(FaceImage.MERR_NOT_INITIALISED);
        }
        if (!FaceImage.isValid(data, width, height, format) || face == null) {
            return new AFR_FSDKError(FaceImage.MERR_INVALID_PARAM);
        }
        byte[] featureData = FaceImage.feature(data, width, height, face);
        if (featureData == null) {
            return new AFR_FSDKError(FaceImage.MERR_NO_FEATURE);
        }
        feature.setFeatureData(featureData);
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }

    public AFR_FSDKError AFR_FSDK_FacePairMatching(AFR_FSDKFace first, AFR_FSDKFace second,
                                                   AFR_FSDKMatching score) {
        score.setScore(0);
        if (!mInitialised) {
            return new AFR_FSDKError(FaceImage.MERR_NOT_INITIALISED);
        }
        if (first.getFeatureData().length == 0 || second.getFeatureData().length == 0) {
            return new AFR_FSDKError(FaceImage.MERR_NO_FEATURE);
        }
        score.setScore(FaceImage.similarity(first.getFeatureData(), second.getFeatureData()));
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }

    public AFR_FSDKError AFR_FSDK_UninitialEngine() {
        mInitialised = false;
        return new AFR_FSDKError(AFR_FSDKError.MOK);
    }
}
