/*
 * Keeps one FaceDB per application context; build creates it, and the constructor loads face.db
 * into mRegister. addFace appends a feature to the entry for its name, creating the entry if
 * needed, and then rewrites the whole file. The file holds a count of entries, then for each entry
 * its name, its feature count and each feature as a length-prefixed byte block; load reads that
 * same layout back. I/O errors are only logged, and the entries read before the error stay in
 * memory.
 */
package com.arcsoft.sdk_demo;

import android.content.Context;
import android.util.Log;

import com.arcsoft.facerecognition.AFR_FSDKFace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The registered faces, by name, kept in the app's private storage so that they survive a
 * restart.
 */
public class FaceDB {

    private static final String TAG = FaceDB.class.getSimpleName();

    /**
     * The face SDK's app id and keys: placeholders, the real ones come with the SDK's licence.
     */
    public static String appid = "YOUR_FACE_SDK_APP_ID";
    public static String fd_key = "YOUR_FACE_DETECTION_KEY";
    public static String ft_key = "YOUR_FACE_TRACKING_KEY";
    public static String fr_key = "YOUR_FACE_RECOGNITION_KEY";

    private static FaceDB sFaceDB;

    private final Context mContext;
    private final File mFile;
    /**
     * Public and mutable; addFace changes it while holding this object's lock.
     */
    public List<FaceRegist> mRegister = new ArrayList<>();

    public static class FaceRegist {
        public String mName;
        public List<AFR_FSDKFace> mFaceList = new ArrayList<>();

        FaceRegist(String name) {
            mName = name;
        }
    }

    private FaceDB(Context context) {
        mContext = context;
        mFile = new File(context.getFilesDir(), "face.db");
        load();
    }

    /**
     * The application's FaceDB, read from its storage on first use.
     */
    public static synchronized FaceDB build(Context context) {
        Context app = context.getApplicationContext();
        // The database is rebuilt, and reloaded from disk, only when none exists or a different
        // application context is passed.
        if (sFaceDB == null || sFaceDB.mContext != app) {
            sFaceDB = new FaceDB(app);
        }
        return sFaceDB;
    }

    public synchronized void addFace(String name, AFR_FSDKFace face) {
        FaceRegist regist = null;
        // The loop does not stop at the first match, so with duplicate names the last matching
        // entry receives the face.
        for (FaceRegist fr : mRegister) {
            if (fr.mName.equals(name)) {
                regist = fr;
            }
        }
        if (regist == null) {
            regist = new FaceRegist(name);
            mRegister.add(regist);
        }
        regist.mFaceList.add(face.clone());
        // Every add rewrites the full file, so its cost grows with the total number of stored
        // features.
        save();
    }

    private void load() {
        if (!mFile.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(mFile))) {
            // Counts are read exactly as save wrote them. A truncated or corrupt file ends in an
            // IOException, which is logged, and the entries completed before it stay in mRegister.
            for (int i = in.readInt(); i > 0; i--) {
                FaceRegist regist = new FaceRegist(in.readUTF());
                for (int j = in.readInt(); j > 0; j--) {
                    byte[] feature = new byte[in.readInt()];
                    in.readFully(feature);
                    regist.mFaceList.add(new AFR_FSDKFace(feature));
                }
                mRegister.add(regist);
            }
        } catch (IOException e) {
            Log.e(TAG, "load: " + e.getMessage());
        }
    }

    private void save() {
        // Opens face.db afresh, replacing the earlier content. writeUTF caps a name at 65535
        // encoded bytes; a longer name throws, and the exception is logged.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(mFile))) {
            out.writeInt(mRegister.size());
            for (FaceRegist regist : mRegister) {
                out.writeUTF(regist.mName);
                out.writeInt(regist.mFaceList.size());
                for (AFR_FSDKFace face : regist.mFaceList) {
                    out.writeInt(face.getFeatureData().length);
                    out.write(face.getFeatureData());
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "save: " + e.getMessage());
        }
    }
}
