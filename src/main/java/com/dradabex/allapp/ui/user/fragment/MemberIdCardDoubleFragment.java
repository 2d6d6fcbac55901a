/*
 * Shows an IdCardBean from the fragment arguments in a MemberIdCardDoubleWidget: initArguments
 * reads it, and initEventAndData hands it to the widget.
 */
package com.dradabex.allapp.ui.user.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import cc.lotuscard.IIdCardCallback;
import cc.lotuscard.IdCardBean;

import com.dradabex.allapp.R;
import com.dradabex.allapp.base.BaseFragment;
import com.dradabex.allapp.contract.IEmptyContract;
import com.dradabex.allapp.presenter.EmptyPresenter;
import com.dradabex.allapp.widget.member.MemberIdCardDoubleWidget;

public class MemberIdCardDoubleFragment extends BaseFragment<EmptyPresenter> implements IEmptyContract.View {
    @BindView(R.id.micdw)
    MemberIdCardDoubleWidget mMICDW;

    @BindView(R.id.btn)
    Button mBtn;

    private IIdCardCallback mCallback;

    public void setCallback(IIdCardCallback callback) {
        mCallback = callback;
    }

    private IdCardBean mIdCardBean;

    @Override
    protected void initArguments() {
        // Needs a non-null arguments bundle. A missing "idCardBean" entry leaves the field null,
        // and that null is then passed to setData.
        mIdCardBean = getArguments().getParcelable("idCardBean");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member_id_card_double;
    }

    @Override
    protected void initEventAndData() {
        mMICDW.setData(mIdCardBean);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
