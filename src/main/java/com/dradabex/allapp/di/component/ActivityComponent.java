package com.dradabex.allapp.di.component;

import dagger.Subcomponent;

@Subcomponent
public interface ActivityComponent {
}
