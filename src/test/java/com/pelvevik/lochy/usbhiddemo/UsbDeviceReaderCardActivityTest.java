/*
 * Tests the USB ID-card reader screen: finding the reader, reading a card through LotusCardDriver,
 * opening the details screen, retrying, handling unplugging and its 64-byte USB frames. setUp
 * starts a MockWebServer and points Configs.serverUri at it; each server reply is either JSON with
 * the decode server's address or an error. ReaderConnection holds queued USB reads and records
 * writes and claimed interfaces. readCard links the steps in order: queue one server reply, place
 * a card, start with a reader attached, press the read button, catch the started intent and build
 * the details screen from it.
 */
package com.pelvevik.lochy.usbhiddemo;

import static com.dradabex.allapp.TestSupport.card;
import static com.dradabex.allapp.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cc.lotuscard.LotusCardDriver;
import cc.lotuscard.TwoIdInfoParam;

import com.dradabex.allapp.R;
import com.dradabex.allapp.TestSupport;
import com.dradabex.allapp.TestSupport.ReaderConnection;
import com.dradabex.allapp.ui.user.activity.PerfectUserRealInfoActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderConnection.class)
public class UsbDeviceReaderCardActivityTest {

    /**
     * Gives a non-empty server IP and a port that parses to 6000.
     * LotusCardDriver.GetTwoIdInfoByWireless fails with ERROR_NO_SERVER on an empty IP or a port
     * that is not positive.
     */
    private static final String SERVER_JSON = "{\"serverIP\":\"127.0.0.1\",\"serverPort\":\"6000\",\"imgIP\":\"127.0.0.1\"}";
    /**
     * The toast expected once every attempt has failed.
     */
    private static final String FAILED = "身份读取异常，请重新重读";

    private MockWebServer mServer;
    private UsbManager mUsbManager;

    @Before
    public void setUp() throws Exception {
        TestSupport.registerRoutes();
        mServer = new MockWebServer();
        mServer.start();
        // Sends the activity's server request to the mock server for this test.
        Configs.serverUri = mServer.url("/idcard/server").toString();
        mUsbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        ReaderConnection.incoming.clear();
        ReaderConnection.written.clear();
        // The connection queues are static and are emptied so that claimed interfaces from an
        // earlier test do not change the counts checked here.
        ReaderConnection.claimed.clear();
    }

    @After
    public void tearDown() throws Exception {
        // The placed card is held statically in LotusCardDriver, so it is cleared after each test.
        LotusCardDriver.placeCard(null);
        mServer.shutdown();
    }

