/*
 * Splits a request into held and missing permissions. If none is missing, or the system is older
 * than Android 6, the listener is answered before requestPermission returns. Otherwise a
 * RequestFragment with no UI is added, carrying the listener and the full permission list. It
 * works out the missing subset again, asks the system, removes itself and calls the listener after
 * the user answers.
 */
package com.jalrolix.roamingapp.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests for any Activity. Permissions already held are answered at once;
 * the missing ones are asked for through a headless fragment added to the caller, which gets the
 * system answer itself, so the caller needs no onRequestPermissionsResult of its own.
 */
public class PermissionsUtil {

    private static final String FRAGMENT_TAG = "PermissionsUtil.Request";
    /**
     * Makes each fragment tag unique, so overlapping requests from one activity add separate
     * fragments instead of sharing one tag.
     */
    private static int requestCounter = 0;

    public static void requestPermission(Activity activity, PermissionListener listener, String[] permissions) {
        String[] missing = getMissing(activity, permissions);
        if (missing.length == 0) {
            listener.permissionGranted(permissions);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6 permissions are granted at install only; a missing one stays missing.
            listener.permissionDenied(missing);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        // The full list is stored so that a grant names every asked permission; onCreate works out
        // the missing subset again itself.
        fragment.permissions = permissions;
        FragmentManager manager = activity.getFragmentManager();
        // commitAllowingStateLoss lets a request start even after the activity has saved its
        // state, where commit would throw.
        manager.beginTransaction()
                .add(fragment, FRAGMENT_TAG + (requestCounter++))
                .commitAllowingStateLoss();
    }

    private static String[] getMissing(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }

    /**
     * Asks for the permissions when attached, passes the answer to the listener and removes
     * itself. It is retained, so the listener survives a configuration change while the system
     * dialog is showing.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        PermissionListener listener;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining keeps this instance, and with it listener and permissions, across activity
            // recreation; these fields are not written to the Bundle.
            setRetainInstance(true);
            if (listener == null) {
                // recreated by the system without a caller: nothing to answer
                remove();
                return;
            }
            // A non-null state means a restore after the request already went out, so asking again
            // would show the dialog a second time.
            if (savedInstanceState == null) {
                requestPermissions(getMissing(getActivity(), permissions), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < asked.length; i++) {
                // A grantResults array shorter than asked counts the extra permissions as denied:
                // asked {CAMERA, CALL_PHONE} with results {GRANTED} denies CALL_PHONE.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(asked[i]);
                }
            }
            // Kept in a local so the fragment can drop its reference and remove itself before the
            // callback runs.
            PermissionListener answer = listener;
            listener = null;
            remove();
            // A grant needs a non-empty answer with no denial, and it reports the whole original
            // array, including permissions held before the request.
            if (asked.length > 0 && denied.isEmpty()) {
                answer.permissionGranted(permissions);
            } else {
                // an empty answer means the request was interrupted: nothing was granted
                answer.permissionDenied(denied.isEmpty() ? asked : denied.toArray(new String[denied.size()]));
            }
        }

        private void remove() {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
