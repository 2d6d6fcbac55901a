/*
 * Presenter with no behaviour of its own, injectable through its @Inject constructor by screens
 * that need none.
 */
package com.dradabex.allapp.presenter;

import com.dradabex.allapp.base.RxPresenter;
import com.dradabex.allapp.contract.IEmptyContract;

import javax.inject.Inject;

public class EmptyPresenter extends RxPresenter<IEmptyContract.View> implements IEmptyContract.Presenter {

    @Inject
    public EmptyPresenter() {
    }

    public void initInject() {
    }
}
