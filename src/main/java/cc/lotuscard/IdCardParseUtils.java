/*
 * Turns a wireless ID-card read into an IdCardBean through RxJava. getTwoIdInfoParam emits one
 * TwoIdInfoParam from the driver when subscribed, and handleTwoIdInfoParam is an
 * ObservableTransformer for compose that maps that item through parse. parse decodes each raw
 * field as UTF-16LE text, resolves gender and nation through the shared enums, converts dates with
 * TimeUtils and decodes the photo. Each failure along the way is thrown, whether the tag was lost,
 * the name is empty or the nation is unknown, and it reaches the subscriber as onError.
 */
package cc.lotuscard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.tech.NfcB;

import com.dradabex.ymlibrary.data.model.common.user.Gender;
import com.dradabex.ymlibrary.data.model.common.user.Nation;
import com.dradabex.ymlibrary.utils.common.TimeUtils;
import com.pelvevik.lochy.usbhiddemo.Configs;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.nio.charset.Charset;

public class IdCardParseUtils {

    /**
     * Card text fields are UTF-16LE bytes; one shared Charset serves every field.
     */
    private static final Charset UTF_16LE = Charset.forName("UTF-16LE");

    /**
     * The nationality's name for its code on the card; null for an unknown code.
     */
    public static String decodeNation(int code) {
        // Linear scan of the enum; the first constant whose code matches wins.
        for (Nation nation : Nation.values()) {
            if (nation.getCode() == code) {
                return nation.getName();
            }
        }
        return null;
    }

    /**
     * The card that the driver reads at the handle through the connected tag; an error with the
     * driver's error text when the read fails.
     */
    public static Observable<TwoIdInfoParam> getTwoIdInfoParam(Context context, final NfcB nfcB,
                                                               final LotusCardDriver driver,
                                                               final long deviceHandle) {
        return Observable.create(new ObservableOnSubscribe<TwoIdInfoParam>() {
            @Override
            public void subscribe(ObservableEmitter<TwoIdInfoParam> e) throws Exception {
                // Checked at subscribe time, not when the Observable is built, so a card pulled
                // away in between still fails; Observable.create passes the thrown exception to
                // onError.
                if (!nfcB.isConnected()) {
                    throw new Exception("卡片已离开");
                }
                TwoIdInfoParam tTwoIdInfo = new TwoIdInfoParam();
                // Synchronous driver call that fills tTwoIdInfo in place, using the server address
                // and port from Configs; it runs on whatever thread subscribes.
                if (!driver.GetTwoIdInfoByWireless(deviceHandle, Configs.nfcServerIp,
                        Configs.nfcServerPort, tTwoIdInfo, 2L)) {
                    // The driver's error code for this handle is turned into its text, which
                    // becomes the exception message.
                    throw new Exception(driver.GetIdErrorInfo(driver.GetTwoIdErrorCode(deviceHandle)));
                }
                // One item and then completion, so a downstream map runs once per subscription.
                e.onNext(tTwoIdInfo);
                e.onComplete();
            }
        });
    }

    /**
     * The card's fields into an IdCardBean: a sex other than "1" is female, an unknown nation
     * fails, dates are yyyyMMdd on the card.
     */
    public static ObservableTransformer<TwoIdInfoParam, IdCardBean> handleTwoIdInfoParam() {
        return new ObservableTransformer<TwoIdInfoParam, IdCardBean>() {
            @Override
            public ObservableSource<IdCardBean> apply(Observable<TwoIdInfoParam> upstream) {
                return upstream.map(new Function<TwoIdInfoParam, IdCardBean>() {
                    @Override
                    public IdCardBean apply(TwoIdInfoParam tTwoIdInfo) throws Exception {
                        return parse(tTwoIdInfo);
                    }
                });
            }
        };
    }

    /**
     * trim drops leading and trailing characters up to U+0020, so both space and NUL padding in
     * the fixed-length field are removed; an all-padding field becomes "".
     */
    private static String text(byte[] field) {
        return new String(field, UTF_16LE).trim();
    }

    /**
     * The card's fields into an IdCardBean, by the rules of handleTwoIdInfoParam, which maps
     * through it; the USB screen reads its cards through it too.
     */
    public static IdCardBean parse(TwoIdInfoParam tTwoIdInfo) throws Exception {
        IdCardBean idCardBean = new IdCardBean();
        String name = text(tTwoIdInfo.arrTwoIdName);
        // An empty name marks an unusable read and stops parsing before any other field is
        // decoded.
        if (name.isEmpty()) {
            throw new Exception("解析身份证信息异常");
        }
        idCardBean.setName(name);
        // Only the exact text "1" maps to MALE; anything else, including an empty field, becomes
        // FEMALE.
        Gender gender = "1".equals(text(tTwoIdInfo.arrTwoIdSex)) ? Gender.MALE : Gender.FEMALE;
        idCardBean.setGenderStr(gender.getName());
        idCardBean.setGender(gender.getCode());
        // The nation field holds digits. For example, the text "01" parses to 1, decodeNation
        // gives that code's name, and getByName turns the name back into the enum. Non-digit text
        // throws NumberFormatException out of parse.
        Nation nation = Nation.getByName(decodeNation(Integer.parseInt(text(tTwoIdInfo.arrTwoIdNation))));
        if (nation == null) {
            throw new Exception("民族解析错误");
        }
        idCardBean.setNation(nation.getCode());
        idCardBean.setNationStr(nation.getName());
        // Card dates are yyyyMMdd text, for example "19900101", parsed with SDFYYYYMMDD. The
        // birthday is re-formatted with its own pattern, while the validity dates below use
        // getTime's default format.
        long birthdayLong = TimeUtils.stringTimeToLong(text(tTwoIdInfo.arrTwoIdBirthday), TimeUtils.SDFYYYYMMDD);
        idCardBean.setBirthdayLong(birthdayLong);
        idCardBean.setBirthday(TimeUtils.getTime(birthdayLong, TimeUtils.SDFCH$YYYY$MM$DD));
        idCardBean.setAddress(text(tTwoIdInfo.arrTwoIdAddress));
        idCardBean.setNumber(text(tTwoIdInfo.arrTwoIdNo));
        idCardBean.setCompany(text(tTwoIdInfo.arrTwoIdSignedDepartment));
        long startLong = TimeUtils.stringTimeToLong(text(tTwoIdInfo.arrTwoIdValidityPeriodBegin), TimeUtils.SDFYYYYMMDD);
        idCardBean.setLimitStartLong(startLong);
        idCardBean.setLimitStart(TimeUtils.getTime(startLong));
        long endLong = TimeUtils.stringTimeToLong(text(tTwoIdInfo.arrTwoIdValidityPeriodEnd), TimeUtils.SDFYYYYMMDD);
        idCardBean.setLimitEndLong(endLong);
        idCardBean.setLimitEnd(TimeUtils.getTime(endLong));
        // A zero length means no photo. Only the first unTwoIdPhotoJpegLength bytes of the buffer
        // are decoded, and decodeByteArray returns null for bytes it cannot decode, which is then
        // stored as the photo.
        if (tTwoIdInfo.unTwoIdPhotoJpegLength > 0) {
            Bitmap headImg = BitmapFactory.decodeByteArray(tTwoIdInfo.arrTwoIdPhotoJpeg, 0,
                    tTwoIdInfo.unTwoIdPhotoJpegLength);
            idCardBean.setPhoto(headImg);
        }
        return idCardBean;
    }
}
