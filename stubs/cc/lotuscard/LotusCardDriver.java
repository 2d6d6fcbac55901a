/*
 * Stand-in for the LotusCard reader driver (not served by any registry): a plain device. No card
 * is on the reader unless a test's own call to placeCard puts one there; without it, and on a
 * handle that was not opened, reads fail and GetTwoIdErrorCode / GetIdErrorInfo tell why. The
 * photo decode server is not here, so WlDecodeByServer always fails. isZero is the real rule.
 */
package cc.lotuscard;

import java.util.HashMap;
import java.util.Map;

public class LotusCardDriver {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_INVALID_HANDLE = 1;
    public static final int ERROR_NO_SERVER = 2;
    public static final int ERROR_NO_CARD = 3;
    public static final int ERROR_NO_PHOTO_SERVER = 4;

    public static ILotusCallBack m_lotusCallBack;

    private static TwoIdInfoParam sCardOnReader;
    private static long sNextHandle = 1;

    private final Map<Long, Integer> mErrorCodes = new HashMap<>();

    /**
     * Puts a card on the reader (null takes it away). Only tests call this.
     */
    public static void placeCard(TwoIdInfoParam card) {
        sCardOnReader = card;
    }

    /**
     * True when every byte is zero.
     */
    public static boolean isZero(byte[] arrBuffer) {
        for (byte b : arrBuffer) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new handle, or -1 when no callback is there to carry the device's exchanges.
     */
    public long OpenDevice(String strDeviceName, int nVID, int nPID, int nUsbDeviceIndex,
                           int unRecvTimeOut, boolean bUseExendReadWrite) {
        if (m_lotusCallBack == null) {
            return -1;
        }
        long handle = sNextHandle++;
        mErrorCodes.put(handle, ERROR_NONE);
        return handle;
    }

    public boolean Beep(long nDeviceHandle, int nBeepLen) {
        return isOpen(nDeviceHandle);
    }

    public boolean SetCardType(long nDeviceHandle, char cCardType) {
        return isOpen(nDeviceHandle);
    }

    public String GetTwoGenerationIDCardNo(long nDeviceHandle) {
        if (!isOpen(nDeviceHandle) || sCardOnReader == null) {
            return null;
        }
        return new String(sCardOnReader.arrTwoIdNo, java.nio.charset.Charset.forName("UTF-16LE")).trim();
    }

    public boolean GetTwoIdInfoByWireless(long nDeviceHandle, String strServerIp, int nServerPort,
                                          TwoIdInfoParam tTwoIdInfo, long unRecvTimeOut) {
        if (!isOpen(nDeviceHandle)) {
            return false;
        }
        if (strServerIp == null || strServerIp.isEmpty() || nServerPort <= 0) {
            return fail(nDeviceHandle, ERROR_NO_SERVER);
        }
        TwoIdInfoParam card = sCardOnReader;
        if (card == null) {
            return fail(nDeviceHandle, ERROR_NO_CARD);
        }
        card.copyTo(tTwoIdInfo);
        mErrorCodes.put(nDeviceHandle, ERROR_NONE);
        return true;
    }

    public boolean WlDecodeByServer(long nDeviceHandle, String strServerIp, TwoIdInfoParam tTwoIdInfo) {
        return isOpen(nDeviceHandle) && fail(nDeviceHandle, ERROR_NO_PHOTO_SERVER);
    }

    public int GetTwoIdErrorCode(long nDeviceHandle) {
        Integer code = mErrorCodes.get(nDeviceHandle);
        return code == null ? ERROR_INVALID_HANDLE : code;
    }

    public String GetIdErrorInfo(int nErrorCode) {
        switch (nErrorCode) {
            case ERROR_NONE:
                return "成功";
            case ERROR_INVALID_HANDLE:
                return "设备未打开";
            case ERROR_NO_SERVER:
                return "解码服务器地址无效";
            case ERROR_NO_CARD:
                return "未检测到身份证";
            case ERROR_NO_PHOTO_SERVER:
                return "照片解码服务器不可用";
            default:
                return "未知错误";
        }
    }

    private boolean isOpen(long nDeviceHandle) {
        return mErrorCodes.containsKey(nDeviceHandle);
    }

    private boolean fail(long nDeviceHandle, int nErrorCode) {
        mErrorCodes.put(nDeviceHandle, nErrorCode);
        return false;
    }
}
