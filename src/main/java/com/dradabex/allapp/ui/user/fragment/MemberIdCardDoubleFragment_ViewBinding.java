/*
 * Finds the fragment's widget and button by id when the view is bound, and fails at once if either
 * is missing or of another type. On unbind it clears both fields so they no longer point at a
 * destroyed view.
 */
package com.dradabex.allapp.ui.user.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradabex.allapp.R;
import com.dradabex.allapp.widget.member.MemberIdCardDoubleWidget;

public class MemberIdCardDoubleFragment_ViewBinding implements Unbinder {
  private MemberIdCardDoubleFragment target;

  @UiThread
  public MemberIdCardDoubleFragment_ViewBinding(MemberIdCardDoubleFragment target, View source) {
    this.target = target;

    target.mMICDW = Utils.findRequiredViewAsType(source, R.id.micdw, "field 'mMICDW'", MemberIdCardDoubleWidget.class);
    target.mBtn = Utils.findRequiredViewAsType(source, R.id.btn, "field 'mBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberIdCardDoubleFragment target = this.target;
    // A second unbind throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMICDW = null;
    target.mBtn = null;
  }
}
