/*
 * Turns Android bitmaps into face-SDK input and wraps the SDK's face detection, feature extraction
 * and matching in RxJava Observables. Each path converts a bitmap to an NV21 byte buffer with
 * handleBitmap and takes an engine from AfcHelper. It then locates a face as a rectangle and
 * angle, and extracts an AFR feature from that region. Finally it either compares two features or
 * searches the features stored in FaceDB. Failures come back as Observable.error carrying a
 * message, and several methods run the engines at call time and only wrap the outcome, while the
 * transformers defer the work until upstream emits.
 */
package com.arcsoft.sdk_demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.support.media.ExifInterface;
import android.util.Log;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKError;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKError;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKMatching;
import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKError;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.guo.android_extend.image.ImageConverter;
import com.dradabex.allapp.app.App;
import com.dradabex.allapp.util.ToastUtil;
import com.dradabex.ymlibrary.utils.common.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RxFaceUtils {

    private static final String TAG = RxFaceUtils.class.getSimpleName();
    /**
     * These texts become the Throwable message of most errors emitted below; registerFace(Context,
     * String, Bitmap) shows them to the user in a toast.
     */
    private static final String NO_IMAGE_ERROR = "图片不存在";
    private static final String CONVERT_IMAGE_ERROR = "图片转换格式错误";
    private static final String NO_FACE = "未检测到人脸";
    private static final String DETECT_FACE_ERROR = "人脸比对错误";
    private static final String AFT_INIT_ERROR = "初始化人脸探测引擎失败";
    private static final String AFD_INIT_ERROR = "初始化人脸注册引擎失败";
    private static final String AFR_INIT_ERROR = "初始化人脸比对引擎失败";


    /**
     * Runs still-image detection with the AFD engine synchronously, at call time. A null bitmap, a
     * null or empty buffer, a failed engine setup, a non-OK code or an empty list each become an
     * error Observable, so a subscriber gets either a non-empty face list or an error.
     */
    public static Observable<List<AFD_FSDKFace>> handleFace(Bitmap bitmap) {
        if (bitmap == null) {
            return Observable.error(new Throwable(NO_IMAGE_ERROR));
        }

        byte[] data = handleBitmap(bitmap);
        if (data == null || data.length <= 0) {
            return Observable.error(new Throwable(CONVERT_IMAGE_ERROR));
        }
        AFD_FSDKEngine engine = AfcHelper.initAFD();
        if (engine == null) {
            return Observable.error(new Throwable(AFD_INIT_ERROR));
        }else{
            List<AFD_FSDKFace> list = new ArrayList<>();
            // Width and height must be those of the bitmap the buffer came from, because the
            // engine reads the buffer as an NV21 frame of that size; detected faces are appended
            // to list.
            AFD_FSDKError err = engine.AFD_FSDK_StillImageFaceDetection(data,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    ImageConverter.CP_PAF_NV21, list);
            if (err.getCode() != AFD_FSDKError.MOK || list.isEmpty()) {
                return Observable.error(new Throwable(NO_FACE));
            }
            return Observable.just(list);
        }
    }


    public static Observable<List<AFD_FSDKFace>> handleFace(byte[] data, Bitmap bitmap) {
        return handleFace(bitmap);
    }

    /**
     * Converts a bitmap into a newly allocated NV21 buffer sized for its dimensions; a null bitmap
     * gives null, and the converter is destroyed before returning.
     */
    public static byte[] handleBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // NV21 keeps one luma byte per pixel plus interleaved chroma at quarter resolution, so 1.5
        // bytes per pixel: 640x480 gives 307200 + 153600 = 460800 bytes. Integer division
        // truncates odd products, so 3x3 gives 27 / 2 = 13.
        byte[] data = new byte[bitmap.getWidth() * bitmap.getHeight() * 3 / 2];
        ImageConverter convert = new ImageConverter();
        // The converter and every engine call in this class use the same format code, NV21. The
        // byte layout written here must match what the engines read.
        convert.initial(bitmap.getWidth(), bitmap.getHeight(), ImageConverter.CP_PAF_NV21);
        // Success is only logged; the buffer is returned either way, so for any non-null bitmap
        // the callers' null and length checks pass.
        if (convert.convert(bitmap, data)) {
            Log.d(TAG, "convert ok!");
        }
        convert.destroy();
        return data;
    }


    /**
     * Converts the bitmap and passes the buffer, with that bitmap's own width and height, to the
     * byte-array overload.
     */
    public static Observable<FRFaceBean> matchFace(Bitmap bitmap, String userId) {
        if (bitmap == null) {
            return Observable.error(new Throwable(NO_IMAGE_ERROR));
        }
        final byte[] data = handleBitmap(bitmap);

        if (data == null) {
            return Observable.error(new Throwable(CONVERT_IMAGE_ERROR));
        }

        return matchFace(data,userId,bitmap.getWidth(),bitmap.getHeight());
    }

    /**
     * Extracts a feature from each bitmap and compares the two, emitting a bean with the score and
     * the second image's NV21 data and size. bitmapConvertAfr converts each bitmap again; the
     * buffers made here serve as the early format check and, for data2, as the image stored in the
     * result.
     */
    public static Observable<FRFaceBean> matchPairFaceBitmap(final Bitmap bitmap,final Bitmap bitmap2){
        if (bitmap == null || bitmap2 == null ) {
            return Observable.error(new Throwable(NO_IMAGE_ERROR));
        }
        final byte[] data = handleBitmap(bitmap);

        if (data == null || data.length == 0) {
            return Observable.error(new Throwable(CONVERT_IMAGE_ERROR));
        }
        final byte[] data2 = handleBitmap(bitmap2);
        if (data2 == null || data2.length == 0) {
            return Observable.error(new Throwable(CONVERT_IMAGE_ERROR));
        }else {
            // Both bitmapConvertAfr calls run detection and extraction immediately on the calling
            // thread while the zip arguments are built, so subscribeOn(Schedulers.io()) moves only
            // the pairing function; delivery is on the main thread. Each source is a single value
            // or an error, so zip emits at most once, and either error ends the stream.
            return Observable.zip(
                    bitmapConvertAfr(bitmap),
                    bitmapConvertAfr(bitmap2),
                    new BiFunction<AFR_FSDKFace, AFR_FSDKFace, FRFaceBean>() {
                        @Override
                        public FRFaceBean apply(@NonNull AFR_FSDKFace afr_fsdkFace, @NonNull AFR_FSDKFace afr_fsdkFace2) throws Exception {
                            // The AFR engine is released and requested again before matching, the
                            // same order aftConvertAfr uses before extraction; both features
                            // already exist, so this instance only does the pairing.
                            AfcHelper.uninitAFR();
                            AFR_FSDKEngine engine = AfcHelper.initAFR();
                            if (engine == null) {
                                throw new Exception(new Throwable(AFR_INIT_ERROR));
                            } else {
                                AFR_FSDKMatching result = new AFR_FSDKMatching();
                                // The score is written into result. A non-OK code becomes an
                                // exception whose message is the wrapped Throwable's toString, so
                                // it reads as the class name followed by the comparison-error
                                // text.
                                AFR_FSDKError error = engine.AFR_FSDK_FacePairMatching(afr_fsdkFace, afr_fsdkFace2, result);


                                if (error.getCode() != AFR_FSDKError.MOK) {
                                    throw new Exception(new Throwable(DETECT_FACE_ERROR));
                                } else {
                                    FRFaceBean frFaceBean = new FRFaceBean();
                                    // clone gives the bean its own array, separate from the buffer
                                    // this closure captured.
                                    frFaceBean.setImageNV21(data2.clone());
                                    frFaceBean.setMatchScore(result.getScore());
                                    frFaceBean.setWidth(bitmap2.getWidth());
                                    frFaceBean.setHeight(bitmap2.getHeight());
                                    return frFaceBean;
                                }
                            }
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

    }

    /**
     * Finds a face with the AFT engine and extracts its AFR feature, all at call time. Only the
     * first detected face is used; no face or a non-OK code gives an error with its own literal
     * text rather than NO_FACE.
     */
    public static Observable<AFR_FSDKFace> bitmapConvertAfr(Bitmap bitmap){
        if (bitmap == null) {
            return Observable.error(new Throwable(NO_IMAGE_ERROR));
        }

        final byte[] data = handleBitmap(bitmap);
        if (data == null || data.length <= 0) {
            return Observable.error(new Throwable(CONVERT_IMAGE_ERROR));
        }

        // The tracking engine is released and then requested again from AfcHelper before each
        // detection.
        AfcHelper.uninitAFT();
        AFT_FSDKEngine aftEngine = AfcHelper.initAFT();
        if (aftEngine == null) {
            return Observable.error(new Throwable(AFT_INIT_ERROR));
        }else {
            List<AFT_FSDKFace> aftResultList = new ArrayList<>();

            AFT_FSDKError error = aftEngine.AFT_FSDK_FaceFeatureDetect(data,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    ImageConverter.CP_PAF_NV21,
                    aftResultList);

            if (error.getCode() != AFT_FSDKError.MOK || aftResultList.isEmpty()) {
                return Observable.error(new Throwable("AFT未探测到人脸"));
            }
            // The first face is cloned before being passed on; aftConvertAfr converts the bitmap
            // again, so this buffer serves only detection.
            return aftConvertAfr(bitmap, aftResultList.get(0).clone());
        }
    }

    /**
     * Extracts an AFR feature from the rectangle and angle an AFT result reports. The bitmap is
     * converted again here, so the face must come from this same bitmap at the same size for its
     * rectangle to point at the face.
     */
    public static Observable<AFR_FSDKFace> aftConvertAfr(Bitmap bitmap, AFT_FSDKFace aft_fsdkFace) {

        if (bitmap == null) {
            return Observable.error(new Throwable(NO_IMAGE_ERROR));
        }

        final byte[] data = handleBitmap(bitmap);
        if (data == null || data.length <= 0) {
            return Observable.error(new Throwable(CONVERT_IMAGE_ERROR));
        }

        if (aft_fsdkFace == null) {
            return Observable.error(new Throwable(NO_FACE));
        } else {
            // As in the pair matcher, the AFR engine is released and requested again before use.
            AfcHelper.uninitAFR();
            AFR_FSDKEngine engine = AfcHelper.initAFR();
            if (engine == null) {
                return Observable.error(new Throwable(AFR_INIT_ERROR));
            } else {
                AFR_FSDKFace result = new AFR_FSDKFace();
                AFR_FSDKError error = engine.AFR_FSDK_ExtractFRFeature(data,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        ImageConverter.CP_PAF_NV21,
                        aft_fsdkFace.getRect(),
                        aft_fsdkFace.getDegree(), result);
                if (error.getCode() != AFT_FSDKError.MOK) {
                    return Observable.error(new Throwable("AFR未探测人脸"));
                } else {
                    return Observable.just(result);
                }
            }
        }
    }

    /**
     * Identifies the person in an NV21 frame. The first tracked face becomes a feature, which is
     * compared with every feature stored under every name in FaceDB. The call succeeds only when
     * the best-scoring name equals userId. data must be an NV21 buffer of exactly width by height.
     */
    public static Observable<FRFaceBean> matchFace(byte[] data,String userId,int width ,int height){
        // Unlike bitmapConvertAfr and aftConvertAfr, this path takes the AFT and AFR engines
        // without releasing them first.
        AFT_FSDKEngine aftEngine = AfcHelper.initAFT();
        if (aftEngine == null) {
            return Observable.<FRFaceBean>error(new Throwable(AFT_INIT_ERROR));
        } else {
            List<AFT_FSDKFace> aftResultList = new ArrayList<>();
            AFT_FSDKError error = aftEngine.AFT_FSDK_FaceFeatureDetect(data,
                    width,
                    height,
                    ImageConverter.CP_PAF_NV21,
                    aftResultList);

            if (error.getCode() != AFT_FSDKError.MOK || aftResultList.isEmpty()) {
                return Observable.<FRFaceBean>error(new Throwable(NO_FACE));
            }
            AFR_FSDKEngine engine = AfcHelper.initAFR();
            if (engine == null) {
                return Observable.<FRFaceBean>error(new Throwable(AFR_INIT_ERROR));
            } else {
                AFR_FSDKFace result = new AFR_FSDKFace();
                // Only the first tracked face is matched; clone copies it out of the result list.
                AFT_FSDKFace aft_fsdkFace = aftResultList.get(0).clone();
                AFR_FSDKError errorafr = engine.AFR_FSDK_ExtractFRFeature(data,
                        width,
                        height,
                        ImageConverter.CP_PAF_NV21,
                        aft_fsdkFace.getRect(),
                        aft_fsdkFace.getDegree(), result);
                if (errorafr.getCode() != AFT_FSDKError.MOK) {
                    return Observable.<FRFaceBean>error(new Throwable(NO_FACE));
                } else {
                    AFR_FSDKMatching score = new AFR_FSDKMatching();
                    // max starts at 0 and sim at null, so with no stored features, or only scores
                    // of 0 or less, sim stays null and the userId check fails.
                    float max = 0.0f;
                    String sim =null;
                    FaceDB mgr = FaceDB.build(App.getAppComponent().app());
                    List<FaceDB.FaceRegist> register = mgr.mRegister;
                    // One AFR_FSDKMatching object is reused for every comparison, and each call
                    // overwrites its score before it is read.
                    for (FaceDB.FaceRegist fr : register) {
                        for (AFR_FSDKFace face : fr.mFaceList) {
                            engine.AFR_FSDK_FacePairMatching(result, face, score);
                            // Strict less-than keeps the earlier name on ties: if names A then B
                            // both score 0.8, A wins; with 0.6 for A and 0.7 for B, B wins.
                            if (max < score.getScore()) {
                                max = score.getScore();
                                sim = fr.mName;
                            }
                        }
                    }
                    // userId must not be null, since equals is called on it; a different best name
                    // gives the comparison-error message.
                    if (userId.equals(sim)){
                        // The bean holds the best score and the caller's buffer itself, not a
                        // copy.
                        FRFaceBean frFaceBean = new FRFaceBean(userId,max,data,width,height);
                        return Observable.just(frFaceBean)
                                .map(new Function<FRFaceBean, FRFaceBean>() {
                                    @Override
                                    public FRFaceBean apply(@NonNull FRFaceBean frFaceBean) throws Exception {
                                        return frFaceBean;
                                    }
                                });
                    }else {
                        return Observable.<FRFaceBean>error(new Throwable(DETECT_FACE_ERROR));
                    }
                }

            }
        }
    }

    /**
     * Builds a transformer that runs AFD detection on the buffer captured here for each bitmap
     * emitted upstream. The bitmap supplies only width and height, so data must be the NV21 form
     * of a bitmap of that size, and every emission reuses the same buffer. Scheduling is delegated
     * to RxUtils.rxSchedulerHelper before detection runs in flatMap.
     */
    public static ObservableTransformer<Bitmap,List<AFD_FSDKFace>> convertAFD_Face(final byte[] data) {
        return new ObservableTransformer<Bitmap, List<AFD_FSDKFace>>() {
            @Override
            public ObservableSource<List<AFD_FSDKFace>> apply(@NonNull Observable<Bitmap> upstream) {
                return upstream
                        .compose(RxUtils.rxSchedulerHelper())
                        .flatMap(new Function<Bitmap, ObservableSource<List<AFD_FSDKFace>>>() {
                            @Override
                            public ObservableSource<List<AFD_FSDKFace>> apply(@NonNull Bitmap bitmap) throws Exception {
                                AFD_FSDKEngine engine = AfcHelper.initAFD();
                                if (engine == null) {
                                    return Observable.error(new Throwable(AFD_INIT_ERROR));
                                }else{
                                    List<AFD_FSDKFace> list = new ArrayList<>();
                                    AFD_FSDKError err = engine.AFD_FSDK_StillImageFaceDetection(data,
                                            bitmap.getWidth(),
                                            bitmap.getHeight(),
                                            ImageConverter.CP_PAF_NV21, list);
                                    // An engine error and an empty list both map to NO_FACE; only
                                    // a non-empty list is emitted.
                                    return (err.getCode() != AFD_FSDKError.MOK)?Observable.error(new Throwable(NO_FACE)):(list.isEmpty()?Observable.error(new Throwable(NO_FACE)):Observable.just(list));
                                }
                            }
                        });
            }
        };
    }

    public static ObservableTransformer<List<AFD_FSDKFace>,AFR_FSDKFace> convertAFR_Face(final byte[] data,Bitmap bitmap){
        return  convertAFR_Face(bitmap);
    }

    /**
     * Builds a transformer that turns an AFD face list into the AFR feature of its first face. The
     * bitmap is converted once, when the transformer is built, not per emission; if that gives no
     * data, the transformer ignores upstream and emits NO_IMAGE_ERROR.
     */
    public static ObservableTransformer<List<AFD_FSDKFace>,AFR_FSDKFace> convertAFR_Face(Bitmap bitmap){
        final  byte[] data = handleBitmap(bitmap);
        return (data == null || data.length <= 0)?
                new ObservableTransformer<List<AFD_FSDKFace>, AFR_FSDKFace>() {
            @Override
            public ObservableSource<AFR_FSDKFace> apply(@NonNull Observable<List<AFD_FSDKFace>> upstream) {
                return Observable.error(new Throwable(NO_IMAGE_ERROR));
            }
        }:new ObservableTransformer<List<AFD_FSDKFace>, AFR_FSDKFace>() {
            @Override
            public ObservableSource<AFR_FSDKFace> apply(@NonNull Observable<List<AFD_FSDKFace>> upstream) {
                return upstream
                        .compose(RxUtils.rxSchedulerHelper())
                        .flatMap(new Function<List<AFD_FSDKFace>, ObservableSource<AFR_FSDKFace>>() {
                            @Override
                            public ObservableSource<AFR_FSDKFace> apply(@NonNull List<AFD_FSDKFace> afd_fsdkFaces) throws Exception {

                                // An empty list emits NO_FACE without touching the engine.
                                if (!afd_fsdkFaces.isEmpty()) {

                                    AFR_FSDKEngine engine = AfcHelper.initAFR();
                                    if (engine == null) {
                                        return Observable.error(new Throwable(AFR_INIT_ERROR));
                                    }else{
                                        AFR_FSDKFace result = new AFR_FSDKFace();
                                        // The first face's rectangle is copied into a new Rect
                                        // before being handed to the engine, and a non-OK code
                                        // emits NO_FACE.
                                        AFR_FSDKError error = engine.AFR_FSDK_ExtractFRFeature(data,
                                                bitmap.getWidth(),
                                                bitmap.getHeight(),
                                                ImageConverter.CP_PAF_NV21,
                                                new Rect(afd_fsdkFaces.get(0).getRect()),
                                                afd_fsdkFaces.get(0).getDegree(), result);
                                        return (error.getCode() != AFT_FSDKError.MOK)?Observable.error(new Throwable(NO_FACE)):Observable.just(result);
                                    }
                                }else {
                                    return Observable.error(new Throwable(NO_FACE));
                                }

                            }
                        });
            }
        };

    }


    /**
     * Stores an extracted feature under name through FaceDB, the store matchFace searches through
     * mRegister.
     */
    public static void registerFace(Context context,@android.support.annotation.NonNull String name,@android.support.annotation.NonNull AFR_FSDKFace afr_fsdkFace){
        FaceDB mgr = FaceDB.build(context);
        mgr.addFace(name,afr_fsdkFace);
    }

    /**
     * Registration without a result: bitmapConvertAfr does detection and extraction synchronously
     * here, then the subscription stores the feature or shows the error. Nothing is returned, so
     * callers cannot tell whether registration finished.
     */
    public static void registerFace(final Context context,final String name,final Bitmap bitmap){
        bitmapConvertAfr(bitmap)
                .compose(RxUtils.rxSchedulerHelper())
                  .subscribe(new Consumer<AFR_FSDKFace>() {
            @Override
            public void accept(@NonNull AFR_FSDKFace afr_fsdkFace) throws Exception {
                registerFace(context,name,afr_fsdkFace);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                ToastUtil.showShort(throwable.getMessage());
            }
        });
    }

    /**
     * Loads an image file at full size and rotates it upright from its EXIF orientation; an I/O
     * failure reading EXIF or a failed decode returns null.
     */
    public static Bitmap decodeImage(String uri) {
        Bitmap res;
        try {
            ExifInterface exifInterface = new ExifInterface(uri);
            //将图片按照原有角度方向进行翻转
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            final BitmapFactory.Options op = new BitmapFactory.Options();
            // Sample size 1 decodes every pixel, so a large photo is held at full resolution.
            op.inSampleSize = 1;
            op.inJustDecodeBounds = false;
            res = BitmapFactory.decodeFile(uri, op);
            if (res == null) {
                return null;
            }
            Matrix matrix = new Matrix();

            // Only the three rotation values change the matrix; mirrored, transposed and unknown
            // orientations keep the identity matrix, and the image is returned as decoded.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            // With an identity matrix over the whole bitmap, Android may return the source bitmap
            // itself instead of a copy.
            Bitmap temp = Bitmap.createBitmap(res, 0, 0, res.getWidth(), res.getHeight(), matrix, true);
            // So the source is recycled only when a new bitmap was made; otherwise recycling would
            // also recycle the returned bitmap.
            if (!temp.equals(res)) {
                res.recycle();
            }
            return temp;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }
}
