/*
 * requestPermissions collects the entries of PERMISSIONS that are not yet granted, and with none
 * missing runs the callback at once. For a FragmentActivity it adds a RequestFragment without a
 * view, carrying the missing list and the callback. That fragment asks the system, runs the
 * callback only when every permission was granted, then removes itself. A plain Activity gets the
 * request directly through ActivityCompat, and the callback is never run by this class.
 */
package com.norvedex.waxs.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for the runtime permissions the app needs: the phone state (the device id the user
 * is known by) and storage (the books and fonts kept on shared storage).
 */
public final class PermissionHelper {

    static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private static final String FRAGMENT_TAG = "permission_helper";

    private PermissionHelper() {
    }

    /**
     * Asks for the permissions not granted yet; runs onGranted once all are granted (at once when
     * they already are).
     */
    public static void requestPermissions(final Activity activity, final Runnable onGranted) {
        final String[] missing = missing(activity);
        if (missing.length == 0) {
            if (onGranted != null) onGranted.run();
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            // The answer goes to the activity's own onRequestPermissionsResult with REQUEST_CODE;
            // onGranted is never called on this path.
            ActivityCompat.requestPermissions(activity, missing, RequestFragment.REQUEST_CODE);
            return;
        }
        // Posted, so that it also works when called before the activity has been created.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity host = (FragmentActivity) activity;
                // The posted task may run after the activity began finishing; then nothing is
                // requested.
                if (host.isFinishing()) return;
                FragmentManager fm = host.getSupportFragmentManager();
                // Only one request runs at a time: a call made while the fragment is still
                // attached is ignored, callback included.
                if (fm.findFragmentByTag(FRAGMENT_TAG) != null) return;
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = missing;
                fragment.onGranted = onGranted;
                // commitAllowingStateLoss keeps the add from throwing if the activity's state has
                // already been saved.
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
        });
    }

    private static String[] missing(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Keeps the order of PERMISSIONS.
        return missing.toArray(new String[0]);
    }

    /**
     * A fragment without a view that asks for the permissions and receives the answer.
     */
    public static class RequestFragment extends Fragment {
        static final int REQUEST_CODE = 0x5e;

        /**
         * Set by requestPermissions before the fragment is added and not saved with its state,
         * which is why they are null after re-creation.
         */
        String[] permissions;
        Runnable onGranted;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // re-created after the activity was: the request is gone
                remove();
                return;
            }
            // The Fragment's own requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) return;
            // An empty result, as when the request is interrupted, counts as not granted.
            boolean all = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) all = false;
            }
            // On any denial nothing is called. The fragment is removed in both cases, so the next
            // call can ask again.
            if (all && onGranted != null) onGranted.run();
            remove();
        }

        private void remove() {
            FragmentManager fm = getFragmentManager();
            // getFragmentManager is null once the fragment is detached.
            if (fm != null) fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
