/*
 * Reads an identity card over NFC and shows the parsed result in mMICDW. initEventAndData looks up
 * the NFC adapter, builds the pending intent and tech filters, and hands this object to a
 * LotusCardDriver as its callback. onResume then turns on foreground dispatch and reader mode, and
 * onPause turns both off. On each resume a fresh NfcReaderCallBack is created; its results go to
 * the widget, and its failures are shown as a message. The two ILotusCallBack methods carry
 * length-prefixed command and response buffers between the driver and either an NfcB tag or a pair
 * of USB bulk endpoints.
 */
package com.dradabex.allapp.ui.user.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;

import cc.lotuscard.IIdCardCallback;
import cc.lotuscard.ILotusCallBack;
import cc.lotuscard.IdCardBean;
import cc.lotuscard.LotusCardDriver;

import com.bumptech.glide.Glide;
import com.dradabex.allapp.R;
import com.dradabex.allapp.app.App;
import com.dradabex.allapp.base.BaseActivity;
import com.dradabex.allapp.contract.INfcIdCardContract;
import com.dradabex.allapp.presenter.NfcIdCardPresenter;
import com.dradabex.allapp.ui.enterUser.nfc.NfcReaderCallBack;
import com.dradabex.allapp.widget.member.MemberIdCardDoubleWidget;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.IOException;

/**
 * 功能描述:  在项目首页中获取身份证信息
 */
public class NfcIdCardActivity extends BaseActivity<NfcIdCardPresenter> implements INfcIdCardContract.View, ILotusCallBack {

    private static final String TAG = NfcIdCardActivity.class.getSimpleName();

    /**
     * Taken from the starting intent's "projectId" extra; null when that extra is absent.
     */
    private String mProjectId;

    @BindView(R.id.iv_guide)
    ImageView mGuideIV;

    @BindView(R.id.micdw)
    MemberIdCardDoubleWidget mMICDW;

    @BindView(R.id.btn)
    Button mBtn;

    private NfcAdapter m_NfcAdapter; // NFC适配器
    /**
     * callBackReadWriteProcess only transfers anything when this connection and both endpoints
     * below are non-null.
     */
    private UsbDeviceConnection m_UsbDeviceConnection = null; // 连接
    private UsbEndpoint m_InEndpoint = null; // 读端点
    private UsbEndpoint m_OutEndpoint = null; // 写端点
    /**
     * Relaunches this same activity class with SINGLE_TOP, so a foreground-dispatched tag intent
     * goes to the instance already on top instead of stacking a new one.
     */
    private PendingIntent pendingIntent;

    //感应得到标签时的头部信息和action信息
    private IntentFilter[] mFilters;
    //标签技术内容
    private String[][] mTechLists;

    /**
     * Holds this activity as its ILotusCallBack, which is how the driver reaches the two transfer
     * methods at the end of the class.
     */
    private LotusCardDriver mLotusCardDriver;

    @Override
    protected void init() {
        mProjectId = getIntent().getStringExtra("projectId");
    }

