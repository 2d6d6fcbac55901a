/*
 * Binds the face-detection activity's title bar, camera surface views and success layout to its
 * fields, and clears them again on unbind. The one-argument constructor binds against the
 * activity's decor view. The two-argument constructor looks each view up by id and casts it to the
 * field's type. unbind nulls the fields so the views can be released, and it can run only once per
 * binding.
 */
package com.dradabex.allapp.ui.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.guo.android_extend.widget.CameraGLSurfaceView;
import com.guo.android_extend.widget.CameraSurfaceView;
import com.dradabex.allapp.R;
import com.dradabex.allapp.widget.customtoolbar.AutoTitle;

/**
 * 识别人脸
 */
public class DetecterFaceActivity_ViewBinding implements Unbinder {
  private DetecterFaceActivity target;

  @UiThread
  public DetecterFaceActivity_ViewBinding(DetecterFaceActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set when this binding is created.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetecterFaceActivity_ViewBinding(DetecterFaceActivity target, View source) {
    this.target = target;

    // A required lookup: an absent id or a view of another type raises an exception that names the
    // field, instead of leaving it null.
    target.mTitleAT = Utils.findRequiredViewAsType(source, R.id.at, "field 'mTitleAT'", AutoTitle.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'mSurfaceView'", CameraSurfaceView.class);
    target.mGLSurfaceView = Utils.findRequiredViewAsType(source, R.id.glsurfaceView, "field 'mGLSurfaceView'", CameraGLSurfaceView.class);
    target.mSuccessLL = Utils.findRequiredViewAsType(source, R.id.ll_success, "field 'mSuccessLL'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetecterFaceActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target before the fields makes a second unbind hit the check above and throw.
    this.target = null;

    target.mTitleAT = null;
    target.mSurfaceView = null;
    target.mGLSurfaceView = null;
    target.mSuccessLL = null;
  }
}
