/*
 * Checks the two card-exchange callbacks, their 64-byte USB read/write path and the BLE scanner's
 * choice of reader, all called directly rather than through a driver. CardTag.replies holds the
 * replies a tag gives, ReaderConnection.incoming the USB reads and ReaderConnection.written what
 * was sent. Each test queues replies, passes a buffer built by frame(), and then checks both the
 * returned flag and the bytes the callback left in that buffer.
 */
package com.dradabex.allapp.ui.enterUser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Looper;

import cc.lotuscard.IIdCardCallback;
import cc.lotuscard.IdCardBean;

import com.dk.bleNfc.card.Iso14443bCard;
import com.dradabex.allapp.TestSupport.CardTag;
import com.dradabex.allapp.TestSupport.ReaderConnection;
import com.dradabex.allapp.ui.enterUser.callback.BluetoothDeviceScannerCallback;
import com.dradabex.allapp.ui.enterUser.callback.BluetoothLotusCallback;
import com.dradabex.allapp.ui.enterUser.nfc.NfcLotusCallBack;
import com.dradabex.allapp.ui.enterUser.nfc.NfcReaderCallBack;
import com.dradabex.allapp.ui.enterUser.utils.BluetoothDeviceHelper;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CardTag.class, ReaderConnection.class})
public class ReaderCallbacksTest {

    @Before
    public void setUp() {
        // The queues are static, so anything a previous test left unused would otherwise be handed
        // to the next test's first exchange.
        CardTag.replies.clear();
        ReaderConnection.incoming.clear();
        ReaderConnection.written.clear();
    }

    // The extras must hold NfcB's application data and protocol info because NfcB.get reads both
    // from the tag. Technology id 2 makes NfcB the tag's only technology, and connect() is called
    // up front so exchanges can run without a separate connect step.
    private static NfcB connectedNfcB() throws Exception {
        Bundle extras = new Bundle();
        extras.putByteArray(NfcB.EXTRA_APPDATA, new byte[4]);
        extras.putByteArray(NfcB.EXTRA_PROTINFO, new byte[3]);
        NfcB nfcB = NfcB.get(Tag.createMockTag(new byte[]{1}, new int[]{2}, new Bundle[]{extras}, 0L));
        nfcB.connect();
        return nfcB;
    }

    // Returns a zeroed 16-byte buffer with the given values at its start; the first value is the
    // length prefix and each int is cut to a byte, so 0xA0 is stored as -96 and 0x80 as -128.
    private static byte[] frame(int... bytes) {
        byte[] buffer = new byte[16];
        for (int i = 0; i < bytes.length; i++) {
            buffer[i] = (byte) bytes[i];
        }
        return buffer;
    }

    @Test
    public void nfcExchangeTrimsAndRejectsBadFrames() throws Exception {
        NfcLotusCallBack callBack = new NfcLotusCallBack();
        NfcB nfcB = connectedNfcB();

        // The reply carries one byte after 0x90 0x00. The expected length of 4 shows that
        // everything past the status word is dropped: prefix 4, then 11 22 90 00.
        CardTag.replies.add(new byte[]{0x11, 0x22, (byte) 0x90, 0x00, 0x00});
        byte[] buffer = frame(2, 0xA0, 0xA1);
        assertTrue(callBack.callBackExtendIdDeviceProcess(nfcB, buffer));
        assertArrayEquals(new byte[]{4, 0x11, 0x22, (byte) 0x90, 0x00}, Arrays.copyOf(buffer, 5));

        // With no 0x90 0x00 in the reply, the whole 3-byte reply is kept and its length, 3,
        // becomes the prefix.
        CardTag.replies.add(new byte[]{0x11, 0x22, 0x33});
        buffer = frame(1, 0xA0);
        assertTrue(callBack.callBackExtendIdDeviceProcess(nfcB, buffer));
        assertArrayEquals(new byte[]{3, 0x11, 0x22, 0x33}, Arrays.copyOf(buffer, 4));

        // A prefix of 0x80 reads as -128 and is refused. A prefix of 16 asks for more bytes than
        // the 15 that follow it in a 16-byte buffer.
        assertFalse(callBack.callBackExtendIdDeviceProcess(nfcB, frame(0x80)));
        assertFalse(callBack.callBackExtendIdDeviceProcess(nfcB, frame(16)));

        // A reply made only of zero bytes counts as a failed exchange.
        CardTag.replies.add(new byte[3]);
        assertFalse(callBack.callBackExtendIdDeviceProcess(nfcB, frame(1, 0xA0)));

        CardTag.replies.add(new byte[20]);
        // The earlier replies have all been used, so getFirst reaches the 20-byte reply; a
        // non-zero first byte keeps it from being refused as all zeros, so only its length can
        // make the call fail.
        CardTag.replies.getFirst()[0] = 1;
        assertFalse("reply longer than the buffer", callBack.callBackExtendIdDeviceProcess(nfcB, frame(1, 0xA0)));

        // A 65-byte buffer is refused here, whereas the BLE callback accepts one once its USB
        // connection is set.
        assertFalse(callBack.callBackReadWriteProcess(1, true, new byte[65]));
    }

