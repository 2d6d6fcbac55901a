package com.dradabex.allapp.model.db;

import android.content.Context;

import com.dradabex.allapp.app.App;

/**
 * The signed-in account, kept in the app's private storage by the sign-in, which is outside this
 * program.
 */
public class RealmHelper {

    public static final String ACCOUNT_PREFERENCES = "account";
    public static final String KEY_USER_ID = "userId";

    public static AccountRealBean getAccountRealBean() {
        return new AccountRealBean(App.getAppComponent().app()
                .getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_USER_ID, null));
    }
}
