/*
 * Connects the card driver's data-exchange callback to an NfcB tag. It takes a length-prefixed
 * command out of a shared buffer, sends it with transceive, and writes the length-prefixed reply
 * back into the same buffer. Byte 0 of the buffer holds a length and the bytes after it hold data.
 * callBackReadWriteProcess always returns false, so only the extended-device callback does any
 * work.
 */
package com.dradabex.allapp.ui.enterUser.nfc;

import android.nfc.tech.NfcB;
import android.util.Log;

import cc.lotuscard.ILotusCallBack;
import cc.lotuscard.LotusCardDriver;

import java.io.IOException;

public class NfcLotusCallBack implements ILotusCallBack {


    private static final String TAG = NfcLotusCallBack.class.getSimpleName();

    public NfcLotusCallBack() {
    }

    /**
     * 厂商扩展设备处理交换数据回调
     *
     * @param arrBuffer 需要处理的数据和处理后的数据
     */
    @Override
    public boolean callBackExtendIdDeviceProcess(Object objUser, byte[] arrBuffer) {
        // Stays false on every failure path: null tag or buffer, a bad length, an all-zero reply
        // reported by isZero, or an IOException. The caller only sees true after the buffer has
        // been rewritten.
        boolean bResult = false;
        // The user object must be an NfcB; any other type throws ClassCastException here, before
        // the null check runs.
        NfcB nfcbId = (NfcB) objUser;
        if (nfcbId != null && arrBuffer != null && arrBuffer.length > 0) {
            // Byte 0 is signed, so a prefix of 0x80 or above reads as negative and is rejected.
            // For example, a buffer {3, a, b, c, ...} gives a 3-byte command {a, b, c}.
            int nCommandLength = arrBuffer[0];
            if (nCommandLength < 0 || nCommandLength > arrBuffer.length - 1) {
                Log.e(TAG, "callBackExtendIdDeviceProcess: 命令长度无效 " + nCommandLength);
                return false;
            }
            byte[] arrCommand = new byte[nCommandLength];
            System.arraycopy(arrBuffer, 1, arrCommand, 0, nCommandLength);
            byte[] arrResult;
            try {
                arrResult = nfcbId.transceive(arrCommand);

                if (LotusCardDriver.isZero(arrResult))
                    Log.d(TAG, "callBackExtendIdDeviceProcess: 读取卡片数据全部为0");

                else {
                    int nResultLength;
                    if (arrResult.length > 2) {
                        // If a reply longer than two bytes ends with 0x90, 0x00, 0x00, the last
                        // byte is dropped. A 10-byte reply ending that way is copied as 9 bytes,
                        // and shorter replies are kept whole.
                        if ((byte) 0x90 == arrResult[arrResult.length - 3] && 0x00 == arrResult[arrResult.length - 2] && 0x00 == arrResult[arrResult.length - 1]) {

                            nResultLength = arrResult.length - 1;
                        } else
                            nResultLength = arrResult.length;
                    } else
                        nResultLength = arrResult.length;


                    // The new length must fit in the signed prefix byte (at most 127) and in the
                    // buffer after byte 0. Otherwise the buffer is left untouched and false is
                    // returned.
                    if (nResultLength > Byte.MAX_VALUE || nResultLength > arrBuffer.length - 1) {
                        Log.e(TAG, "callBackExtendIdDeviceProcess: 卡片返回数据长度无效 " + nResultLength);
                    } else {
                        arrBuffer[0] = (byte) nResultLength;
                        System.arraycopy(arrResult, 0, arrBuffer, 1, nResultLength);
                        bResult = true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "callBackExtendIdDeviceProcess: " + e.getMessage());
            }

        }

        return bResult;


    }

    /**
     * 厂商扩展设备读取\\写入数据
     *
     * @param nDeviceHandle 设备标识
     * @param bRead         读取：true 写入：false
     * @param arrBuffer     需要处理的数据和处理后的数据
     */
    @Override
    public boolean callBackReadWriteProcess(long nDeviceHandle, boolean bRead, byte[] arrBuffer) {
        // Reports failure for every handle and direction, and leaves the buffer unchanged.
        return false;
    }
}
