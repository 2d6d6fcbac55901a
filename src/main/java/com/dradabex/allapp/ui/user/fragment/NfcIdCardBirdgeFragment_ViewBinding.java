/*
 * Binds the fragment's guide image field to the iv_guide view under the given root view, and
 * clears it again on unbind.
 */
package com.dradabex.allapp.ui.user.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradabex.allapp.R;

public class NfcIdCardBirdgeFragment_ViewBinding implements Unbinder {
  private NfcIdCardBirdgeFragment target;

  @UiThread
  public NfcIdCardBirdgeFragment_ViewBinding(NfcIdCardBirdgeFragment target, View source) {
    this.target = target;

    // Throws if iv_guide is absent or is not an ImageView, naming mGuideIV in the error message.
    target.mGuideIV = Utils.findRequiredViewAsType(source, R.id.iv_guide, "field 'mGuideIV'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NfcIdCardBirdgeFragment target = this.target;
    // Calling unbind a second time throws instead of returning quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGuideIV = null;
  }
}
