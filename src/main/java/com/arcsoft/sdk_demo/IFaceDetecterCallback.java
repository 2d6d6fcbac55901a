/*
 * Receives each recognition result, or the error message from its delivery chain.
 */
package com.arcsoft.sdk_demo;

public interface IFaceDetecterCallback {
    void handle(FRFaceBean frFaceBean);
    void onFailure(String e);
}