    /**
     * 当前Activity是栈顶时调用，所有开始nfc监听。
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The permission result only decides whether a message is shown; a denial does not stop
        // the rest of onResume.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.NFC);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            mRxPermissions.request(Manifest.permission.NFC).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean aBoolean) throws Exception {
                    if (!aBoolean) {
                        showMsg("需要NFC权限");
                    }
                }
            });
        }
        // m_NfcAdapter is null on devices without NFC, so this check keeps resume from touching a
        // missing adapter there.
        if (null != m_NfcAdapter) {
            // 发现前台nfc信息，当前Activity是前台，如果有nfc信息发现，直接接收处理。
            m_NfcAdapter.enableForegroundDispatch(this, pendingIntent, mFilters, mTechLists);
            // Reader mode is started right after foreground dispatch, and onPause stops it right
            // after dispatch is disabled, so the two are always switched together.
            enableReaderMode();
        }
    }

    /**
     * 当前Activity不再是栈顶时调用，所以关闭nfc监听。
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != m_NfcAdapter) {
            // 关闭前台发布，当前Activity退居后台。
            m_NfcAdapter.disableForegroundDispatch(this);
            disableReaderMode();
        }
    }

    /**
     * 关闭NFC识别模式
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void disableReaderMode() {
        // The reader-mode calls exist only from API 19 (KITKAT); on older releases only foreground
        // dispatch is toggled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (null != m_NfcAdapter) {
                m_NfcAdapter.disableReaderMode(this);
            }
        }
    }

    /**
     * 开始NFC识别
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableReaderMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle arg = new Bundle();
            // While a card stays on the reader, its presence is checked every 5000 ms.
            arg.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 5000);
            // Polls only Type A and Type B tags and skips the NDEF read, because the card is
            // driven by raw commands rather than by NDEF messages.
            final int READER_FLAGS =
                    NfcAdapter.FLAG_READER_NFC_A |
                            NfcAdapter.FLAG_READER_NFC_B |
                            NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK; //不检测NDEF消息

            if (null != m_NfcAdapter) {
                // A new reader callback is built on every resume. Its IIdCardCallback writes the
                // parsed card into mMICDW and reports failures with showMsg; start does nothing.
                NfcReaderCallBack nfcIdReaderCallback = new NfcReaderCallBack(this);
                nfcIdReaderCallback.setIdCardCallback(new IIdCardCallback() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void handle(IdCardBean idCardBean) {
                        mMICDW.setData(idCardBean);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showMsg(msg);
                    }
                });
                m_NfcAdapter.enableReaderMode(this, nfcIdReaderCallback, READER_FLAGS, arg);
            }
        }
    }

    @Override
    protected void initEventAndData() {
        // Uses the application context from the app component, so the guide animation request is
        // not tied to this activity's lifecycle.
        Glide.with(App.getAppComponent().app()).load(R.drawable.gif_nfc_card_guide).into(mGuideIV);

        // When initNfc calls finish, the rest of this method still runs, because finish only
        // schedules the close.
        initNfc();
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        //只过滤TECH_DISCOVERED
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        ndef.addCategory("*/*");
        // Dispatch matches ACTION_TECH_DISCOVERED only. Each inner array of mTechLists is one
        // alternative, so a tag exposing any one of the four techs matches.
        mFilters = new IntentFilter[]{ndef};
        //分别为MifareClassic、NfcB、IsoDep和NfcA类型标签过滤器
        mTechLists = new String[][]{
                new String[]{MifareClassic.class.getName()},
                new String[]{NfcB.class.getName()},
                new String[]{IsoDep.class.getName()},
                new String[]{NfcA.class.getName()}
        };

