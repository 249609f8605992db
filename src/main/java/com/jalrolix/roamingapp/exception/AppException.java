/*
 * Checked exception with an optional message and cause, whose constructors pass straight to those
 * of Exception; the protected four-argument form, which can turn off suppression and writable
 * stack traces, is marked for API level N.
 */
package com.jalrolix.roamingapp.exception;

import android.annotation.TargetApi;
import android.os.Build;

public class AppException extends Exception {
    public AppException(String detailMessage) {
        super(detailMessage);
    }

    public AppException() {
        super();
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppException(Throwable cause) {
        super(cause);
    }

    @TargetApi(Build.VERSION_CODES.N)
    protected AppException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
