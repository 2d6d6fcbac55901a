/*
 * Binds DetecterFaceFragment's camera surfaces, card photo view, score widget and frame image to
 * its fields, and clears them on unbind. The single constructor takes the fragment's root view
 * explicitly and looks up each required view by id with a type check. unbind nulls every field
 * after clearing target, so calling it twice throws and views held by the fragment can be
 * released.
 */
package com.dradabex.allapp.ui.user.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.guo.android_extend.widget.CameraGLSurfaceView;
import com.guo.android_extend.widget.CameraSurfaceView;
import com.dradabex.allapp.R;
import com.dradabex.allapp.widget.TopBottomTextViewWidget;

/**
 * Fragment识别人脸
 */

public class DetecterFaceFragment_ViewBinding implements Unbinder {
  private DetecterFaceFragment target;

  /**
   * The caller must pass the fragment's inflated root view, because each lookup searches only
   * under source.
   */
  @UiThread
  public DetecterFaceFragment_ViewBinding(DetecterFaceFragment target, View source) {
    this.target = target;

    // Required lookups: a missing id or a view of the wrong type throws an exception naming the
    // field, so a layout lacking any of these views fails at bind time.
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'mSurfaceView'", CameraSurfaceView.class);
    target.mGLSurfaceView = Utils.findRequiredViewAsType(source, R.id.glsurfaceView, "field 'mGLSurfaceView'", CameraGLSurfaceView.class);
    target.mPhotoIV = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'mPhotoIV'", ImageView.class);
    target.mCurrentTBTW = Utils.findRequiredViewAsType(source, R.id.tbtw_current, "field 'mCurrentTBTW'", TopBottomTextViewWidget.class);
    target.mFrameIV = Utils.findRequiredViewAsType(source, R.id.iv_kuang, "field 'mFrameIV'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetecterFaceFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first makes a repeated unbind throw instead of silently running again.
    this.target = null;

    target.mSurfaceView = null;
    target.mGLSurfaceView = null;
    target.mPhotoIV = null;
    target.mCurrentTBTW = null;
    // After this, code in the fragment that touches these fields, such as onAfterRender, sees
    // null.
    target.mFrameIV =  null;
  }
}
