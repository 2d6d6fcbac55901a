/*
 * Reads the user id from the intent in init, which runs before injection and initEventAndData; the
 * layout is shown without loading any data.
 */
package com.dradabex.allapp.ui.user.activity;

import com.dradabex.allapp.R;
import com.dradabex.allapp.base.BaseActivity;
import com.dradabex.allapp.contract.IEmptyContract;
import com.dradabex.allapp.presenter.EmptyPresenter;

/**
 * A member's attendance statistics; the attendance notification opens it with the user's id.
 */
public class MemberAtdStatisticsActivity extends BaseActivity<EmptyPresenter> implements IEmptyContract.View {

    /**
     * Null when the intent carries no "userId" extra.
     */
    private String mUserId;

    @Override
    protected void init() {
        mUserId = getIntent().getStringExtra("userId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_atd_statistics;
    }

    @Override
    protected void initEventAndData() {
    }
}
