/*
 * Looks up the NFC reader screen's title bar, guide GIF view and button by id in a source view and
 * assigns them to the activity. unbind sets them back to null. The single-argument constructor
 * binds from the window's decor view. A missing id or wrong view type makes a lookup throw, so the
 * layout must provide all three.
 */
package com.dradabex.allapp.ui.enterUser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cunoraz.gifview.library.GifView;
import com.dradabex.allapp.R;
import com.dradabex.allapp.widget.customtoolbar.AutoTitle;

public class NfcReaderActivity_ViewBinding implements Unbinder {
  private NfcReaderActivity target;

  @UiThread
  public NfcReaderActivity_ViewBinding(NfcReaderActivity target) {
    // Using the decor view searches the activity's full window layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NfcReaderActivity_ViewBinding(NfcReaderActivity target, View source) {
    this.target = target;

    target.mTitleAT = Utils.findRequiredViewAsType(source, R.id.at, "field 'mTitleAT'", AutoTitle.class);
    target.mGuideIV = Utils.findRequiredViewAsType(source, R.id.iv_guide, "field 'mGuideIV'", GifView.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.btn, "field 'mButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NfcReaderActivity target = this.target;
    // The first unbind sets target to null, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleAT = null;
    target.mGuideIV = null;
    target.mButton = null;
  }
}
