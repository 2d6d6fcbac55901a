/*
 * Connects the activity's three view fields to the views with matching ids, and clears those
 * fields again on unbind.
 */
package com.dradabex.allapp.ui.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradabex.allapp.R;
import com.dradabex.allapp.widget.member.MemberIdCardDoubleWidget;

public class NfcIdCardActivity_ViewBinding implements Unbinder {
  private NfcIdCardActivity target;

  @UiThread
  public NfcIdCardActivity_ViewBinding(NfcIdCardActivity target) {
    // Uses the window's decor view as the root, so the ids are looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NfcIdCardActivity_ViewBinding(NfcIdCardActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and names the field in
    // the error message.
    target.mGuideIV = Utils.findRequiredViewAsType(source, R.id.iv_guide, "field 'mGuideIV'", ImageView.class);
    target.mMICDW = Utils.findRequiredViewAsType(source, R.id.micdw, "field 'mMICDW'", MemberIdCardDoubleWidget.class);
    target.mBtn = Utils.findRequiredViewAsType(source, R.id.btn, "field 'mBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NfcIdCardActivity target = this.target;
    // A second call to unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGuideIV = null;
    target.mMICDW = null;
    target.mBtn = null;
  }
}
