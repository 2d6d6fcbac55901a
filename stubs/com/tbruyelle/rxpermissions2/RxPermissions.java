/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves.
 * request() answers true when every permission is granted; otherwise it asks the activity for the
 * missing ones through a headless fragment and answers with the result.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /**
     * RxPermissions asks only when the returned Observable is subscribed, but this stub checks and
     * asks at once when request is called; the answer then goes through a PublishSubject, so a
     * subscriber that arrives after it sees no value.
     */
    public Observable<Boolean> request(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= 23
                    && mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        FragmentManager fm = mActivity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        PublishSubject<Boolean> result = PublishSubject.create();
        String[] asked = missing.toArray(new String[0]);
        if (fragment == null) {
            fragment = new RequestFragment();
            fragment.mResult = result;
            fragment.mPending = asked;
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        } else {
            fragment.mResult = result;
            fragment.requestPermissions(asked, REQUEST_CODE);
        }
        return result;
    }

    public static class RequestFragment extends Fragment {

        PublishSubject<Boolean> mResult;
        String[] mPending;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPending != null) {
                requestPermissions(mPending, REQUEST_CODE);
                mPending = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = true;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            if (mResult != null) {
                mResult.onNext(granted);
                mResult.onComplete();
            }
        }
    }
}