        // 初始化cardDriver
        mLotusCardDriver = new LotusCardDriver();
        mLotusCardDriver.m_lotusCallBack = this;

    }

    /**
     * Shows a message and finishes the activity when the device has no NFC adapter or NFC is
     * switched off. Otherwise m_NfcAdapter keeps the default adapter.
     */
    private void initNfc() {
        m_NfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (null == m_NfcAdapter) {
            showMsg("不支持NFC功能");
            finish();
            return;
        } else if (!m_NfcAdapter.isEnabled()) {
            showMsg("请打开NFC设置后重试");
            finish();
            return;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nfc_id_card;
    }

    /**
     * 通过NFC发送指令，接受返回数据  接口1
     *
     * @param objUser
     * @param arrBuffer
     * @return 是否成功。
     */
    @Override
    public boolean callBackExtendIdDeviceProcess(Object objUser, byte[] arrBuffer) {
        // Sends one driver command to the NfcB tag passed as objUser. On entry arrBuffer[0] is the
        // command length n and bytes 1..n are the command. On success the reply is written back in
        // the same layout and true is returned. A null tag, an all-zero reply or an IOException
        // returns false and leaves arrBuffer unchanged.
        boolean bResult = false;
        NfcB nfcbId = (NfcB) objUser;
        if (null != nfcbId) {
            // For example, arrBuffer = {5, c1, c2, c3, c4, c5, ...} sends exactly c1..c5.
            byte[] arrCommand = new byte[arrBuffer[0]]; // 发送本地的指令数据
            System.arraycopy(arrBuffer, 1, arrCommand, 0, arrBuffer[0]);

            byte[] arrResult;
            try {
                // 执行指令 ，返回结果
                arrResult = nfcbId.transceive(arrCommand);
                if (LotusCardDriver.isZero(arrResult)) {
                    Log.d(TAG, "callBackExtendIdDeviceProcess: 读取卡片数据全部为0");
                } else {
                    if ((arrResult.length) > 2) {
                        // A reply ending 0x90 0x00 0x00 loses its final byte. A 10-byte reply
                        // ending that way stores 9 in arrBuffer[0] and copies bytes 0..8, keeping
                        // the 0x90 0x00 pair. Any other reply, including one of 2 bytes or fewer,
                        // is copied whole.
                        if (((byte) 0x90 == arrResult[arrResult.length - 3])
                                && (0 == arrResult[arrResult.length - 2]) && (0 == arrResult[arrResult.length - 1])) {
                            arrBuffer[0] = (byte) (arrResult.length - 1);
                        } else {
                            arrBuffer[0] = (byte) arrResult.length;
                        }
                    } else {
                        arrBuffer[0] = (byte) arrResult.length;
                    }
                    // 成功之后，返回执行指令的结果 arrBuffer
                    System.arraycopy(arrResult, 0, arrBuffer, 1, arrBuffer[0]);
                    bResult = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "callBackExtendIdDeviceProcess: " + e.getMessage());
            }
        }

        return bResult;
    }

    /**
     * USB方式的回调 读写数据
     * 接口2
     *
     * @param nDeviceHandle
     * @param bRead
     * @param arrBuffer
     * @return
     */
    @Override
    public boolean callBackReadWriteProcess(long nDeviceHandle, boolean bRead, byte[] arrBuffer) {
        // Moves one 64-byte block over the USB bulk endpoints and returns true only when exactly
        // 64 bytes were transferred. The buffer must hold at least 65 bytes, because a read shifts
        // the received bytes right by one to put their count in arrBuffer[0].
        boolean bResult = false;
        int nResult;
        int nWaitCount = 0;
        int nBufferLength = arrBuffer.length;

        if ((null != m_UsbDeviceConnection) && (null != m_OutEndpoint) && (null != m_InEndpoint)) {
            if (nBufferLength >= 65) {
                if (true == bRead) {
                    // 读取数据
                    arrBuffer[0] = 0;
                    // Byte 0 is cleared and then polled. A transfer that leaves it 0 counts as no
                    // data and is retried, up to 3001 attempts (nWaitCount 0 to 3000), each with a
                    // 3000 ms timeout. A non-positive result stops the loop at once.
                    do {
                        nResult = m_UsbDeviceConnection.bulkTransfer(m_InEndpoint, arrBuffer, 64, 3000);
                        if (nResult <= 0) {
                            // 当返回结果不合法时 终止循环
                            break;
                        } else {
                            // 当结果合法，且不为0时 终止循环 结果包含在 arrBuffer
                            if (0 != arrBuffer[0]) {
                                // For example, 64 received bytes end up at arrBuffer[1..64] with
                                // arrBuffer[0] = 64. System.arraycopy handles the overlapping
                                // ranges as if through a temporary copy.
                                System.arraycopy(arrBuffer, 0, arrBuffer, 1, nResult);
                                arrBuffer[0] = (byte) nResult;
                                break;
                            }
                        }
                        ++nWaitCount;
                    }
                    while (nWaitCount <= 3000);
                    // A read that failed or returned fewer than 64 bytes reports false, even
                    // though arrBuffer may already have been written.
                    if (nResult == 64)
                        bResult = true;
                } else {
                    // A write sends the first 64 bytes of arrBuffer as they are, with no length
                    // prefix stripped.
                    nResult = m_UsbDeviceConnection.bulkTransfer(m_OutEndpoint, arrBuffer, 64, 3000);

                    if (nResult == 64)
                        bResult = true;
                }
            }
        }

        return bResult;
    }
}
