/*
 * Lets Dagger inject the Bluetooth card reader activity. create wraps a provider of
 * BluetoothDeviceReaderCardPresenter. injectMembers passes the activity and that provider to
 * BaseActivity_MembersInjector.injectMPresenter, so the presenter is supplied through the base
 * activity's injection path rather than by this class.
 */
package com.dradabex.allapp.ui.enterUser.activity;

import com.dradabex.allapp.base.BaseActivity_MembersInjector;
import com.dradabex.allapp.ui.enterUser.presenter.BluetoothDeviceReaderCardPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BluetoothDeviceReaderCardActivity_MembersInjector
    implements MembersInjector<BluetoothDeviceReaderCardActivity> {
  private final Provider<BluetoothDeviceReaderCardPresenter> mPresenterProvider;

  public BluetoothDeviceReaderCardActivity_MembersInjector(
      Provider<BluetoothDeviceReaderCardPresenter> mPresenterProvider) {
    // The check runs only when JVM assertions are enabled; otherwise a null provider is stored as
    // given.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<BluetoothDeviceReaderCardActivity> create(
      Provider<BluetoothDeviceReaderCardPresenter> mPresenterProvider) {
    return new BluetoothDeviceReaderCardActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(BluetoothDeviceReaderCardActivity instance) {
    // A null activity is rejected before the provider is handed on.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider);
  }
}
