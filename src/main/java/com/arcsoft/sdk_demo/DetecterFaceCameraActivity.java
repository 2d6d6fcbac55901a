/*
 * A screen that only gives BaseActivity its layout resource, with the empty presenter. It wires up
 * no events or data.
 */
package com.arcsoft.sdk_demo;

import com.dradabex.allapp.R;
import com.dradabex.allapp.base.BaseActivity;
import com.dradabex.allapp.contract.IEmptyContract;
import com.dradabex.allapp.presenter.EmptyPresenter;

public class DetecterFaceCameraActivity extends BaseActivity<EmptyPresenter> implements IEmptyContract.View {

    @Override
    protected void initEventAndData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detecter_face_camera;
    }


}
