/*
 * Binds an activity's title bar and button into its fields and clears them again. The one-argument
 * constructor searches the window's decor view, the two-argument one any given root, and unbind
 * sets the fields to null.
 */
package com.pelvevik.lochy.usbhiddemo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradabex.allapp.R;
import com.dradabex.allapp.widget.customtoolbar.AutoTitle;

public class UsbDeviceReaderCardActivity_ViewBinding implements Unbinder {
  private UsbDeviceReaderCardActivity target;

  @UiThread
  public UsbDeviceReaderCardActivity_ViewBinding(UsbDeviceReaderCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UsbDeviceReaderCardActivity_ViewBinding(UsbDeviceReaderCardActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and names
    // the field in its message.
    target.mTitleAT = Utils.findRequiredViewAsType(source, R.id.at, "field 'mTitleAT'", AutoTitle.class);
    target.mBtn = Utils.findRequiredViewAsType(source, R.id.btn, "field 'mBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UsbDeviceReaderCardActivity target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleAT = null;
    target.mBtn = null;
  }
}
