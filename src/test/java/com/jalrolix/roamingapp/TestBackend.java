/*
 * Starts the backend server once, when this class is first used, and sets roaming.url to its
 * address. await and settle drive the Robolectric main looper while replies come in from other
 * threads.
 */
package com.jalrolix.roamingapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import backend.RoamingBackend;

/**
 * The operator's stand-in server for the tests: started once, before the app's UrlHelper reads roaming.url.
 */
public final class TestBackend {

    public static final RoamingBackend SERVER;

    static {
        try {
            SERVER = RoamingBackend.start();
        } catch (java.io.IOException e) {
            // If the server fails to start, class initialization fails, so every test that touches
            // this class fails.
            throw new IllegalStateException(e);
        }
        System.setProperty("roaming.url", SERVER.getBaseUrl());
    }

    private TestBackend() {
    }

    /** Runs the main looper until the condition holds (network replies come from other threads); fails after 15 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Idling delivers replies already posted to the main thread, and the sleep gives
            // network threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Lets the requests a test started be answered and their replies delivered within that test (call it
     * from @After), so that no reply lands in the next test; waits for 300 ms without a request, 5 s at most.
     */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() - SERVER.lastRequestAt() < 300 && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** settle(), then forgets the dialogs shown so far (the automatic offers of a freshly opened home screen). */
    public static void quiet() throws Exception {
        settle();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) d.dismiss();
        // The reset means later checks of shown dialogs see only those that appear after this
        // call.
        org.robolectric.shadows.ShadowDialog.reset();
    }
}
