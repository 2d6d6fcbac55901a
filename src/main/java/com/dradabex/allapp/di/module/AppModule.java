/*
 * Supplies the App passed in as a singleton, for SocketHelper's constructor and
 * AppComponent.app().
 */
package com.dradabex.allapp.di.module;

import com.dradabex.allapp.app.App;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    private final App mApp;

    public AppModule(App app) {
        mApp = app;
    }

    @Provides
    @Singleton
    App provideApp() {
        return mApp;
    }
}
