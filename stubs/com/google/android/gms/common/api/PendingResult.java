// Stand-in for Google Play services (maps/places/common): not the real library; the stand-in answers every call at once, so the result is already there.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Returns the result; it is ready before any wait begins. */
    public R await(long time, TimeUnit unit) {
        return result;
    }

    /** Delivers the result on the main thread, after the caller's current work, as Play services does. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
