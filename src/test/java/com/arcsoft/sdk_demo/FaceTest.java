/*
 * Robolectric tests for the face pipeline: registering into FaceDB, named and pairwise matching,
 * detection errors, EXIF-aware decoding, the recognition loop, and the camera fragment that checks
 * a live face against an ID card holder. The test faces are drawn bitmaps whose eye and mouth
 * places move with a variant number, so variants 0 and 1 score as different people. Each test
 * starts with the licence accepted and the engines reset, and it ends with the licence refused and
 * the engines reset again.
 */
package com.arcsoft.sdk_demo;

import static com.dradabex.allapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.media.ExifInterface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceHolder;
import android.widget.TextView;

import cc.lotuscard.IdCardBean;

import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKError;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.arcsoft.standin.FaceLicence;
import com.dradabex.allapp.R;
import com.dradabex.allapp.ui.user.fragment.DetecterFaceFragment;
import com.guo.android_extend.widget.CameraSurfaceView;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {

    /**
     * This is the size of the drawn face box, and detectionErrors expects the detector's rectangle
     * to have exactly these sides.
     */
    private static final int FACE_W = 100;
    private static final int FACE_H = 130;

    @Before
    public void acceptLicence() {
        FaceLicence.acceptForTest(true);
        // Resetting after the licence changes makes the next call build the engines again under
        // the new licence value.
        AfcHelper.uninit();
    }

    @After
    public void refuseLicence() {
        FaceLicence.acceptForTest(false);
        AfcHelper.uninit();
    }

    /**
     * A face on a white background: skin with two eyes and a mouth whose places tell the faces
     * apart.
     */
    private static Bitmap image(int width, int height, int left, int top, int variant) {
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, Color.WHITE);
        for (int y = 0; y < FACE_H; y++) {
            for (int x = 0; x < FACE_W; x++) {
                // With variant 0 the eyes fill rows 31 to 44 at columns 16 to 34 and 66 to 84.
                // Variant 1 moves them down to rows 56 to 69 and shifts the right eye left to
                // columns 46 to 64.
                boolean eye = y > 30 + variant * 25 && y < 45 + variant * 25
                        && ((x > 15 && x < 35) || (x > 65 - variant * 20 && x < 85 - variant * 20));
                // With variant 0 the mouth spans rows 96 to 104 and columns 31 to 69. Variant 1
                // moves it up to rows 26 to 34 and narrows it to columns 61 to 69.
                boolean mouth = y > 95 - variant * 70 && y < 105 - variant * 70 && x > 30 + variant * 30 && x < 70;
                // The box is offset by left and top, so callers must keep left + FACE_W <= width
                // and top + FACE_H <= height, or the index runs past the array.
                pixels[(top + y) * width + left + x] = eye || mouth ? Color.rgb(30, 20, 20) : Color.rgb(200, 150, 120);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static Bitmap face(int variant) {
        // A 160 by 200 canvas with the face at (30, 30), so the 100 by 130 box ends at (130, 160),
        // inside the canvas.
        return image(160, 200, 30, 30, variant);
    }

    private static void register(String name, Bitmap face) throws Exception {
        // The count is taken first because the new entry appears later, and the wait below needs
        // to see exactly one more.
        final int before = FaceDB.build(RuntimeEnvironment.getApplication()).mRegister.size();
        RxFaceUtils.registerFace(RuntimeEnvironment.getApplication(), name, face);
        waitFor(() -> FaceDB.build(RuntimeEnvironment.getApplication()).mRegister.size() == before + 1);
    }

    @Test
    public void registeredFaceMatchesOnlyItsUser() throws Exception {
        register("alice", face(0));
        register("bob", face(1));

        // blockingFirst waits on this thread, and the same drawing should score near 1 against its
        // registered copy.
        FRFaceBean alice = RxFaceUtils.matchFace(face(0), "alice").blockingFirst();
        assertEquals("alice", alice.getName());
        assertTrue(alice.getMatchScore() > 0.99f);
        // Checking alice's face against bob's entry ends in an error, not a low score.
        RxFaceUtils.matchFace(face(0), "bob").test().assertErrorMessage("人脸比对错误");
        RxFaceUtils.matchFace(face(1), "bob").test().assertValueCount(1);
    }

    private static float pairScore(Bitmap first, Bitmap second) throws Exception {
        // test() subscribes at once, but the value arrives later, so the wait continues until
        // exactly one value is present.
        TestObserver<FRFaceBean> observer = RxFaceUtils.matchPairFaceBitmap(first, second).test();
        waitFor(() -> observer.valueCount() == 1);
        return observer.values().get(0).getMatchScore();
    }

    @Test
    public void aPhotoScoresHigherAgainstItselfThanAgainstAnotherFace() throws Exception {
        float self = pairScore(face(0), face(0));
        float other = pairScore(face(0), face(1));
        assertTrue(self > 0.99f);
        assertTrue("other " + other, other < 0.6f);
    }

    @Test
    public void detectionErrors() {
        // A plain white bitmap of the same size contains no face.
        Bitmap blank = Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        RxFaceUtils.handleFace(blank).test().assertErrorMessage("未检测到人脸");
        RxFaceUtils.handleFace(null).test().assertErrorMessage("图片不存在");
        RxFaceUtils.handleFace(face(0)).test().assertValue(faces -> faces.size() == 1
                && faces.get(0).getRect().width() == FACE_W && faces.get(0).getRect().height() == FACE_H);

        // Refusing the licence and resetting the engines makes the next calls try to start the
        // engines again and fail.
        FaceLicence.acceptForTest(false);
        AfcHelper.uninit();
        RxFaceUtils.handleFace(face(0)).test().assertErrorMessage("初始化人脸注册引擎失败");
        // handleFace and matchFace each report their own message when their engine cannot start.
        RxFaceUtils.matchFace(face(0), "alice").test().assertErrorMessage("初始化人脸探测引擎失败");

        // a refused initialisation is not kept: once the licence passes, detection works
        FaceLicence.acceptForTest(true);
        RxFaceUtils.handleFace(face(0)).test().assertValueCount(1);
    }

    @Test
    public void decodeImageTurnsItUprightByExif() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        // A 40 by 20 landscape bitmap; with the 90-degree orientation tag, its upright form is 20
        // by 40.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap upright = RxFaceUtils.decodeImage(file.getAbsolutePath());
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());

        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "text.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        // Without this, Robolectric's decoder accepts any bytes and the text file would not come
        // back as null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(RxFaceUtils.decodeImage(text.getAbsolutePath()));
    }

    private static byte[] nv21(Bitmap bitmap) {
        return RxFaceUtils.handleBitmap(bitmap);
    }

    @Test
    public void loopRecognisesEachFrameOnce() throws Exception {
        register("alice", face(0));
        final List<FRFaceBean> results = new ArrayList<>();
        FRFaceAbsLoop loop = new FRFaceAbsLoop();
        loop.setCallback(new IFaceDetecterCallback() {
            @Override
            public void handle(FRFaceBean frFaceBean) {
                results.add(frFaceBean);
            }

            @Override
            public void onFailure(String e) {
            }
        });
        Bitmap frame = face(0);
        List<AFT_FSDKFace> faces = new ArrayList<>();
        // Runs tracking on the same frame first to get the face box that setImageNV21 needs.
        AfcHelper.initAFT().AFT_FSDK_FaceFeatureDetect(nv21(frame), 160, 200, 2050, faces);
        loop.setSize(160, 200);
        loop.start();
        loop.setImageNV21(nv21(frame), faces.get(0));

        waitFor(() -> results.size() == 1);
        loop.shutdown();
        assertEquals("alice", results.get(0).getName());
        assertTrue(results.get(0).getMatchScore() > 0.99f);
        // After handling a frame the loop has cleared it, so the same frame is not recognised
        // twice.
        assertEquals(null, loop.getImageNV21());
    }

    @Test
    public void cameraScreenReportsTheCardHolderOnce() throws Exception {
        // Registers the holder under the same name the card carries, so the fragment has an entry
        // to match against.
        register("张三", face(0));
        IdCardBean card = new IdCardBean();
        card.setName("张三");
        card.setPhoto(face(0));
        Bundle args = new Bundle();
        args.putParcelable("idCardBean", card);
        DetecterFaceFragment fragment = new DetecterFaceFragment();
        fragment.setArguments(args);
        final List<FRFaceBean> matches = new ArrayList<>();
        fragment.setCallBack(new IFaceDetecterCallback() {
            @Override
            public void handle(FRFaceBean frFaceBean) {
                matches.add(frFaceBean);
            }

            @Override
            public void onFailure(String e) {
            }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once, and idling the main looper then runs anything
        // it posted.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        CameraSurfaceView surfaceView = host.findViewById(R.id.surfaceView);
        // No real surface appears under Robolectric, so each registered callback is told by hand
        // that the surface was created.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
        // the engine also reports a face that reaches past the guide, before the one inside it
        AFT_FSDKEngine twoFaces = new AFT_FSDKEngine() {
            @Override
            public AFT_FSDKError AFT_FSDK_FaceFeatureDetect(byte[] data, int width, int height, int format,
                                                            List<AFT_FSDKFace> faces) {
                // Its left edge is at -10, outside the frame, and it comes first in the list.
                faces.add(new AFT_FSDKFace(new Rect(-10, 10, 40, 60), 1));
                return super.AFT_FSDK_FaceFeatureDetect(data, width, height, format, faces);
            }
        };
        twoFaces.AFT_FSDK_InitialFaceEngine(FaceDB.appid, FaceDB.ft_key, 5, 16, 5);
        Field engineField = DetecterFaceFragment.class.getDeclaredField("engine");
        engineField.setAccessible(true);
        engineField.set(fragment, twoFaces);
        Field cameraField = DetecterFaceFragment.class.getDeclaredField("mCamera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(fragment);
        // The frame is drawn at the camera's preview size with the face at (20, 20), so its bytes
        // fit the preview callback.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = nv21(image(size.width, size.height, 20, 20, 0));

        shadowOf(camera).invokePreviewCallback(frame);
        waitFor(() -> matches.size() == 1);
        // A second identical frame after a match must not add another report.
        shadowOf(camera).invokePreviewCallback(frame);
        // Gives work started by the second frame time to finish and post before the final idle.
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, matches.size());
        assertEquals("张三", matches.get(0).getName());
        CharSequence score = ((TextView) ((android.view.ViewGroup) host.findViewById(R.id.tbtw_current)).getChildAt(1)).getText();
        assertEquals(String.valueOf(matches.get(0).getMatchScore()), score.toString());
        ForegroundColorSpan[] spans = ((Spanned) score).getSpans(0, score.length(), ForegroundColorSpan.class);
        // The score text is the second child of the current-score row and must show the match
        // score in green.
        assertEquals(Color.GREEN, spans[0].getForegroundColor());
    }
}
