/*
 * Binds the project list screen's title bar (id `at`) onto the activity's mTitleAT field and
 * clears it on unbind. It builds on the base list binding: the parent constructor binds its views
 * first, and its unbind runs last. Binding needs a UI-thread call with a view tree that contains
 * that id.
 */
package com.dradabex.allapp.anquanjiandu;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.dradabex.allapp.R;
import com.dradabex.allapp.base.BaseListActivity_ViewBinding;
import com.dradabex.allapp.widget.customtoolbar.AutoTitle;

public class MyProjectListActivity_ViewBinding extends BaseListActivity_ViewBinding {
  private MyProjectListActivity target;

  @UiThread
  public MyProjectListActivity_ViewBinding(MyProjectListActivity target) {
    // The decor view is the root of the activity's window, so the id is searched across the whole
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyProjectListActivity_ViewBinding(MyProjectListActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTitleAT = Utils.findRequiredViewAsType(source, R.id.at, "field 'mTitleAT'", AutoTitle.class);
  }

  @Override
  public void unbind() {
    MyProjectListActivity target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleAT = null;

    // The parent's views are released after this class's field, the reverse of the order they were
    // bound in the constructor.
    super.unbind();
  }
}
