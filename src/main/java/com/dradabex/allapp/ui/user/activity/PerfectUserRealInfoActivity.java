/*
 * Opened through its ARouter path. All of the intent's extras go to the fragment unchanged, so the
 * fragment reads the card under the same key the caller used.
 */
package com.dradabex.allapp.ui.user.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dradabex.allapp.R;
import com.dradabex.allapp.base.BaseActivity;
import com.dradabex.allapp.contract.IEmptyContract;
import com.dradabex.allapp.presenter.EmptyPresenter;
import com.dradabex.allapp.ui.user.fragment.MemberIdCardDoubleFragment;

/**
 * Shows the read card (extra idCardBean) in MemberIdCardDoubleFragment.
 */
@Route(path = "/perfect/user/real/info/activity")
public class PerfectUserRealInfoActivity extends BaseActivity<EmptyPresenter> implements IEmptyContract.View {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_perfect_user_real_info;
    }

    @Override
    protected void initEventAndData() {
        MemberIdCardDoubleFragment fragment = new MemberIdCardDoubleFragment();
        fragment.setArguments(getIntent().getExtras());
        // replace rather than add, so a recreated activity ends with a single fragment in
        // fl_content.
        getFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }
}
