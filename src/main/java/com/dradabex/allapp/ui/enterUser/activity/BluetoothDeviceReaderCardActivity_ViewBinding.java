/*
 * Finds the Bluetooth card reader screen's title bar, guide GIF view and button in a source view,
 * then stores them on the activity's fields; unbind clears them again. The one-argument
 * constructor uses the window's decor view as the source. Each lookup throws if its id is missing
 * or the view has another type, so the layout must contain all three views.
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

public class BluetoothDeviceReaderCardActivity_ViewBinding implements Unbinder {
  private BluetoothDeviceReaderCardActivity target;

  @UiThread
  public BluetoothDeviceReaderCardActivity_ViewBinding(BluetoothDeviceReaderCardActivity target) {
    // Binding from the decor view searches the whole window's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BluetoothDeviceReaderCardActivity_ViewBinding(BluetoothDeviceReaderCardActivity target, View source) {
    this.target = target;

    target.mTitleAT = Utils.findRequiredViewAsType(source, R.id.at, "field 'mTitleAT'", AutoTitle.class);
    target.mGuideIV = Utils.findRequiredViewAsType(source, R.id.iv_guide, "field 'mGuideIV'", GifView.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.btn, "field 'mButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BluetoothDeviceReaderCardActivity target = this.target;
    // Unbinding twice throws, since the first call sets target to null before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleAT = null;
    target.mGuideIV = null;
    target.mButton = null;
  }
}
