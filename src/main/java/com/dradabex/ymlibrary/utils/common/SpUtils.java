/*
 * Writes an int into the private config preferences file; apply saves it in the background without
 * blocking.
 */
package com.dradabex.ymlibrary.utils.common;

import android.content.Context;

public class SpUtils {

    private static final String SP_NAME = "config";

    public static void saveInt(Context context, String key, int value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
