/*
 * Stand-in for ShareSDK's AlipayHandlerActivity, a share service that no registry here serves:
 * it takes the Alipay callback intent and closes.
 */
package cn.sharesdk.alipay.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AlipayHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Log.d("AlipayHandlerActivity", "share callback: " + intent);
        finish();
    }
}
