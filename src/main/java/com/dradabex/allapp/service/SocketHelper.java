package com.dradabex.allapp.service;

import android.os.Handler;
import android.os.Looper;

import com.dradabex.allapp.app.App;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Opens the attendance socket when the app starts, and opens it again for the listener after a
 * failure.
 */
@Singleton
public class SocketHelper {

    /**
     * The attendance socket's address: a placeholder on this machine that runs point at their own
     * server.
     */
    public static String sAtdSocketUrl = "ws://localhost:8080/socket/atd";

    private final App mApp;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();

    @Inject
    public SocketHelper(App app) {
        mApp = app;
    }

    public WebSocket connect() {
        Request request = new Request.Builder().url(sAtdSocketUrl).build();
        return mOkHttpClient.newWebSocket(request,
                new AtdMsgWebSocketListener(mApp, new Handler(Looper.getMainLooper())));
    }

    public WebSocket reconnect(WebSocket webSocket, WebSocketListener listener) {
        webSocket.cancel();
        return mOkHttpClient.newWebSocket(webSocket.request(), listener);
    }
}
