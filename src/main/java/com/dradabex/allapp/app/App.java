/*
 * Creates the application-wide Dagger component once in onCreate, before anything reaches it
 * through getAppComponent. It then initialises ARouter and opens the attendance WebSocket through
 * the component's SocketHelper.
 */
package com.dradabex.allapp.app;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dradabex.allapp.di.component.AppComponent;
import com.dradabex.allapp.di.component.DaggerAppComponent;
import com.dradabex.allapp.di.module.AppModule;

/**
 * The application: builds the Dagger graph, starts ARouter and opens the attendance socket.
 */
public class App extends Application {

    private static AppComponent sAppComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
        ARouter.init(this);
        sAppComponent.socketHelper().connect();
    }

    /**
     * Null until onCreate has run.
     */
    public static AppComponent getAppComponent() {
        return sAppComponent;
    }
}
