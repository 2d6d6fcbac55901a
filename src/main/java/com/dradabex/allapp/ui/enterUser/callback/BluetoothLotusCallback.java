/*
 * Connects the LotusCard driver's callbacks to two transports: an ISO 14443-B card reached through
 * transceive, and a USB device reached through bulk transfers. Data coming back in either path is
 * stored with its length in byte 0 and the payload from byte 1. The setters must run before the
 * callbacks. The USB path returns false while the connection or either endpoint is null. The card
 * path increments m_nCommandInex, which must be non-null.
 */
package com.dradabex.allapp.ui.enterUser.callback;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import cc.lotuscard.ILotusCallBack;
import cc.lotuscard.LotusCardDriver;

import com.dk.bleNfc.card.Iso14443bCard;

public class BluetoothLotusCallback implements ILotusCallBack {
    private UsbDeviceConnection m_UsbDeviceConnection;


    private UsbEndpoint m_OutEndpoint;
    private UsbEndpoint m_InEndpoint;


    /**
     * Counts card commands; it is used only in the debug log lines around each transceive.
     */
    private Integer m_nCommandInex;


    public void setM_nCommandInex(Integer m_nCommandInex) {
        this.m_nCommandInex = m_nCommandInex;
    }

    public void setM_UsbDeviceConnection(UsbDeviceConnection usbDeviceConnection) {
        this.m_UsbDeviceConnection = usbDeviceConnection;
    }

    public void setM_InEndpoint(UsbEndpoint usbEndpoint) {
        this.m_InEndpoint = usbEndpoint;
    }

    public void setM_OutEndpoint(UsbEndpoint usbEndpoint) {
        this.m_OutEndpoint = usbEndpoint;
    }

    /**
     * inBuff[0] is the command's byte count and is read as signed, so it must be 0 to 127. The
     * command starts at index 1. The card's reply is written back into inBuff in the same layout.
     * The result is true only when the reply was written; exceptions from transceive are caught
     * and give false.
     */
    @Override
    public boolean callBackExtendIdDeviceProcess(Object pmcardObj, byte[] inBuff) {
        boolean bResult = false;
        // An object of another type throws here, before the null check; null simply yields false.
        Iso14443bCard iso14443bCard = ((Iso14443bCard) pmcardObj);
        if (iso14443bCard != null) {
            byte[] data = new byte[inBuff[0]];
            System.arraycopy(inBuff, 1, data, 0, inBuff[0]);
            // The increment is outside the try, so an unset counter throws straight to the caller.
            m_nCommandInex++;
            try {
                Log.d("testtimestart", Integer.toString(m_nCommandInex));
                data = iso14443bCard.transceive(data);
                Log.d("testtimesstop", Integer.toString(m_nCommandInex));
                // Appends one zero byte to the reply, so a reply ending 90 00 now ends 90 00 00.
                byte[] tmp = new byte[data.length + 1];
                System.arraycopy(data, 0, tmp, 0, data.length);
                data = tmp;
                if (!LotusCardDriver.isZero(data)) {
                    if (data.length > 2) {
                       // Example: reply 01 90 00 becomes 01 90 00 00; its last three bytes match,
                       // so the length is 3 and the pad byte is left out. Reply 6A 82 becomes 6A
                       // 82 00, which fails the test, so the length is 3 with the pad byte kept.
                       if ((byte)0x90 == data[data.length - 3]
                               && data[data.length - 2] == (byte)0 &&
                               data[data.length - 1] == (byte)0){
                           inBuff[0] =  (byte)(data.length - 1);
                       }else{
                           inBuff[0] = (byte) data.length;
                       }
                    } else {
                        inBuff[0] = (byte) data.length;
                    }
                    // inBuff must hold 1 plus the length. A shorter buffer, or a length over 127
                    // that turns negative, throws inside the try and gives false after inBuff[0]
                    // was already overwritten.
                    System.arraycopy(data, 0, inBuff, 1, inBuff[0]);
                    bResult = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bResult;
    }

    /**
     * Moves one 64-byte frame over USB: a read into dataFrame when bRead is true, otherwise a
     * write of dataFrame's first 64 bytes. dataFrame needs at least 65 bytes, because a read
     * shifts the data right by one to make room for the length byte.
     */
    @Override
    public boolean callBackReadWriteProcess(long dwIdentifier, boolean bRead, byte[] dataFrame) {
        boolean nResult = false;
        int nBufferLength = 0;
        int nLength = 0;
        int nRetry = 0;

        nBufferLength = dataFrame.length;
        // Milliseconds allowed for each bulk transfer.
        int nTimeout = 3000;
        if ((m_UsbDeviceConnection != null) && (m_OutEndpoint != null) && (m_InEndpoint != null) && (nBufferLength >= 65)) {
            if (bRead) {
                dataFrame[0] = 0x00;
                // Poll until the device answers with a non-empty frame
                while (true) {
                    nLength = m_UsbDeviceConnection.bulkTransfer(m_InEndpoint, dataFrame, 64, nTimeout);
                    if (nLength > 0) {
                        // A frame whose first byte is zero counts as no answer, and the read is
                        // repeated.
                        if (dataFrame[0] != 0x00) {
                            // Moves the nLength received bytes up one place and stores the count
                            // at index 0; a full 64-byte read fills indexes 0 to 64.
                            System.arraycopy(dataFrame, 0, dataFrame, 1, nLength);
                            dataFrame[0] = (byte) nLength;
                            break;
                        }
                    } else {
                        // A zero or negative transfer length, meaning an error or timeout, stops
                        // polling at once.
                        break;
                    }
                    // Stops after 3001 reads that returned only zero-led frames.
                    if (++nRetry > 3000) {
                        break;
                    }
                }
                // Success depends only on the last transfer returning exactly 64 bytes, so a
                // shorter frame gives false even though it was copied into dataFrame.
                if (nLength == 64) {
                    nResult = true;
                } else {
                    nResult = false;
                }
            } else {
                nLength = m_UsbDeviceConnection.bulkTransfer(m_OutEndpoint, dataFrame, 64, nTimeout);
                // A write succeeds only if all 64 bytes were sent.
                if (nLength == 64) {
                    nResult = true;
                } else {
                    nResult = false;
                }
            }
        }


        return nResult;
    }
}
