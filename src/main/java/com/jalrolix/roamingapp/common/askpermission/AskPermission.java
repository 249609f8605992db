/*
 * The builder gathers the activity, the permissions and two callbacks. request hands them to
 * PermissionsUtil with a listener that tags the results with the caller's request code. A grant
 * calls onPermissionsGranted. A denial first checks whether any denied permission is blocked, then
 * goes to onShowSettings or to onPermissionsDenied. The callback fields are read when the result
 * arrives, not when request is called.
 */
package com.jalrolix.roamingapp.common.askpermission;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.jalrolix.roamingapp.permission.PermissionListener;
import com.jalrolix.roamingapp.permission.PermissionsUtil;

/**
 * Builder-style runtime permission request, answered through PermissionCallback with the
 * caller's request code. The request itself goes through PermissionsUtil.
 */
public class AskPermission {

    public static class Builder {
        private final Activity activity;
        /**
         * An empty array by default, so request works even when setPermissions was never called.
         */
        private String[] permissions = new String[0];
        private PermissionCallback callback;
        private ErrorCallback errorCallback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setErrorCallback(ErrorCallback errorCallback) {
            this.errorCallback = errorCallback;
            return this;
        }

        /**
         * The request code is not passed to PermissionsUtil; it only tags the callbacks.
         */
        public void request(final int requestCode) {
            PermissionsUtil.requestPermission(activity, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] granted) {
                    if (callback != null) {
                        callback.onPermissionsGranted(requestCode);
                    }
                }

                @Override
                public void permissionDenied(@NonNull String[] denied) {
                    // Without an error callback, blocked denials fall through to
                    // onPermissionsDenied. With neither callback set, a denial is not reported at
                    // all.
                    if (errorCallback != null && isBlocked(denied)) {
                        errorCallback.onShowSettings(requestCode);
                    } else if (callback != null) {
                        callback.onPermissionsDenied(requestCode);
                    }
                }
            }, permissions);
        }

        /**
         * After a refusal the system offers no rationale only when the user chose "don't ask
         * again" (or a policy forbids the permission).
         */
        private boolean isBlocked(String[] denied) {
            for (String permission : denied) {
                // One blocked permission is enough. Denying A and B with only B blocked leads to
                // the settings callback.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return true;
                }
            }
            return false;
        }
    }
}
