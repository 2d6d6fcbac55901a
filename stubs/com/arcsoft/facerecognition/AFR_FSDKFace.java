/*
 * Stand-in for the ArcSoft face SDK's face feature (not served by any registry).
 */
package com.arcsoft.facerecognition;

public class AFR_FSDKFace {

    private byte[] mFeatureData = new byte[0];

    public AFR_FSDKFace() {
    }

    public AFR_FSDKFace(byte[] featureData) {
        mFeatureData = featureData.clone();
    }

    public byte[] getFeatureData() {
        return mFeatureData;
    }

    public void setFeatureData(byte[] featureData) {
        mFeatureData = featureData;
    }

    @Override
    public AFR_FSDKFace clone() {
        return new AFR_FSDKFace(mFeatureData);
    }
}
