/*
 * Runs the same NFC card reading as the activity, but inside a fragment, acting through its host
 * mActivity for the adapter, dispatch and reader mode. initEventAndData finds the adapter, builds
 * the pending intent and tech filters, and registers this object with a LotusCardDriver. onResume
 * enables dispatch and reader mode, and onPause disables them. Card results are not handled here:
 * whatever IIdCardCallback was given to setIdCardCallback is passed on to the NfcReaderCallBack. A
 * missing or disabled adapter only produces a message.
 */
package com.dradabex.allapp.ui.user.fragment;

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
import android.widget.ImageView;

import butterknife.BindView;

import cc.lotuscard.IIdCardCallback;
import cc.lotuscard.ILotusCallBack;
import cc.lotuscard.LotusCardDriver;

import com.dradabex.allapp.R;
import com.dradabex.allapp.base.BaseFragment;
import com.dradabex.allapp.contract.INfcIdCardContract;
import com.dradabex.allapp.presenter.NfcIdCardPresenter;
import com.dradabex.allapp.ui.enterUser.nfc.NfcReaderCallBack;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.IOException;

public class NfcIdCardBirdgeFragment extends BaseFragment<NfcIdCardPresenter> implements INfcIdCardContract.View, ILotusCallBack {

    private static final String TAG = NfcIdCardBirdgeFragment.class.getSimpleName();

    /**
     * Read from the "projectId" argument, so getArguments must be non-null when initArguments
     * runs.
     */
    private String mProjectId;

    @BindView(R.id.iv_guide)
    ImageView mGuideIV;

    private NfcAdapter m_NfcAdapter; // NFC适配器
    private UsbDeviceConnection m_UsbDeviceConnection = null; // 连接
    private UsbEndpoint m_InEndpoint = null; // 读端点
    private UsbEndpoint m_OutEndpoint = null; // 写端点
    /**
     * Targets the host activity's class with SINGLE_TOP, so dispatched tag intents go to the host
     * already on top.
     */
    private PendingIntent pendingIntent;

    //感应得到标签时的头部信息和action信息
    private IntentFilter[] mFilters;
    //标签技术内容
    private String[][] mTechLists;

    /**
     * Holds this fragment as its ILotusCallBack, so the driver's transfers come back through the
     * two callback methods below.
     */
    private LotusCardDriver mLotusCardDriver;

    @Override
    protected void initArguments() {
        mProjectId = getArguments().getString("projectId");
    }

