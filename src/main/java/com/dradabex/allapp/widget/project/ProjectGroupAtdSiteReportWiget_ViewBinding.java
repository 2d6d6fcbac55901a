/*
 * Looks up the tsw and rv views and assigns them to the widget's mTSW and mRV fields, and nulls
 * them again on unbind. ButterKnife.bind(this, contentView) in the widget reaches the two-argument
 * constructor, which searches under contentView. The one-argument form searches under the widget
 * itself.
 */
package com.dradabex.allapp.widget.project;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradabex.allapp.R;
import com.dradabex.allapp.widget.TextSectionWidget;

public class ProjectGroupAtdSiteReportWiget_ViewBinding implements Unbinder {
  private ProjectGroupAtdSiteReportWiget target;

  @UiThread
  public ProjectGroupAtdSiteReportWiget_ViewBinding(ProjectGroupAtdSiteReportWiget target) {
    this(target, target);
  }

  @UiThread
  public ProjectGroupAtdSiteReportWiget_ViewBinding(ProjectGroupAtdSiteReportWiget target, View source) {
    this.target = target;

    target.mTSW = Utils.findRequiredViewAsType(source, R.id.tsw, "field 'mTSW'", TextSectionWidget.class);
    target.mRV = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRV'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectGroupAtdSiteReportWiget target = this.target;
    // A second unbind throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTSW = null;
    target.mRV = null;
  }
}
