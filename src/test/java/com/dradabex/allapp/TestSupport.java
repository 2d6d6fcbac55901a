package com.dradabex.allapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.graphics.Color;
import android.os.Looper;

import cc.lotuscard.TwoIdInfoParam;

import com.alibaba.android.arouter.core.LogisticsCenter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * What the tests share: the card they place on the reader, ARouter's routes (its dex scan finds
 * none under Robolectric) and waiting for work that ends on the main thread.
 */
public final class TestSupport {

    private static final Charset UTF_16LE = Charset.forName("UTF-16LE");

    private TestSupport() {
    }

    /**
     * The reader's end of a USB connection: IN transfers hand out the queued frames, OUT transfers
     * are recorded, and so are the connections that hold the interface until they are closed.
     */
    @Implements(UsbDeviceConnection.class)
    public static class ReaderConnection extends ShadowUsbDeviceConnection {
        public static final Deque<byte[]> incoming = new ArrayDeque<>();
        public static final List<byte[]> written = new ArrayList<>();
        public static final Set<ReaderConnection> claimed = new HashSet<>();

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            claimed.add(this);
            return true;
        }

        @Implementation
        protected void close() {
            claimed.remove(this);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                byte[] frame = incoming.poll();
                if (frame == null) {
                    return -1;
                }
                System.arraycopy(frame, 0, buffer, 0, frame.length);
                return frame.length;
            }
            written.add(Arrays.copyOf(buffer, length));
            return length;
        }
    }

    /**
     * An ID card in the phone's field: NfcB connects, and each exchange takes the next queued
     * reply (90 00 when none is queued).
     */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class CardTag {
        public static final Deque<byte[]> replies = new ArrayDeque<>();
        public static final List<byte[]> commands = new ArrayList<>();
        private boolean mConnected;

        @Implementation
        protected void connect() {
            mConnected = true;
        }

        @Implementation
        protected boolean isConnected() {
            return mConnected;
        }

        @Implementation
        protected byte[] transceive(byte[] data, boolean raw) {
            commands.add(data);
            byte[] reply = replies.poll();
            return reply == null ? new byte[]{(byte) 0x90, 0x00} : reply;
        }
    }

    /**
     * Registers the generated route roots, points ARouter at this test's application and
     * takes up its interceptor service, as its init does on a device.
     */
    public static void registerRoutes() throws Exception {
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$app");
        register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi");
        Class<?> router = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
        Field context = router.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        Method afterInit = router.getDeclaredMethod("afterInit");
        afterInit.setAccessible(true);
        afterInit.invoke(null);
    }

    public static TwoIdInfoParam card(String name, String sex, String nation, String number) {
        TwoIdInfoParam card = new TwoIdInfoParam();
        put(card.arrTwoIdName, name);
        put(card.arrTwoIdSex, sex);
        put(card.arrTwoIdNation, nation);
        put(card.arrTwoIdBirthday, "19900102");
        put(card.arrTwoIdAddress, "北京市东城区一号");
        put(card.arrTwoIdNo, number);
        put(card.arrTwoIdSignedDepartment, "东城分局");
        put(card.arrTwoIdValidityPeriodBegin, "20100101");
        put(card.arrTwoIdValidityPeriodEnd, "20300101");
        Bitmap photo = Bitmap.createBitmap(16, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] bytes = jpeg.toByteArray();
        System.arraycopy(bytes, 0, card.arrTwoIdPhotoJpeg, 0, bytes.length);
        card.unTwoIdPhotoJpegLength = bytes.length;
        return card;
    }

    private static void put(byte[] field, String text) {
        byte[] bytes = text.getBytes(UTF_16LE);
        System.arraycopy(bytes, 0, field, 0, bytes.length);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }
}
