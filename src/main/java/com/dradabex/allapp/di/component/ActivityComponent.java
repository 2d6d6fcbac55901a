/*
 * Dagger subcomponent, obtained from AppComponent, that fills UsbDeviceReaderCardActivity's
 * @Inject fields.
 */
package com.dradabex.allapp.di.component;

import com.pelvevik.lochy.usbhiddemo.UsbDeviceReaderCardActivity;

import dagger.Subcomponent;

@Subcomponent
public interface ActivityComponent {

    void inject(UsbDeviceReaderCardActivity activity);
}
