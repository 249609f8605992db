/*
 * Checks that a splash screen started with a token the test server issued moves on to
 * HomeActivity. The token is committed to the login preferences before the activity is built, and
 * the test polls until an activity has been started.
 */
package com.jalrolix.roamingapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.jalrolix.roamingapp.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void savedValidTokenOpensHome() throws Exception {
        String token = TestBackend.SERVER.addAccount("0912345678", "secret1", false);
        // Only the token is written here; no is_login flag or phone is stored.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(com.jalrolix.roamingapp.R.string.login_share_private), Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The next screen is chosen after a server reply, so the test waits for a started activity
        // instead of asserting at once.
        TestBackend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
