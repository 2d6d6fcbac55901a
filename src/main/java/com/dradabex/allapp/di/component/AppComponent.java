/*
 * Singleton Dagger root built in App; exposes the App, activity subcomponents and the shared
 * SocketHelper.
 */
package com.dradabex.allapp.di.component;

import com.dradabex.allapp.app.App;
import com.dradabex.allapp.di.module.AppModule;
import com.dradabex.allapp.service.SocketHelper;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    App app();

    ActivityComponent activityComponent();

    SocketHelper socketHelper();
}
