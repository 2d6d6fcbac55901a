/*
 * Lets Dagger inject the NFC reader activity with an EmptyPresenter. create builds the injector
 * from a provider. injectMembers forwards the activity and that provider to
 * BaseActivity_MembersInjector.injectMPresenter, which handles the presenter field shared by
 * activities.
 */
package com.dradabex.allapp.ui.enterUser.activity;

import com.dradabex.allapp.base.BaseActivity_MembersInjector;
import com.dradabex.allapp.presenter.EmptyPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NfcReaderActivity_MembersInjector implements MembersInjector<NfcReaderActivity> {
  private final Provider<EmptyPresenter> mPresenterProvider;

  public NfcReaderActivity_MembersInjector(Provider<EmptyPresenter> mPresenterProvider) {
    // The check runs only when assertions are enabled; otherwise null is stored unchanged.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<NfcReaderActivity> create(
      Provider<EmptyPresenter> mPresenterProvider) {
    return new NfcReaderActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(NfcReaderActivity instance) {
    // A null activity fails here, before any provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider);
  }
}
