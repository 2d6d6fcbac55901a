/*
 * View and presenter pair adding no members to BaseView and BasePresenter.
 */
package com.dradabex.allapp.contract;

import com.dradabex.allapp.base.BasePresenter;
import com.dradabex.allapp.base.BaseView;

public interface INfcIdCardContract {

    interface View extends BaseView {
    }

    interface Presenter extends BasePresenter<View> {
    }
}
