/*
 * Shared base for screens with an optional injected presenter; showMsg from BaseView is shown as a
 * short toast. The presenter is attached after initInject and detached in onDestroy before the
 * views are unbound, and any open loading dialog is dismissed there too. The loading dialog is
 * created once, on first use, and reused afterwards.
 */
package com.dradabex.allapp.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dradabex.allapp.app.App;
import com.dradabex.allapp.di.component.ActivityComponent;
import com.dradabex.allapp.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import javax.inject.Inject;

/**
 * Base screen: sets the layout, binds its views, then runs init, initInject and
 * initEventAndData in that order. The presenter is attached only when one was injected.
 */
public abstract class BaseActivity<T extends BasePresenter> extends Activity implements BaseView {

    @Inject
    protected T mPresenter;
    protected Activity mActivity;
    protected RxPermissions mRxPermissions;
    private Unbinder mUnBinder;
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mUnBinder = ButterKnife.bind(this);
        mActivity = this;
        mRxPermissions = new RxPermissions(this);
        init();
        // Subclasses inject mPresenter here, for example through getActivityComponent(); without
        // that, mPresenter stays null and the attach is skipped.
        initInject();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        // Runs after the attach, so subclasses can use mPresenter from here on.
        initEventAndData();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        // Closing the dialog before the activity is gone keeps its window from outliving the
        // screen.
        dismissLoadingDialog();
        mUnBinder.unbind();
        super.onDestroy();
    }

    protected ActivityComponent getActivityComponent() {
        // Each call asks the app component for a new subcomponent; nothing is cached here.
        return App.getAppComponent().activityComponent();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showShort(msg);
    }

    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage("加载中...");
            // The dialog cannot be cancelled, so only dismissLoadingDialog or onDestroy closes it.
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected void init() {
    }

    protected void initInject() {
    }

    protected abstract int getLayoutId();

    protected abstract void initEventAndData();
}
