/*
 * Listens on an OkHttp WebSocket for attendance results and shows each one twice: as a heads-up
 * dialog and as a system notification. On open it resets the failure count and sends a subscribe
 * message. Each text message is parsed first as a SocketReceiveMsgBean envelope, then its data as
 * a ReceiveAtdMsgBean. The dialog is posted through the supplied Handler, while the notification
 * is built and posted directly in the callback. On failure it schedules a reconnect through the
 * app's SocketHelper, with a delay that grows linearly with consecutive failures.
 */
package com.dradabex.allapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dradabex.allapp.R;
import com.dradabex.allapp.app.App;
import com.dradabex.allapp.model.db.RealmHelper;
import com.dradabex.allapp.ui.user.activity.MemberAtdStatisticsActivity;
import com.dradabex.allapp.widget.headsup.AtdTopDialog;
import com.dradabex.ymlibrary.data.model.common.record.RecordStatus;
import com.dradabex.ymlibrary.data.model.longsocket.ReceiveAtdMsgBean;
import com.dradabex.ymlibrary.data.model.longsocket.SocketReceiveMsgBean;
import com.dradabex.ymlibrary.data.model.longsocket.SocketSendMsgBean;
import com.dradabex.ymlibrary.utils.common.TimeUtils;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class AtdMsgWebSocketListener extends WebSocketListener {

    private static final String TAG = AtdMsgWebSocketListener.class.getSimpleName();

    private Context mContext;
    private Handler mHandler;

    /**
     * Counts failures since the last successful open; onOpen resets it and onFailure multiplies it
     * into the reconnect delay.
     */
    private int mFailureCount;

    /**
     * Overwritten by every constructor call, so the reconnect in onFailure hands SocketHelper the
     * most recently built listener, which may not be the instance that failed.
     */
    private static AtdMsgWebSocketListener sInstance;
    private static final int DEFAULT_DELAY_TIME = 500; //默认延迟时间
    /**
     * Static notification ID shared by all instances and post-incremented per message: 200, 201,
     * 202, and so on. Each result therefore gets its own notification instead of replacing the
     * previous one.
     */
    private static int mNotifyCode = 200; //每次Notification标签

    /**
     * The handler runs both the dialog display and the delayed reconnect, so it must stay usable
     * for as long as the socket lives.
     */
    public AtdMsgWebSocketListener(Context context, Handler handler) {
        sInstance = this;
        try {
            mContext = context;
            mHandler = handler;
        } catch (Exception e) {
            Log.e(TAG, "AtdMsgWebSocketListener: " + e.getMessage());
        }
    }

    private static final int ATD_NOTIFICATION_ID = 200; //大通知栏ID
    /**
     * Every notification uses this same request code with FLAG_UPDATE_CURRENT, so all of them
     * share one PendingIntent whose extras are refreshed by the newest message.
     */
    private static final int ATD_NOTIFICATION_REQUEST_CODE = 200; //点击通知请求码



    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // A successful open restarts the backoff, so the next failure waits 500 ms again.
        mFailureCount = 0;
        Log.d(TAG, webSocket.toString() + "OkhttpSocket: " + response.message());
        Gson gson = new Gson();

        // The subscription is re-sent on every open, including opens that follow a reconnect;
        // without it no attendance messages would be requested on the new socket.
        SocketSendMsgBean socketSendMsgBean = new SocketSendMsgBean("/subscribe/my/atd", null);
        webSocket.send(gson.toJson(socketSendMsgBean));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.d(TAG, "OkhttpSocketOnMessage: " + text);
        if (!TextUtils.isEmpty(text)) {
            Gson gson = new Gson();
            try {
                // Two-stage parse: the envelope is read first, and then its data is parsed a
                // second time as the attendance record.
                SocketReceiveMsgBean socketReceiveMsgBean = gson.fromJson(text, SocketReceiveMsgBean.class);
                if (socketReceiveMsgBean != null) {
                    final ReceiveAtdMsgBean receiveAtdMsgBean = gson.fromJson(socketReceiveMsgBean.getData(), ReceiveAtdMsgBean.class);

                    // Gson yields null for empty data, so such envelopes produce neither a dialog
                    // nor a notification.
                    if (receiveAtdMsgBean != null) {
                        //顶部横幅通知栏显示考勤结果
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AtdTopDialog atdTopDialog = new AtdTopDialog(mContext, receiveAtdMsgBean);
                                atdTopDialog.autoDismiss(true);
                                atdTopDialog.show();
                            }
                        });

                        // The title is the time formatted with TimeUtils.SDF$HH$MM, followed
                        // directly by the matching RecordStatus name with no separator. Any
                        // exception from here on is caught below after the dialog was already
                        // posted, so a dialog can appear with no notification.
                        String atdNotificationTitle = TimeUtils.getTime(receiveAtdMsgBean.getTime(), TimeUtils.SDF$HH$MM) + RecordStatus.getStatusByCode(receiveAtdMsgBean.getStatus()).getName();
                        String atdNotificationContent = receiveAtdMsgBean.getGroupNames();

                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(mContext)
                                        .setSmallIcon(R.mipmap.ic_launcher_round)
                                        .setContentTitle(atdNotificationTitle)
                                        .setContentText(atdNotificationContent)
                                        .setAutoCancel(true);

                        // 该通知要启动的Activity
                        Intent resultIntent = new Intent(mContext, MemberAtdStatisticsActivity.class);
                        // Passes the logged-in account's userId, so tapping the notification opens
                        // that user's attendance statistics.
                        resultIntent.putExtra("userId", RealmHelper.getAccountRealBean().getUserId());
                        PendingIntent resultPendingIntent =
                                PendingIntent.getActivity(
                                        mContext,
                                        ATD_NOTIFICATION_REQUEST_CODE,
                                        resultIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                );

                        mBuilder.setContentIntent(resultPendingIntent);

                        Notification notification = mBuilder.build();
                        // Assignment rather than OR: sound becomes the only default, so no other
                        // defaults are added.
                        notification.defaults = Notification.DEFAULT_SOUND;    //添加声音提示

                        // Repeats the auto-cancel that setAutoCancel already requested on the
                        // builder.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;

                        NotificationManager mNotificationManager =
                                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        // 该通知显示的ID
                        mNotificationManager.notify(
                                mNotifyCode++,
                                notification
                        );
                    }
                }
            } catch (Exception e) {
                // Any parse or notification error only logs; the message is dropped and not
                // retried.
                Log.d(TAG, "OkhttpSocketOnMessageException: " + e.getMessage());
            }
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.e(TAG, webSocket.toString() + "onClosed: ");
        // Closing and closed only log and delegate; a normal close never triggers a reconnect, and
        // only onFailure does.
        super.onClosed(webSocket, code, reason);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.e(TAG, webSocket.toString() + "onClosing: ");
        super.onClosing(webSocket, code, reason);
    }

    @Override
    public void onFailure(final WebSocket webSocket, Throwable t, Response response) {
        Log.e(TAG, webSocket.toString() + "onFailure: " + t.getMessage());
        // Reconnect delay is failures × 500 ms, so the third consecutive failure waits 1500 ms.
        // There is no cap until onOpen resets the count.
        ++mFailureCount;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Looks SocketHelper up from the app component when the delay fires and passes it
                // the failed socket.
                SocketHelper socketHelper = App.getAppComponent().socketHelper();
                socketHelper.reconnect(webSocket, sInstance);
            }
        }, mFailureCount * DEFAULT_DELAY_TIME);
    }
}