    private UsbDevice reader() {
        // One interface of USB class 3 with a 64-byte interrupt IN endpoint (0x81) and a 64-byte
        // interrupt OUT endpoint (0x02).
        UsbInterface usbInterface = new UsbInterface(0, 0, "reader", 3, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 1306, 20763, 0, 0, 0, "maker", "reader",
                "1.0", new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    private UsbDeviceReaderCardActivity startWithReader() {
        // The second argument grants permission, so the activity can open the reader straight away
        // during setup.
        shadowOf(mUsbManager).addOrUpdateUsbDevice(reader(), true);
        // The projectId extra must be passed on to the details screen; readCard checks this.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UsbDeviceReaderCardActivity.class)
                .putExtra("projectId", "p-7");
        return Robolectric.buildActivity(UsbDeviceReaderCardActivity.class, intent).setup().get();
    }

    /**
     * Taps the read button and waits for the screen that shows the card.
     */
    private PerfectUserRealInfoActivity readCard(TwoIdInfoParam card) throws Exception {
        mServer.enqueue(new MockResponse().setBody(SERVER_JSON));
        LotusCardDriver.placeCard(card);
        UsbDeviceReaderCardActivity activity = startWithReader();
        activity.findViewById(R.id.btn).performClick();
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is stored in a
        // one-element array the lambda can write to, instead of being fetched again and lost.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(PerfectUserRealInfoActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("p-7", started[0].getStringExtra("projectId"));
        // The intent is only recorded by Robolectric and not launched, so the details screen is
        // built from it by hand.
        return Robolectric.buildActivity(PerfectUserRealInfoActivity.class, started[0]).setup().get();
    }

    private static String text(PerfectUserRealInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fullReadOpensTheCardScreen() throws Exception {
        PerfectUserRealInfoActivity shown = readCard(card("张三", "1", "01", "110101199001020011"));

        assertEquals("张三", text(shown, R.id.tv_name));
        assertEquals("110101199001020011", text(shown, R.id.tv_number));
        assertEquals("男", text(shown, R.id.tv_gender));
        assertEquals("汉族", text(shown, R.id.tv_nation));
        // The birthday is expected in year, month and day form with Chinese unit characters, and
        // the validity range with dots and a dash.
        assertEquals("1990年01月02日", text(shown, R.id.tv_birthday));
        assertEquals("2010.01.01-2030.01.01", text(shown, R.id.tv_limit));
        assertEquals("东城分局", text(shown, R.id.tv_company));
        // takeRequest returns the first request the server received; its body must be a form with
        // grant_type=password.
        assertTrue(mServer.takeRequest().getBody().readUtf8().contains("grant_type=password"));
    }

    @Test
    public void sexOtherThanOneIsFemale() throws Exception {
        // Sex "2" and nation code "03" check the other branch of the gender mapping and a second
        // nation name.
        PerfectUserRealInfoActivity shown = readCard(card("李四", "2", "03", "110101199001020022"));

        assertEquals("女", text(shown, R.id.tv_gender));
        assertEquals("回族", text(shown, R.id.tv_nation));
    }

    private void assertFiveAttemptsEndInToast(UsbDeviceReaderCardActivity activity) throws Exception {
        activity.findViewById(R.id.btn).performClick();
        waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        // Five requests mean five attempts, since each attempt makes one request.
        assertEquals(5, mServer.getRequestCount());
        // each attempt closes the connection of the one before
        assertEquals(1, ReaderConnection.claimed.size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void serverErrorEndsInToastAfterFiveAttempts() throws Exception {
        LotusCardDriver.placeCard(card("张三", "1", "01", "110101199001020011"));
        for (int i = 0; i < 5; i++) {
            // One 500 response is queued for each of the five attempts.
            mServer.enqueue(new MockResponse().setResponseCode(500));
        }
        assertFiveAttemptsEndInToast(startWithReader());
    }

    @Test
    public void missingCardEndsInToastAfterFiveAttempts() throws Exception {
        // No card is placed, so every read fails with ERROR_NO_CARD even though the server answers
        // normally.
        for (int i = 0; i < 5; i++) {
            mServer.enqueue(new MockResponse().setBody(SERVER_JSON));
        }
        assertFiveAttemptsEndInToast(startWithReader());
    }

    @Test
    public void unknownNationFailsTheAttempt() throws Exception {
        // Nation code "99" has no name, so the read itself succeeds but the attempt still counts
        // as failed.
        LotusCardDriver.placeCard(card("张三", "1", "99", "110101199001020011"));
        for (int i = 0; i < 5; i++) {
            mServer.enqueue(new MockResponse().setBody(SERVER_JSON));
        }
        assertFiveAttemptsEndInToast(startWithReader());
    }

    /**
     * Relies on the dialog's layout: the first child of the content view holds the body, and its
     * last child is the row of buttons, which is searched by label. If no button has the label, an
     * AssertionError is thrown.
     */
    private static Button button(Dialog dialog, String text) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup row = (ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1);
        for (int i = 0; i < row.getChildCount(); i++) {
            Button button = (Button) row.getChildAt(i);
            if (text.equals(button.getText().toString())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static String dialogText(Dialog dialog) {
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The message is the first child of that same body view.
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    @Test
    public void noReaderOffersCheckAgainWhichFindsIt() {
        // No USB device is registered, so setup shows the no-device dialog.
        Robolectric.buildActivity(UsbDeviceReaderCardActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("未检测到设备或设备已拔出", dialogText(dialog));

        // This time the reader is added without permission, so pressing check-again finds it and
        // has to ask for permission.
        shadowOf(mUsbManager).addOrUpdateUsbDevice(reader(), false);
        button(dialog, "重新检测").performClick();
        // found (its permission is asked for): the loading dialog closes and no new dialog asks again
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    @Test
    public void unplugForgetsTheReader() throws Exception {
        readCard(card("张三", "1", "01", "110101199001020011"));
        // The device is removed from the manager before the broadcast, so anything that queries
        // the manager while handling the detach no longer finds it.
        shadowOf(mUsbManager).removeUsbDevice(reader());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        // idle() runs the detach broadcast on the main looper; the reader's interface must have
        // been released by the time it returns.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReaderConnection.claimed.isEmpty());

        Dialog unplugged = ShadowDialog.getLatestDialog();
        button(unplugged, "重新检测").performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Check-again after unplugging must open a new no-device dialog and not reuse the unplug
        // dialog.
        assertNotSame(unplugged, again);
        assertEquals("未检测到设备或设备已拔出", dialogText(again));
    }

    @Test
    public void returnClosesTheScreen() {
        UsbDeviceReaderCardActivity activity = Robolectric.buildActivity(UsbDeviceReaderCardActivity.class).setup().get();
        // With no reader, the no-device dialog is showing, and its return button finishes the
        // screen.
        button(ShadowDialog.getLatestDialog(), "返回").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usbFramesAreLengthPrefixedAndOnlyFullReadsSucceed() throws Exception {
        readCard(card("张三", "1", "01", "110101199001020011"));
        // After a read, the driver's callback is the activity itself, so its USB exchange method
        // can be called directly.
        UsbDeviceReaderCardActivity activity = (UsbDeviceReaderCardActivity) LotusCardDriver.m_lotusCallBack;

        byte[] frame = new byte[64];
        Arrays.fill(frame, (byte) 7);
        ReaderConnection.incoming.add(frame);
        byte[] buffer = new byte[65];
        // A full 64-byte read is stored behind a length byte of 64, which needs a 65-byte buffer.
        assertTrue(activity.callBackReadWriteProcess(1, true, buffer));
        assertEquals(64, buffer[0]);
        assertArrayEquals(frame, Arrays.copyOfRange(buffer, 1, 65));

        ReaderConnection.incoming.add(new byte[]{5, 1, 2, 3, 4, 5});
        // A 6-byte read is short of a full frame and fails, even though its first byte looks like
        // a length.
        assertFalse(activity.callBackReadWriteProcess(1, true, new byte[65]));

        assertFalse(activity.callBackReadWriteProcess(1, true, new byte[64]));

        byte[] out = new byte[65];
        out[0] = 3;
        assertTrue(activity.callBackReadWriteProcess(1, false, out));
        // The write sends the first 64 bytes of the buffer, length byte 3 included, and drops the
        // 65th.
        assertArrayEquals(Arrays.copyOf(out, 64), ReaderConnection.written.get(0));
    }
}
