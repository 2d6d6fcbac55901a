/*
 * Short toasts through the application context, usable without an activity.
 */
package com.dradabex.allapp.util;

import android.widget.Toast;

import com.dradabex.allapp.app.App;

public class ToastUtil {

    public static void showShort(String msg) {
        Toast.makeText(App.getAppComponent().app(), msg, Toast.LENGTH_SHORT).show();
    }
}
