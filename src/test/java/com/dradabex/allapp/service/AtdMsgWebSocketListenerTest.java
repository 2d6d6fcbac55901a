/*
 * Tests the attendance socket against a MockWebServer. The app sends a subscription when it
 * connects, turns each readable result into a notification and a banner that closes itself, and
 * retries a failed connection with a delay that doubles. The dispatcher records every text
 * received and every server-side socket, and after each test those sockets are closed and the
 * records cleared, so the next test's new app starts alone.
 */
package com.dradabex.allapp.service;

import static com.dradabex.allapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.dradabex.allapp.app.App;
import com.dradabex.allapp.model.db.RealmHelper;
import com.dradabex.allapp.ui.user.activity.MemberAtdStatisticsActivity;
import com.dradabex.allapp.widget.headsup.AtdTopDialog;
import com.dradabex.ymlibrary.utils.common.TimeUtils;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app opens the attendance socket when it starts; the test's server stands behind the
 * socket's address setting, set before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AtdMsgWebSocketListenerTest {

    private static MockWebServer sServer;
    private static final AtomicInteger sRefused = new AtomicInteger();
    private static final List<String> sReceived = new CopyOnWriteArrayList<>();
    /**
     * MockWebServer threads write these and the test thread reads them, which is why they are
     * copy-on-write lists and an atomic counter.
     */
    private static final List<WebSocket> sServerSockets = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new MockWebServer();
        sServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Requests to /socket/down are refused with 503 so the app's connection fails;
                // every other path is upgraded to a WebSocket.
                if (request.getPath().equals("/socket/down")) {
                    sRefused.incrementAndGet();
                    return new MockResponse().setResponseCode(503);
                }
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        sServerSockets.add(webSocket);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        sReceived.add(text);
                    }
                });
            }
        });
        sServer.start();
        SocketHelper.sAtdSocketUrl = sServer.url("/socket/atd").toString();
    }

    /**
     * Closes the sockets of this test's app, once it has subscribed, so that the next test's app
     * has the server to itself.
     */
    @After
    public void closeSockets() throws Exception {
        // Waiting for the subscription first makes sure this test's socket is open, so it is among
        // those closed.
        waitFor(() -> !sReceived.isEmpty());
        for (WebSocket socket : sServerSockets) {
            socket.close(1000, null);
        }
        sServerSockets.clear();
        sReceived.clear();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sServer.shutdown();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void subscribesThenNotifiesEachResult() throws Exception {
        // commit writes at once, so the user id is stored before any notification is built from
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences(RealmHelper.ACCOUNT_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(RealmHelper.KEY_USER_ID, "u-42").commit();
        // the app that this test started opens its socket to the server
        waitFor(() -> !sReceived.isEmpty());
        // The first client message must be exactly this subscription JSON, with the path and no
        // data field.
        assertEquals("{\"path\":\"/subscribe/my/atd\"}", sReceived.get(0));

        // Sockets from earlier tests were cleared, so the newest one belongs to this test's app.
        WebSocket server = sServerSockets.get(sServerSockets.size() - 1);
        long time = 1700000000000L;
        // This non-JSON text goes first, and the final count of one notification shows that it
        // produced nothing.
        server.send("not a message");
        // The outer JSON's data field holds an escaped JSON string with time 1700000000000 and
        // status 2, which is LATE in RecordStatus.
        server.send("{\"data\":\"{\\\"time\\\":" + time + ",\\\"status\\\":2,\\\"groupNames\\\":\\\"钢筋班组\\\"}\"}");
        waitFor(() -> notifications().size() == 1 && ShadowDialog.getLatestDialog() != null);

        Notification notification = notifications().get(0);
        // The expected title is built with the same HH:mm formatter, so the check does not depend
        // on the time zone.
        assertEquals(TimeUtils.getTime(time, TimeUtils.SDF$HH$MM) + "迟到",
                shadowOf(notification).getContentTitle().toString());
        assertEquals("钢筋班组", shadowOf(notification).getContentText().toString());
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MemberAtdStatisticsActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("u-42", target.getStringExtra("userId"));

        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner instanceof AtdTopDialog);
        assertTrue(banner.isShowing());
        // Moving the looper clock forward five seconds runs the banner's delayed dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("the banner dismisses itself", !banner.isShowing());
        assertEquals("the unreadable message sent first is dropped", 1, notifications().size());
    }

    private static long waitForReconnectDelay(int requests) throws Exception {
        // Waits until enough refused requests have arrived and a main-looper task is scheduled in
        // the future; that task's time is read as the reconnect delay.
        waitFor(() -> sRefused.get() >= requests
                && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void failuresReconnectAfterAGrowingDelay() throws Exception {
        SocketHelper socketHelper = App.getAppComponent().socketHelper();
        String address = SocketHelper.sAtdSocketUrl;
        // The refusing path is used only for this connect call, and finally restores the address
        // even if connect throws.
        SocketHelper.sAtdSocketUrl = sServer.url("/socket/down").toString();
        try {
            socketHelper.connect();
        } finally {
            SocketHelper.sAtdSocketUrl = address;
        }
        // The first wait is 500 ms. Advancing 500 ms brings the second refusal, and the next wait
        // is 1000 ms, twice the first.
        assertEquals(500, waitForReconnectDelay(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1000, waitForReconnectDelay(2));
    }
}
