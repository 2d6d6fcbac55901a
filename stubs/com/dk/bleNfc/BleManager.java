/*
 * Stand-in for the DK BLE NFC SDK's BleManager (not served by any registry): only its scan
 * callback, whose methods do nothing until a subclass overrides them.
 */
package com.dk.bleNfc;

import android.bluetooth.BluetoothDevice;

public class BleManager {

    public static class ScannerCallback {

        public void onReceiveScanDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }

        public void onScanDeviceStopped() {
        }
    }
}
