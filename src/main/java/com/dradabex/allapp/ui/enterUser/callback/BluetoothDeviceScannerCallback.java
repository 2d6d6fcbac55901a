/*
 * Filters Bluetooth LE scan results and keeps the strongest matching device in the shared
 * BluetoothDeviceHelper singleton. A result counts only if its scan record's hex text contains a
 * fixed marker and its RSSI is at least -55. It replaces the stored device when none is stored yet
 * or when its RSSI beats the last saved value. The device is written while the helper's lock is
 * held; the RSSI is saved after the lock is released. When scanning stops, the event is passed to
 * the helper's registered callback, if one is set.
 */
package com.dradabex.allapp.ui.enterUser.callback;

import android.bluetooth.BluetoothDevice;

import com.dk.bleNfc.BleManager.ScannerCallback;
import com.dk.bleNfc.Tool.StringTool;
import com.dradabex.allapp.ui.enterUser.utils.BluetoothDeviceHelper;

public class BluetoothDeviceScannerCallback extends ScannerCallback {

    @Override
    public void onReceiveScanDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        super.onReceiveScanDevice(device, rssi, scanRecord);
        // A result without a scan record can't carry the marker, so it is skipped.
        if (scanRecord == null) {
            return;
        }

        // Example: with the marker present, rssi -50 passes this test, and -60 is dropped as too
        // weak.
        if (StringTool.byteHexToSting(scanRecord)
                .contains("017f5450") && rssi >= -55) {
            if (BluetoothDeviceHelper.getInstance().getNearestBle() != null) {
                // Compared with lastRssi, the RSSI of the device stored now.
                if (rssi > BluetoothDeviceHelper.getInstance().getLastRssi()) {
                    BluetoothDeviceHelper.getInstance().getNearestBleLock().lock();
                    try {
                        BluetoothDeviceHelper.getInstance().setNearestBle(device);

                    } finally {
                        BluetoothDeviceHelper.getInstance().getNearestBleLock().unlock();
                    }
                    BluetoothDeviceHelper.getInstance().setLastRssi(rssi);
                }
            } else {
                BluetoothDeviceHelper.getInstance().getNearestBleLock().lock();
                try {
                    BluetoothDeviceHelper.getInstance().setNearestBle(device);
                } finally {
                    BluetoothDeviceHelper.getInstance().getNearestBleLock().unlock();
                }

                BluetoothDeviceHelper.getInstance().setLastRssi(rssi);
            }
        }
    }

    @Override
    public void onScanDeviceStopped() {
        super.onScanDeviceStopped();
        // The stop event is forwarded only when a callback is registered with the helper;
        // otherwise it ends here.
        if (BluetoothDeviceHelper.getInstance().getIBluetoothDeviceCallBack() != null) {
            BluetoothDeviceHelper.getInstance().getIBluetoothDeviceCallBack().onScanDeviceStopped();
        }
    }
}