    @Test
    public void nfcNoticesAfterTheListenerIsClearedAreDropped() throws Exception {
        final List<Throwable> errors = new ArrayList<>();
        // Errors that RxJava cannot deliver go to this handler, so a notice sent after the
        // listener is gone shows up in the list instead of passing silently.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            NfcReaderCallBack reader = new NfcReaderCallBack(RuntimeEnvironment.getApplication());
            reader.setIdCardCallback(new IIdCardCallback() {
                @Override
                public void start() {
                }

                @Override
                public void handle(IdCardBean idCardBean) {
                }

                @Override
                public void onFailure(String msg) {
                }
            });
            // a tag without NfcB: the start and failure notices are on their way when the listener goes
            reader.onTagDiscovered(Tag.createMockTag(new byte[]{1}, new int[]{1}, new Bundle[]{new Bundle()}, 0L));
            // Cleared right after discovery, while the notices for that tag may still be pending.
            reader.setIdCardCallback(null);
            // The sleep gives background work time to finish, and idle() then runs whatever it
            // posted to the main looper, so any late notice has had its chance to fail before the
            // assertion.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(new ArrayList<Throwable>(), errors);
        } finally {
            // Resetting in finally keeps the collecting handler from staying installed for later
            // tests, even when the assertion fails.
            RxJavaPlugins.reset();
        }
    }

    // A card that answers every exchange with the same fixed bytes and ignores the command, so the
    // BLE callback can be driven without a reader.
    private static class ReplyingCard extends Iso14443bCard {
        private final byte[] mReply;

        ReplyingCard(byte... reply) {
            mReply = reply;
        }

        @Override
        public byte[] transceive(byte[] data) {
            return mReply;
        }
    }

    @Test
    public void bleCardExchangePadsAndTrims() {
        BluetoothLotusCallback callback = new BluetoothLotusCallback();
        callback.setM_nCommandInex(0);

        byte[] buffer = frame(1, 0xA0);
        // The reply ends with the 0x90 0x00 status word, so it is copied as it is, with prefix 3.
        assertTrue(callback.callBackExtendIdDeviceProcess(new ReplyingCard((byte) 0x42, (byte) 0x90, (byte) 0x00), buffer));
        assertArrayEquals(new byte[]{3, 0x42, (byte) 0x90, 0x00}, Arrays.copyOf(buffer, 4));

        buffer = frame(1, 0xA0);
        // A two-byte reply without a status word still comes back with prefix 3, and the third
        // byte is 0x00.
        assertTrue(callback.callBackExtendIdDeviceProcess(new ReplyingCard((byte) 0x42, (byte) 0x43), buffer));
        assertArrayEquals(new byte[]{3, 0x42, 0x43, 0x00}, Arrays.copyOf(buffer, 4));

        assertFalse(callback.callBackExtendIdDeviceProcess(new ReplyingCard((byte) 0, (byte) 0), frame(1, 0xA0)));
        // A plain Iso14443bCard has no BLE reader behind it, so the exchange fails.
        assertFalse("no BLE reader", callback.callBackExtendIdDeviceProcess(new Iso14443bCard(), frame(1, 0xA0)));
    }

    @Test
    public void bleUsbFramesAreSixtyFourBytes() {
        BluetoothLotusCallback callback = new BluetoothLotusCallback();
        assertFalse("no connection", callback.callBackReadWriteProcess(1, true, new byte[65]));
        // Until a connection and both endpoints are set, every read/write call returns false.
        callback.setM_UsbDeviceConnection(new UsbDeviceConnection(null));
        // Address 0x81 has the direction bit set and so is the IN endpoint; 0x02 is OUT. Both are
        // interrupt endpoints with 64-byte packets.
        callback.setM_InEndpoint(new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1));
        callback.setM_OutEndpoint(new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1));

        byte[] data = new byte[64];
        Arrays.fill(data, (byte) 9);
        // The first read is all zeros and the second is all 9s. The expected buffer holds the 9s,
        // so the zero frame is skipped and the following read is used.
        ReaderConnection.incoming.add(new byte[64]);
        ReaderConnection.incoming.add(data);
        byte[] buffer = new byte[65];
        assertTrue(callback.callBackReadWriteProcess(1, true, buffer));
        // A successful read stores its byte count, 64, in buffer[0] and the data in bytes 1 to 64,
        // which is why the buffer needs 65 bytes.
        assertEquals(64, buffer[0]);
        assertArrayEquals(data, Arrays.copyOfRange(buffer, 1, 65));

        ReaderConnection.incoming.add(new byte[]{1, 2, 3});
        // A 3-byte read is short of a full 64-byte frame and fails.
        assertFalse(callback.callBackReadWriteProcess(1, true, new byte[65]));
        // A 64-byte buffer has no room for the prefix plus 64 data bytes and is refused.
        assertFalse(callback.callBackReadWriteProcess(1, true, new byte[64]));

        byte[] out = frame(5, 1, 2, 3, 4, 5);
        out = Arrays.copyOf(out, 65);
        assertTrue(callback.callBackReadWriteProcess(1, false, out));
        // A write sends the first 64 bytes of the buffer exactly as given, length byte included:
        // 5, 1, 2, 3, 4, 5, then zeros. The 65th byte is not sent.
        assertArrayEquals(Arrays.copyOf(out, 64), ReaderConnection.written.get(0));
    }

    @Test
    public void scannerKeepsTheStrongestMarkedReader() {
        BluetoothDeviceHelper helper = BluetoothDeviceHelper.getInstance();
        // The helper is a shared instance, so a reader chosen in another test is cleared before
        // scanning starts.
        helper.setNearestBle(null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] marked = {0x02, 0x01, 0x06, 0x05, (byte) 0xff, 0x01, 0x7f, 0x54, 0x50};
        // The two advertisements differ only in the byte at index 6, 0x7f against 0x7e. Only the
        // first kind is accepted.
        byte[] unmarked = {0x02, 0x01, 0x06, 0x05, (byte) 0xff, 0x01, 0x7e, 0x54, 0x50};
        BluetoothDevice first = adapter.getRemoteDevice("00:11:22:33:44:01");
        BluetoothDevice strongest = adapter.getRemoteDevice("00:11:22:33:44:02");
        BluetoothDeviceScannerCallback scanner = new BluetoothDeviceScannerCallback();

        // Of the first four results, the device at -50 beats the earlier one at -60. The stronger
        // -30 result has the unmarked record and the -20 result has no record at all, so neither
        // of them is chosen.
        scanner.onReceiveScanDevice(adapter.getRemoteDevice("00:11:22:33:44:09"), -60, marked);
        scanner.onReceiveScanDevice(first, -50, marked);
        scanner.onReceiveScanDevice(adapter.getRemoteDevice("00:11:22:33:44:03"), -30, unmarked);
        scanner.onReceiveScanDevice(adapter.getRemoteDevice("00:11:22:33:44:04"), -20, null);
        assertSame(first, helper.getNearestBle());

        // At -40 the new device beats -50 and replaces the chosen reader. The -45 result is weaker
        // and leaves it as it is, and the last RSSI recorded stays -40.
        scanner.onReceiveScanDevice(strongest, -40, marked);
        scanner.onReceiveScanDevice(adapter.getRemoteDevice("00:11:22:33:44:05"), -45, marked);
        assertSame(strongest, helper.getNearestBle());
        assertEquals(-40, helper.getLastRssi());
    }
}
