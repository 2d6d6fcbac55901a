package com.dradabex.allapp.ui.enterUser.utils;

import android.bluetooth.BluetoothDevice;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the nearest BLE reader found by a scan, its RSSI, the lock that guards the device, and the
 * callback told when the scan stops.
 */
public class BluetoothDeviceHelper {

    private static final BluetoothDeviceHelper INSTANCE = new BluetoothDeviceHelper();

    private final ReentrantLock mNearestBleLock = new ReentrantLock();
    private BluetoothDevice mNearestBle;
    private int mLastRssi;
    private IBluetoothDeviceCallBack mIBluetoothDeviceCallBack;

    public interface IBluetoothDeviceCallBack {
        void onScanDeviceStopped();
    }

    public static BluetoothDeviceHelper getInstance() {
        return INSTANCE;
    }

    public BluetoothDevice getNearestBle() {
        return mNearestBle;
    }

    public void setNearestBle(BluetoothDevice nearestBle) {
        mNearestBle = nearestBle;
    }

    public int getLastRssi() {
        return mLastRssi;
    }

    public void setLastRssi(int lastRssi) {
        mLastRssi = lastRssi;
    }

    public ReentrantLock getNearestBleLock() {
        return mNearestBleLock;
    }

    public IBluetoothDeviceCallBack getIBluetoothDeviceCallBack() {
        return mIBluetoothDeviceCallBack;
    }
}
