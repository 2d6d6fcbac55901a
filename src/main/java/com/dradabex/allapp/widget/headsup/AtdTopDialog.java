/*
 * Dialog built for one attendance message. The constructor turns its window into an untitled
 * full-width strip at the top, onCreate fills in the time, status and group names, and show can
 * schedule its own dismissal. autoDismiss must be called before show for the timer to apply.
 */
package com.dradabex.allapp.widget.headsup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradabex.allapp.R;
import com.dradabex.ymlibrary.data.model.common.record.RecordStatus;
import com.dradabex.ymlibrary.data.model.longsocket.ReceiveAtdMsgBean;
import com.dradabex.ymlibrary.utils.common.TimeUtils;

/**
 * A banner at the top of the screen with an attendance result: time, status and groups.
 */
public class AtdTopDialog extends Dialog {

    /**
     * Milliseconds the banner stays visible when autoDismiss is on.
     */
    private static final long AUTO_DISMISS_DELAY = 3000;

    private final ReceiveAtdMsgBean mReceiveAtdMsgBean;
    private boolean mAutoDismiss;

    public AtdTopDialog(Context context, ReceiveAtdMsgBean receiveAtdMsgBean) {
        super(context);
        mReceiveAtdMsgBean = receiveAtdMsgBean;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Shown from the app's context over whatever screen is in front.
        window.setType(WindowManager.LayoutParams.TYPE_TOAST);
        window.setGravity(Gravity.TOP);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void autoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_atd_top);
        ((TextView) findViewById(R.id.tv_time)).setText(
                TimeUtils.getTime(mReceiveAtdMsgBean.getTime(), TimeUtils.SDF$HH$MM));
        // A status code unknown to RecordStatus leaves the status line empty instead of failing.
        RecordStatus status = RecordStatus.getStatusByCode(mReceiveAtdMsgBean.getStatus());
        ((TextView) findViewById(R.id.tv_status)).setText(status == null ? "" : status.getName());
        ((TextView) findViewById(R.id.tv_groups)).setText(mReceiveAtdMsgBean.getGroupNames());
    }

    @Override
    public void show() {
        super.show();
        if (mAutoDismiss) {
            // Posted on the decor view, so dismiss runs on the UI thread; each show with
            // autoDismiss set posts its own timer.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, AUTO_DISMISS_DELAY);
        }
    }
}
