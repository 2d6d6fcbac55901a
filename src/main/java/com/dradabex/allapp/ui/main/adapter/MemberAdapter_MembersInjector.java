/*
 * Dagger members injector that fills MemberAdapter's mRetrofitHelper field from a Provider, either
 * through an instance (injectMembers) or through the static injectMRetrofitHelper.
 */
package com.dradabex.allapp.ui.main.adapter;

import com.dradabex.ymlibrary.utils.net.retrofit.RetrofitHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MemberAdapter_MembersInjector implements MembersInjector<MemberAdapter> {
  private final Provider<RetrofitHelper> mRetrofitHelperProvider;

  public MemberAdapter_MembersInjector(Provider<RetrofitHelper> mRetrofitHelperProvider) {
    // This null check runs only when Java assertions are enabled.
    assert mRetrofitHelperProvider != null;
    this.mRetrofitHelperProvider = mRetrofitHelperProvider;
  }

  public static MembersInjector<MemberAdapter> create(
      Provider<RetrofitHelper> mRetrofitHelperProvider) {
    return new MemberAdapter_MembersInjector(mRetrofitHelperProvider);
  }

  @Override
  public void injectMembers(MemberAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls Provider.get on each injection, so the scope of the binding decides whether adapters
    // share one helper.
    instance.mRetrofitHelper = mRetrofitHelperProvider.get();
  }

  /**
   * Unlike injectMembers, this static path does not check instance for null.
   */
  public static void injectMRetrofitHelper(
      MemberAdapter instance, Provider<RetrofitHelper> mRetrofitHelperProvider) {
    instance.mRetrofitHelper = mRetrofitHelperProvider.get();
  }
}
