/*
 * Reads an ID card from each discovered NFC tag over NfcB and reports progress to a settable
 * IIdCardCallback. It sends a start notice, connects the tag and sends two fixed byte commands. It
 * then opens a LotusCardDriver device, installs an NfcLotusCallBack on the driver's static
 * m_lotusCallBack field, and hands tag, driver and handle to IdCardParseUtils. A parsed IdCardBean
 * goes to handle(), and any error goes to onFailure(). Every listener call is delivered through an
 * Observable composed with RxUtils.rxSchedulerHelper(), and each delivery checks mIdCardCallback
 * again, because setIdCardCallback can replace or clear it at any time.
 */
package com.dradabex.allapp.ui.enterUser.nfc;

import android.annotation.TargetApi;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Build;

import cc.lotuscard.IIdCardCallback;
import cc.lotuscard.IdCardBean;
import cc.lotuscard.IdCardParseUtils;
import cc.lotuscard.LotusCardDriver;

import com.dradabex.ymlibrary.utils.common.RxUtils;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class NfcReaderCallBack implements NfcAdapter.ReaderCallback {

    /**
     * When this is null every notification is skipped, but the tag is still read.
     */
    private IIdCardCallback mIdCardCallback;//身份证回调
    Context mContext;

    private static final String TAG = NfcReaderCallBack.class.getSimpleName();


    /**
     * The context is kept only to pass on to IdCardParseUtils.getTwoIdInfoParam.
     */
    public NfcReaderCallBack(Context context) {
        mContext = context;
    }

    /**
     * Deliveries that are still pending read the field when they run, so they reach whichever
     * listener is set at that moment.
     */
    public void setIdCardCallback(final IIdCardCallback idCardCallback) {
        mIdCardCallback = idCardCallback;
    }

    @Override
    public void onTagDiscovered(Tag tag) {

        // The start notice is sent before any tag I/O, so a listener gets start() even when the
        // tag turns out to lack NfcB.
        if (mIdCardCallback != null) {
            Observable.just("开始识别").compose(RxUtils.rxSchedulerHelper()).subscribe(new Consumer<String>() {
                @Override
                public void accept(@NonNull String s) throws Exception {
                    if (mIdCardCallback != null) {
                        mIdCardCallback.start();
                    }
                }
            });
        }


        // NfcB.get returns null for a tag without NfcB technology; that case sends an interruption
        // message and never touches the driver.
        NfcB nfcbId = NfcB.get(tag);
        // Both fixed commands are sent in this order right after connecting, and their replies are
        // discarded. Only an IOException from them changes the flow.
        byte[] arrRequest = {0x05, 0x00, 0x00};
        byte[] arrSelect = {0x1D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x08, 0x01, 0x08};

        if (null == nfcbId) {

            if (mIdCardCallback != null) {
                Observable.just("读取卡片信息中断，请重新贴近卡片并保持").compose(RxUtils.rxSchedulerHelper()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        if (mIdCardCallback != null) {
                            mIdCardCallback.onFailure(s);
                        }
                    }
                });
            }

        } else {
            try {
                nfcbId.connect();
                // If connect() returns but isConnected() is false, the same interruption message
                // as in the missing-NfcB case is sent.
                if (nfcbId.isConnected()) {

                    nfcbId.transceive(arrRequest);

                    nfcbId.transceive(arrSelect);
                    LotusCardDriver lotusCardDriver = new LotusCardDriver();
                    // The returned handle is passed unchanged to the parse call below.
                    long deviceHandleLong = lotusCardDriver.OpenDevice("", 0, 0, 0, 0, true);

                    // Static field, so it is shared by every LotusCardDriver instance and replaced
                    // on each discovery. It is assigned before the parse chain is built.
                    LotusCardDriver.m_lotusCallBack = new NfcLotusCallBack();

                    // Errors from this chain reach the second Consumer and become one fixed
                    // failure message; the throwable itself is not passed on.
                    IdCardParseUtils.getTwoIdInfoParam(mContext, nfcbId, lotusCardDriver, deviceHandleLong)
                            .compose(IdCardParseUtils.handleTwoIdInfoParam())
                            .compose(RxUtils.rxSchedulerHelper())
                            .subscribe(new Consumer<IdCardBean>() {
                                @Override
                                public void accept(@NonNull IdCardBean idCardBean) throws Exception {
                                    if (mIdCardCallback != null) {
                                        mIdCardCallback.handle(idCardBean);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    if (mIdCardCallback != null) {

                                        mIdCardCallback.onFailure("读取身份证信息失败，请重新贴近卡片");
                                    }
                                }
                            });

                } else {

                    if (mIdCardCallback != null) {
                        Observable.just("读取卡片信息中断，请重新贴近卡片并保持").compose(RxUtils.rxSchedulerHelper()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(@NonNull String s) throws Exception {
                                if (mIdCardCallback != null) {
                                    mIdCardCallback.onFailure(s);
                                }
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // An IOException from connect or from either transceive lands here and is reported
                // with the same message used for parse errors.
                e.printStackTrace();

                if (mIdCardCallback != null) {
                    Observable.just("读取身份证信息失败，请重新贴近卡片").compose(RxUtils.rxSchedulerHelper()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(@NonNull String s) throws Exception {
                            if (mIdCardCallback != null) {
                                mIdCardCallback.onFailure(s);
                            }
                        }
                    });
                }
            }
        }
    }
}
