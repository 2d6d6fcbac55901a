/*
 * Fragment counterpart of BaseActivity. The view is inflated in onCreateView and bound in
 * onViewCreated; onDestroyView detaches the presenter and unbinds, so the bindings live only as
 * long as the view. There is no inject hook here, so mPresenter must already be set before
 * onViewCreated for it to be attached.
 */
package com.dradabex.allapp.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dradabex.allapp.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import javax.inject.Inject;

/**
 * Base fragment: inflates the layout, binds its views, then runs initArguments and
 * initEventAndData in that order. The presenter is attached only when one was injected.
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements BaseView {

    @Inject
    protected T mPresenter;
    protected Activity mActivity;
    protected RxPermissions mRxPermissions;
    private Unbinder mUnBinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnBinder = ButterKnife.bind(this, view);
        mActivity = getActivity();
        // Built on the host activity, which is available once the view exists.
        mRxPermissions = new RxPermissions(mActivity);
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        // Runs after the attach, so initArguments may already use the presenter.
        initArguments();
        initEventAndData();
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        mUnBinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showShort(msg);
    }

    protected void initArguments() {
    }

    protected abstract int getLayoutId();

    protected abstract void initEventAndData();
}