    /**
     * 当前Activity是栈顶时调用，所有开始nfc监听。
     */
    @Override
    public void onResume() {
        super.onResume();
        // The permission check uses the host activity as context. A denial only shows a message,
        // and resume continues.
        int permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.NFC);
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
        if (null != m_NfcAdapter) {
            // 发现前台nfc信息，当前Activity是前台，如果有nfc信息发现，直接接收处理。
            m_NfcAdapter.enableForegroundDispatch(mActivity, pendingIntent, mFilters, mTechLists);
            // Dispatch and reader mode are both given mActivity, because the adapter attaches them
            // to an Activity rather than to a fragment.
            enableReaderMode();
        }
    }

    /**
     * 当前Activity不再是栈顶时调用，所以关闭nfc监听。
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != m_NfcAdapter) {
            // 关闭前台发布，当前Activity退居后台。
            m_NfcAdapter.disableForegroundDispatch(mActivity);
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
                m_NfcAdapter.disableReaderMode(mActivity);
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
            // Polls Type A and Type B tags only and skips the NDEF read, since the card is driven
            // by raw commands.
            final int READER_FLAGS =
                    NfcAdapter.FLAG_READER_NFC_A |
                            NfcAdapter.FLAG_READER_NFC_B |
                            NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK; //不检测NDEF消息

            if (null != m_NfcAdapter) {
                // Built fresh on each resume, and mIdCardCallback is read at this moment. A
                // callback set after onResume only takes effect at the next resume; with none set,
                // the reader callback gets no card callback.
                NfcReaderCallBack nfcIdReaderCallback = new NfcReaderCallBack(mActivity);
                if (mIdCardCallback != null) {
                    nfcIdReaderCallback.setIdCardCallback(mIdCardCallback);
                }
                m_NfcAdapter.enableReaderMode(mActivity, nfcIdReaderCallback, READER_FLAGS, arg);
            }
        }
    }

    @Override
    protected void initEventAndData() {
        // initNfc only shows a message on failure, so the pending intent and filters are still
        // built when the adapter is null; onResume and onPause just skip them then.
        initNfc();
        pendingIntent = PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, mActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        //只过滤TECH_DISCOVERED
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        ndef.addCategory("*/*");
        // Only ACTION_TECH_DISCOVERED is matched. Each inner tech array is one alternative, so any
        // one of the four techs is enough.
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
     * This only warns; m_NfcAdapter stays null when the device has no NFC, and the lifecycle
     * methods check for that.
     */
    private void initNfc() {
        m_NfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
        if (null == m_NfcAdapter) {
            showMsg("不支持NFC功能");
        } else if (!m_NfcAdapter.isEnabled()) {
            showMsg("请打开NFC设置后重试");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nfc_id_card;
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
        // Uses the same buffer layout as the activity: arrBuffer[0] carries the command length in
        // and the reply length out, and the data starts at index 1. A null tag, an all-zero reply
        // or an IOException returns false.
        boolean bResult = false;
        NfcB nfcbId = (NfcB) objUser;
        if (null != nfcbId) {
            // For example, {3, c1, c2, c3, ...} sends the three bytes c1..c3 to the tag.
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
                        // A 4-byte reply 0x01 0x90 0x00 0x00 becomes arrBuffer[0] = 3 with 0x01
                        // 0x90 0x00 copied from index 1. A reply not ending that way keeps its
                        // full length.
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
        // Moves one 64-byte USB bulk block and reports true only for a full 64-byte transfer. It
        // needs all three USB fields set and at least 65 buffer bytes, because a read stores its
        // count in byte 0 ahead of the data.
        boolean bResult = false;
        int nResult;
        int nWaitCount = 0;
        int nBufferLength = arrBuffer.length;

        if ((null != m_UsbDeviceConnection) && (null != m_OutEndpoint) && (null != m_InEndpoint)) {
            if (nBufferLength >= 65) {
                if (true == bRead) {
                    // 读取数据
                    arrBuffer[0] = 0;
                    // Polls until byte 0 becomes non-zero, for at most 3001 attempts with a 3000
                    // ms timeout each. A non-positive transfer result ends the loop immediately.
                    do {
                        nResult = m_UsbDeviceConnection.bulkTransfer(m_InEndpoint, arrBuffer, 64, 3000);
                        if (nResult <= 0) {
                            // 当返回结果不合法时 终止循环
                            break;
                        } else {
                            // 当结果合法，且不为0时 终止循环 结果包含在 arrBuffer
                            if (0 != arrBuffer[0]) {
                                // 64 received bytes end up at indexes 1..64 with arrBuffer[0] =
                                // 64. arraycopy copes with the overlapping ranges.
                                System.arraycopy(arrBuffer, 0, arrBuffer, 1, nResult);
                                arrBuffer[0] = (byte) nResult;
                                break;
                            }
                        }
                        ++nWaitCount;
                    }
                    while (nWaitCount <= 3000);
                    // A failed or short read returns false, even if some bytes were already
                    // written into arrBuffer.
                    if (nResult == 64)
                        bResult = true;
                } else {
                    nResult = m_UsbDeviceConnection.bulkTransfer(m_OutEndpoint, arrBuffer, 64, 3000);

                    if (nResult == 64)
                        bResult = true;
                }
            }
        }

        return bResult;
    }

    /**
     * Read only in enableReaderMode; when null, the NfcReaderCallBack is created without a card
     * callback.
     */
    private IIdCardCallback mIdCardCallback;

    /**
     * Takes effect at the next onResume, because the value is only read when reader mode is
     * enabled.
     */
    public void setIdCardCallback(IIdCardCallback idCardCallback) {
        mIdCardCallback = idCardCallback;
    }
}
