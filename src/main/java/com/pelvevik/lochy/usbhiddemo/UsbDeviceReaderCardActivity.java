/*
 * Finds a USB identity-card reader, reads a card through LotusCardDriver and opens the real-info
 * screen with the parsed IdCardBean. On each resume a hotplug receiver is registered and
 * checkDevice scans UsbManager for the device matching a fixed product id and vendor id, asking
 * for USB permission when it is missing. A detach closes the connection, clears the device and the
 * driver handle, and shows a dialog. Pressing the button resets a budget of five attempts and runs
 * wrapReadCard, which claims the device's interface, fetches decode-server addresses over HTTP,
 * opens a driver handle and reads the card, retrying on each failure until the budget is spent.
 * The driver does its I/O through the two callback methods: 64-byte bulk transfers on the claimed
 * endpoints, and command relay to an NfcB tag. mUsbDevice, mUsbDeviceConnection, both endpoints,
 * mDeviceHandle and mReadCount are shared by the Rx read, its consumers and the receiver.
 */
package com.pelvevik.lochy.usbhiddemo;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.nfc.tech.NfcB;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import cc.lotuscard.ILotusCallBack;
import cc.lotuscard.IdCardBean;
import cc.lotuscard.IdCardParseUtils;
import cc.lotuscard.LotusCardDriver;
import cc.lotuscard.TwoIdInfoParam;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.dradabex.allapp.R;
import com.dradabex.allapp.base.BaseActivity;
import com.dradabex.allapp.contract.IEmptyContract;
import com.dradabex.allapp.presenter.EmptyPresenter;
import com.dradabex.allapp.util.ToastUtil;
import com.dradabex.allapp.widget.customtoolbar.AutoTitle;
import com.dradabex.ymlibrary.utils.common.RxUtils;
import com.dradabex.ymlibrary.utils.common.SpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * desc   : usb设备读卡类
 */

