/*
 * Starts two activities under Robolectric and checks only that they come up as expected. The face
 * camera screen shows a FrameLayout as its content and stays open, while the share entry screen
 * finishes itself after receiving a view intent.
 */
package com.dradabex.allapp.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import com.arcsoft.sdk_demo.DetecterFaceCameraActivity;
import com.dradabex.allapp.apshare.ShareEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {

    @Test
    public void detecterFaceCameraActivityOpensWithItsLayout() {
        DetecterFaceCameraActivity activity = Robolectric.setupActivity(DetecterFaceCameraActivity.class);
        // Robolectric creates the application before the activity, so this checks that the app
        // component exists once the app has started.
        assertNotNull(App.getAppComponent());
        FrameLayout content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void shareEntryActivityTakesTheCallbackAndCloses() {
        // The activity is launched with this intent, which carries an alipay_result extra.
        Intent callback = new Intent(Intent.ACTION_VIEW).putExtra("alipay_result", "ok");
        ShareEntryActivity activity = Robolectric.buildActivity(ShareEntryActivity.class, callback).setup().get();
        assertTrue(activity.isFinishing());
    }
}
