/*
 * Presenter adding nothing to RxPresenter's view holding; Dagger creates it through the @Inject
 * constructor.
 */
package com.dradabex.allapp.presenter;

import com.dradabex.allapp.base.RxPresenter;
import com.dradabex.allapp.contract.INfcIdCardContract;

import javax.inject.Inject;

public class NfcIdCardPresenter extends RxPresenter<INfcIdCardContract.View> implements INfcIdCardContract.Presenter {

    @Inject
    public NfcIdCardPresenter() {
    }
}