@Route(path = "/usb/device/reader/card/activity")
public class UsbDeviceReaderCardActivity extends BaseActivity<EmptyPresenter> implements IEmptyContract.View,
        ILotusCallBack {

    /**
     * Title bar whose left layout setBackPassed turns into a back control that finishes the
     * screen.
     */
    @BindView(R.id.at)
    AutoTitle mTitleAT;
    @BindView(R.id.btn)
    Button mBtn;
    /**
     * Filled by ARouter.inject in initInject and passed on unchanged to the real-info screen after
     * a successful read.
     */
    @Autowired(name = "projectId")
    String mProjectId;

    private static final String TAG = "ReadActivity";

    /**
     * Only appears as a case label in UsbReceiver, where that case does nothing.
     */
    private static final String USB_PERMISSION_INTENT_ACTION = "USB_PRESSION_INTENT_ACTION";

    /**
     * Request code of the USB permission PendingIntent, also the code onRequestPermissionsResult
     * compares against.
     */
    private static final int REQUEST_PERMISSION_CODE = 0xd3;


    /**
     * 系统提供的管理USB的类
     */
    private UsbManager mUsbManager;
    /**
     * USB设备
     * <p>
     * 一个UsbDevice中可以有多个UsbInterface
     */
    private UsbDevice mUsbDevice;
    /**
     * USB接口
     * <p>
     * 一个interface中可以有端点EndPoint(1—15)
     */
    private UsbInterface mUsbInterface;
    /**
     * 与设备建立联系
     */
    private UsbDeviceConnection mUsbDeviceConnection;


    /**
     * 输入端点（读数据）
     */
    private UsbEndpoint mInEndpoint;


    /**
     * 输出端点（写数据）
     */
    private UsbEndpoint mOutEndpoint;

    /**
     * Created in initEventAndData with this activity as m_lotusCallBack, so the driver's device
     * reads and writes come back through callBackReadWriteProcess and
     * callBackExtendIdDeviceProcess.
     */
    private LotusCardDriver mLotusCardDriver;
    /**
     * 用于接收设备热拔插的广播
     */
    private UsbReceiver mUsbReceiver = new UsbReceiver();
    /**
     * 设备句柄
     */
    private long mDeviceHandle = -1L;

    /**
     * Each failed read lowers mReadCount by one and wrapReadCard returns at once when it is zero,
     * so one button press makes at most five attempts.
     */
    private static final int DEFAULT_READ_COUNT = 5;
    private int mReadCount = DEFAULT_READ_COUNT;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_usb_device_reader_card;
    }

    @Override
    protected void initInject() {
        // Component injection runs first, then the presenter's own setup, then ARouter fills the
        // @Autowired project id.
        getActivityComponent().inject(this);
        mPresenter.initInject();
        ARouter.getInstance().inject(this);
    }

    /**
     * 未检测到设备弹出对话框
     *
     */
    private void showNoDeviceDialog() {
        final NormalDialog normalDialog = new NormalDialog(mActivity);
        // Two buttons: the first dismisses and finishes the activity, the second dismisses and
        // scans for the reader again.
        normalDialog.isTitleShow(false)
                .content("未检测到设备或设备已拔出")
                .btnNum(2)
                .btnText("返回", "重新检测")
                .setOnBtnClickL(new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        normalDialog.dismiss();
                                        finish();
                                    }
                                },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                normalDialog.dismiss();
                                checkDevice();
                            }
                        });
        // Neither a touch outside nor the back key closes the dialog, so the user has to pick one
        // of the two buttons.
        normalDialog.setCanceledOnTouchOutside(false);
        normalDialog.setCancelable(false);
        normalDialog.show();
    }

    /**
     * 检测设备
     */
    private void checkDevice() {

        // Every branch below dismisses this loading dialog again.
        showLoadingDialog();

        // A device that is already known is kept as is; the scan only runs when mUsbDevice is
        // null, as on the first resume or after a detach.
        if (null == mUsbDevice) {
            //获取设备列表
            HashMap<String, UsbDevice> deviceHashMap = mUsbManager.getDeviceList();
            if (null != deviceHashMap && !deviceHashMap.isEmpty()) {
                Iterator<UsbDevice> iterator = deviceHashMap.values().iterator();
                while (iterator.hasNext()) {
                    UsbDevice device = iterator.next();
                    Log.e(TAG, "device.productId=" + device.getProductId() + "  device.vendorId=" + device.getVendorId());
                    // The first device whose product id and vendor id both equal these constants
                    // is taken; every other device is only logged.
                    if (20763 == device.getProductId() && 1306 == device.getVendorId()) {
                        mUsbDevice = device;
                        Log.e(TAG, "checkDevice: 设备名称:" + mUsbDevice.getDeviceName());
                        break;
                    }
                }
            } else {
                Log.e(TAG, "deviceList为null");
            }

            // With no match the loading dialog goes and the no-device dialog takes over; its
            // re-check button calls this method again.
            if (null == mUsbDevice) {
                //未检测到连接设备
                dismissLoadingDialog();
                showNoDeviceDialog();
            } else {
                dismissLoadingDialog();
                //接下来查看有没有权限
                if (mUsbManager.hasPermission(mUsbDevice)) {
                    Log.d(TAG, "有权限");
                } else {
                    // The permission result is delivered through a PendingIntent that targets this
                    // activity class with FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top
                    // receives it instead of a new one being stacked.
                    PendingIntent intent = PendingIntent.getActivity(this, REQUEST_PERMISSION_CODE,
                            new Intent(mActivity, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                    mUsbManager.requestPermission(mUsbDevice, intent);
                }
            }
        } else {
            dismissLoadingDialog();
        }
    }


    @Override
    protected void initEventAndData() {

        setBackPassed();
        // Writes reader mode 3 to shared preferences every time the screen initialises.
        SpUtils.saveInt(mActivity, "sp_constant_reader_card_mode", 3);
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Driver and callback are set up before any read can be started from the button.
        this.mLotusCardDriver = new LotusCardDriver();
        this.mLotusCardDriver.m_lotusCallBack = this;
        if (null == mUsbManager) {
            Log.e(TAG, "mUsbManager为null");
        } else {
            Log.e(TAG, "mUsbManager不是null");
        }

        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                // The budget is reset on each press, so failures from an earlier press do not
                // shorten this one.
                mReadCount = DEFAULT_READ_COUNT;
                wrapReadCard();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so hotplug events are only
        // handled while the screen is in the foreground, and the device is checked again on every
        // resume.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, filter);
        checkDevice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mUsbReceiver);
    }


    /**
     * 请求权限
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_PERMISSION_CODE == requestCode) {
            // granted starts true and only a denied entry clears it, so an empty grantResults also
            // counts as granted; either way the outcome is only logged.
            boolean granted = true;
            if (grantResults.length > 0) {
                for (int grant : grantResults) {
                    if (!(grant == PackageManager.PERMISSION_GRANTED)) {
                        granted = false;
                        break;
                    }
                }
            }
            if (!granted) {
                Log.d(TAG, "需要用权限");
            } else {
                Log.d(TAG, "权限通过");
            }
        }
    }

    /**
     * 包装读卡方法
     */
    private void wrapReadCard() {

        Log.d(TAG, "mReadCount: " + mReadCount);
        // Stops the retry chain once the budget is spent, and also guards a direct call with no
        // attempts left.
        if (mReadCount <= 0) return;
        Observable.create(new ObservableOnSubscribe<IdCardBean>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<IdCardBean> e) throws Exception {
                // Each attempt reopens and reclaims the USB connection, so a connection left from
                // an earlier attempt is replaced.
                if (!isInitSuccess()) {
                    Log.e(TAG, "初始化不通过");
                    throw new Exception("初始化不通过");
                }

                //从服务器中获取Nfcb解析远程地址、端口、照片存放地址ip
                post(Configs.serverUri);
                Log.d(TAG, "请求服务器地址成功");

                // The handle is opened once and kept across attempts; only a detach sets it back
                // to -1 so the next attempt opens it again.
                if (-1L == mDeviceHandle && null != mLotusCardDriver) {
                    Log.d(TAG, "获取请求句柄");
                    mDeviceHandle = mLotusCardDriver.OpenDevice("", 0, 0, 0, 0, true);
                }

                // OpenDevice returning -1 means no handle, which ends this attempt.
                if (-1L == mDeviceHandle) {
                    throw new Exception("创建请求服务请求失败");
                } else {
                    Log.d(TAG, "创建服务句柄成功" + "mDeviceHandle:" + mDeviceHandle);
                }

                // Parameter object the wireless read fills and the photo decode completes, before
                // IdCardParseUtils turns it into the bean.
                final TwoIdInfoParam tTwoIdInfo = new TwoIdInfoParam();

                if (!mLotusCardDriver.Beep(mDeviceHandle, 10)) {
                    Log.e(TAG, "Call Beep Error!");
                    throw new Exception("蜂鸣器异常");
                }

                if (!mLotusCardDriver.SetCardType(mDeviceHandle, 'B')) {
                    Log.e(TAG, "Call SetCardType Error!");
                    throw new Exception("卡片类型异常");
                }
                mLotusCardDriver.GetTwoGenerationIDCardNo(mDeviceHandle);

                // On failure the driver's error code and its text are logged before the attempt is
                // failed.
                boolean bResult = mLotusCardDriver.GetTwoIdInfoByWireless(mDeviceHandle,
                        Configs.nfcServerIp, Configs.nfcServerPort, tTwoIdInfo, 2L);
                if (!bResult) {
                    int nErrorCode = mLotusCardDriver.GetTwoIdErrorCode(mDeviceHandle);
                    Log.e(TAG, "Call GetTwoIdInfoByMcuServer Error! ErrorCode:" + nErrorCode);
                    Log.d(TAG, "ErrorInfo:" + mLotusCardDriver.GetIdErrorInfo(nErrorCode));
                    throw new Exception("读取卡片信息错误");
                }

                // A photo length of zero means the read returned no JPEG, so the image is decoded
                // through the server at Configs.nfcImgIP into the same parameter object.
                if (0 == tTwoIdInfo.unTwoIdPhotoJpegLength) {
                    if (!mLotusCardDriver.WlDecodeByServer(mDeviceHandle, Configs.nfcImgIP,
                            tTwoIdInfo)) {
                        throw new Exception("获取身份证头像异常");
                    } else {
                        Log.d(TAG, "Call WlDecodeByServer Ok!");
                    }
                }


                if (bResult) {
                    // Any exception while parsing, including the nation error, reaches the error
                    // consumer as "解析身份信息异常".
                    try {
                        e.onNext(IdCardParseUtils.parse(tTwoIdInfo));
                        e.onComplete();
                    } catch (Exception e1) {
                        throw new Exception("解析身份信息异常");
                    }
                } else {
                    Log.e(TAG, "GetTwoIdInfoByMcuServer执行失败");
                    throw new Exception("解析身份信息异常");
                }
            }
        }).compose(RxUtils.<IdCardBean>rxSchedulerHelper())
                .subscribe(new Consumer<IdCardBean>() {
                               @Override
                               public void accept(@io.reactivex.annotations.NonNull IdCardBean idCardBean) throws Exception {
                                   // One parsed card closes the loading dialog and navigates to
                                   // the real-info screen with the bean and the project id.
                                   dismissLoadingDialog();
                                   ARouter.getInstance().build("/perfect/user/real/info/activity").withParcelable("idCardBean", idCardBean)
                                           .withString("projectId", mProjectId)
                                           .navigation();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                                Log.e(TAG, "error: " + throwable.getMessage());
                                // Example: the budget starts at 5; after failures it goes 4, 3, 2,
                                // 1 with a new attempt each time, and the fifth failure brings it
                                // to 0, which dismisses the dialog and shows the toast instead of
                                // retrying.
                                mReadCount--;
                                if (mReadCount > 0) {
                                    wrapReadCard();
                                } else {
                                    dismissLoadingDialog();
                                    ToastUtil.showShort("身份读取异常，请重新重读");
                                }
                            }
                        });
    }


    /**
     * 检测这个usb设备是否能读取
     *
     * @return true 能； 否则，不能
     */
    private boolean isInitSuccess() {
        // Returns true only when the device opened, interface 0 was claimed and endpoints 1 and 0
        // were both obtained.
        boolean success = false;
        if (null != mUsbManager && null != mUsbDevice) {
            // mUsbInterface is set here even if the later steps fail.
            mUsbInterface = mUsbDevice.getInterface(0);
            // The connection of an earlier attempt is closed first, which releases its interface.
            if (null != mUsbDeviceConnection) {
                mUsbDeviceConnection.close();
                mUsbDeviceConnection = null;
            }
            //UsbDeviceConnection 类
            UsbDeviceConnection mUsbDeviceConnectionTemp = mUsbManager.openDevice(mUsbDevice);
            Log.d(TAG, "isInitSuccess: UsbDeviceConnection" + mUsbDeviceConnectionTemp);
            if (null != mUsbDeviceConnectionTemp) {
                UsbDeviceConnection tempConnection = null;
                // force is true, so the claim may detach a kernel driver already bound to the
                // interface; a failed claim closes the just-opened connection so it is not left
                // open.
                if (mUsbDeviceConnectionTemp.claimInterface(mUsbInterface, true)) {
                    tempConnection = mUsbDeviceConnectionTemp;
                } else {
                    mUsbDeviceConnectionTemp.close();
                }
                Log.d(TAG, "isInitSuccess: tempConnection" + tempConnection);
                if (null != tempConnection) {
                    mUsbDeviceConnection = tempConnection;
                    //UsbEndpoint 类
                    mOutEndpoint = mUsbInterface.getEndpoint(1);
                    Log.d(TAG, "isInitSuccess: mOutEndpoint" + mOutEndpoint);
                    if (null != mOutEndpoint) {
                        mInEndpoint = mUsbInterface.getEndpoint(0);
                        Log.d(TAG, "isInitSuccess: mInEndpoint" + mInEndpoint);
                        if (null != mInEndpoint) {
                            success = true;
                        }
                    }
                }
            }
        }
        return success;
    }


    /**
     * 执行http请求方法
     *
     * @param url 地址
     * @throws Exception 异常
     */
    private void post(String url) throws Exception {
        Log.d(TAG, "post: 请求服务器地址");
        // A new client is built for each call, and execute below blocks the calling thread until
        // the response arrives.
        OkHttpClient okHttpClient = new OkHttpClient();
        // Password-grant form body sent to the given url; the reply is expected to carry the
        // decode-server addresses.
        FormBody requestBodyPost = new FormBody.Builder()
                .add("grant_type", "password")
                .add("user", "YOUR_USER")
                .add("password", "YOUR_PASSWORD")
                .add("client_secret", "YOUR_CLIENT_SECRET")
                .add("client_id", "YOUR_CLIENT_ID")
                .add("scope", "server")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBodyPost)
                .build();
        Call call = okHttpClient.newCall(request);
        Response response;
        try {
            // Any failure while executing becomes the single message "获取身份证解析服务器异常", so the caller
            // cannot tell network errors from bad replies.
            response = call.execute();
            Log.d(TAG, "post: 执行服务器地址请求");
        } catch (Exception e) {
            Log.e(TAG, "post: 获取身份证解析服务器异常");
            throw new Exception("获取身份证解析服务器异常");
        }

        Log.d(TAG, "post: response" + response.code());
        //返回码
        if (200 == response.code()) {
            try {
                // ResponseBody.string reads the whole body and closes it.
                String resultStr = response.body().string();
                JSONObject jsonObject = new JSONObject(resultStr);
                Log.d(TAG, "post: jsonObject" + jsonObject);
                Configs.nfcServerIp = jsonObject.getString("serverIP");
                Configs.nfcServerPort = Integer.parseInt(jsonObject.getString("serverPort"));
                Configs.nfcImgIP = jsonObject.getString("imgIP");
            } catch (Exception e) {
                Log.e(TAG, "post: JSONIO异常");
                throw new Exception("获取身份证解析服务器异常");
            }
        } else {
            Log.e(TAG, "post: 返回结果错误");
            // On a non-200 status the response is closed before throwing.
            response.close();
            throw new Exception("获取身份证解析服务器异常");
        }
    }

    /**
     * Called once from initEventAndData.
     */
    private void setBackPassed() {
        mTitleAT.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean callBackExtendIdDeviceProcess(Object objUser, byte[] arrBuffer) {
        // arrBuffer uses a length-prefix layout in both directions: byte 0 holds the count and the
        // payload starts at index 1.
        boolean bResult = false;
        // objUser is taken to be the NfcB tag to relay to; with null nothing is sent and false is
        // returned.
        NfcB nfcbId = (NfcB) objUser;
        if (null != nfcbId) {
            // Example: arrBuffer starting 05 a b c d e gives a five-byte command a b c d e.
            byte[] arrCommand = new byte[arrBuffer[0]];
            System.arraycopy(arrBuffer, 1, arrCommand, 0, arrBuffer[0]);

            try {
                byte[] arrResult = nfcbId.transceive(arrCommand);
                //读取数据全部为0的情况
                boolean bAllZero = LotusCardDriver.isZero(arrResult);
                // A reply made only of zero bytes is treated as a failed exchange and leaves
                // arrBuffer untouched.
                if (bAllZero) {
                    Log.e(TAG, "读取卡片数据全部为0");
                } else {
                    //结尾为 90 00 00 时去掉最后一个字节
                    if (arrResult.length > 2) {
                        // Example: a 12-byte reply ending 90 00 00 stores length 11, so the final
                        // 00 is dropped and the copy ends with 90 00; any other reply keeps its
                        // full length.
                        if (arrResult[arrResult.length - 3] == (byte) 0x90 && arrResult[arrResult.length -
                                2] == 0 && arrResult[arrResult.length - 1] == 0) {
                            arrBuffer[0] = (byte) (arrResult.length - 1);
                        } else {
                            arrBuffer[0] = (byte) arrResult.length;
                        }
                    } else {
                        arrBuffer[0] = (byte) arrResult.length;
                    }
                    // The reply overwrites the buffer from index 1 with the length written just
                    // before.
                    System.arraycopy(arrResult, 0, arrBuffer, 1, arrBuffer[0]);
                    bResult = true;
                }
            } catch (IOException e) {
                // An IOException from transceive is only printed and the method returns false.
                e.printStackTrace();
            }
        }
        return bResult;
    }

    @Override
    public boolean callBackReadWriteProcess(long nDeviceHandle, boolean bRead, byte[] arrBuffer) {
        // The device exchanges fixed 64-byte packets; the buffer must hold at least 65 bytes so
        // that a read can be shifted one place right behind its length byte.
        byte byMaxUsbBufferLength = 64;
        boolean bResult = false;

        //真实数据长度与收发缓冲长度
        int nBufferLength = arrBuffer.length;

        //非空则处理
        if (null == mUsbDeviceConnection || null == mOutEndpoint || null == mInEndpoint) {
            // With no connection or no endpoint nothing is transferred and false is returned.
            ;
        } else {

            //缓冲区长度不足则不处理
            if (nBufferLength < (byMaxUsbBufferLength + 1)) {
                // A buffer shorter than 65 bytes is not used and false is returned.
                ;
            } else {
                //读数据
                if (true == bRead) {

                    //清除数据头标记
                    arrBuffer[0] = 0;

                    //请求读数据
                    int nMaxWaitCount = 0;
                    // Byte 0 was cleared above so a packet can be detected by its first byte being
                    // non-zero.
                    int nLength = -1;

                    // Reads are repeated, each with a 5000 ms timeout, until a packet arrives
                    // whose first byte is non-zero, a transfer returns zero or less, or 1001
                    // attempts have been made.
                    do {
                        nLength = mUsbDeviceConnection.bulkTransfer(mInEndpoint, arrBuffer,
                                byMaxUsbBufferLength, 5000);

                        if (nLength <= 0) {
                            break;
                        }
                        //判断是否有数据返回，如果有数据，则需要进行重新调整存放
                        if (0 != arrBuffer[0]) {
                            //按照前面协议组织返回数据
                            System.arraycopy(arrBuffer, 0, arrBuffer, 1, nLength);
                            // Example: a 64-byte packet is moved from indexes 0..63 to 1..64 and
                            // byte 0 becomes 64, matching the length-prefix layout of the NfcB
                            // callback.
                            arrBuffer[0] = (byte) nLength;
                            break;
                        }

                        //递增计数
                        ++nMaxWaitCount;

                    } while (nMaxWaitCount <= 1000);


                    if (nLength < byMaxUsbBufferLength) {
                        Log.e(TAG, "m_InEndpoint bulkTransfer Read:" + nLength);
                    }

                    //请求数据成功
                    if (nLength == byMaxUsbBufferLength) {
                        bResult = true;
                    } else {
                        bResult = false;
                    }
                } else {//写数据
                    int nLength = -1;
                    // A write sends the first 64 bytes of arrBuffer from index 0, with a 3000 ms
                    // timeout, and counts as successful only if all 64 were sent.
                    nLength = mUsbDeviceConnection.bulkTransfer(mOutEndpoint,
                            arrBuffer,
                            byMaxUsbBufferLength
                            , 3000);

                    if (nLength != byMaxUsbBufferLength) {
                        bResult = false;
                    } else {
                        bResult = true;
                    }
                }
            }
        }
        return bResult;
    }

    /**
     * Inner class so it can update the activity's device, connection and handle fields directly.
     */
    class UsbReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:

                    Log.e(TAG, "设备插入");
                    // Only the reader replaces mUsbDevice, by the same product and vendor check
                    // as in checkDevice.
                    UsbDevice attached = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Any other attached device is ignored and leaves mUsbDevice as it was.
                    if (20763 != attached.getProductId() || 1306 != attached.getVendorId()) {
                        break;
                    }
                    mUsbDevice = attached;
                    Log.e(TAG, "" + mUsbDevice.getProductId() + "   " + mUsbDevice.getVendorId());
                    //接下来查看有没有权限
                    boolean hasPermission = mUsbManager.hasPermission(mUsbDevice);
                    // Permission is requested on each plug-in of the reader until it has been
                    // granted.
                    if (!hasPermission) {
                        //请求权限，每次插入USB设备都会请求一次
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_PERMISSION_CODE,
                                new Intent(mActivity, UsbDeviceReaderCardActivity.this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                        mUsbManager.requestPermission(mUsbDevice, pendingIntent);
                    } else {
                        Log.e(TAG, "已经有权限");
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    // The unplugged reader's device, connection and driver handle are dropped, so
                    // checking again scans anew and the next read opens them again.
                    if (null != mUsbDeviceConnection) {
                        mUsbDeviceConnection.close();
                        mUsbDeviceConnection = null;
                    }
                    mUsbDevice = null;
                    mDeviceHandle = -1L;
                    // The user then chooses between leaving the screen and scanning again.
                    showNoDeviceDialog();
                    break;
                // This case takes no action.
                case USB_PERMISSION_INTENT_ACTION:
                    break;
            }

        }
    }
}
