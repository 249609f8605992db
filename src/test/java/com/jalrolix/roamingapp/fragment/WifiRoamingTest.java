package com.jalrolix.roamingapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.TestBackend;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiRoamingTest {

    private static int next = 100;
    private String phone;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.SERVER.getPort();
        app = RuntimeEnvironment.getApplication();
        AppConfig.initConfig(app, "config.properties");
        for (String c : new String[]{"WifiRoamingUtil", "PackageUtil", "WifiNearbyScanUtil", "HotspotUtil", "LocationUtil", "NotificationUtil"}) {
            resetSingleton("com.jalrolix.roamingapp.utils." + c);
        }
        resetSingleton("com.jalrolix.roamingapp.helper.WifiRoamingDBHelper");
    }

    static void resetSingleton(String name) throws Exception {
        for (java.lang.reflect.Field f : Class.forName(name).getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType().getName().equals(name)) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    HomeActivity signIn(boolean postpaid) {
        phone = "09123" + String.format("%05d", next++);
        String token = TestBackend.SERVER.addAccount(phone, "secret1", postpaid);
        app.getSharedPreferences(app.getString(R.string.login_share_private), Context.MODE_PRIVATE).edit()
                .putString("token", token).putBoolean("is_login", true).putString("phone", phone).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    Fragment current(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void prepaidOpensWifiRoamingTabs() throws Exception {
        final HomeActivity home = signIn(false);
        home.selectItem(3);
        TestBackend.await(() -> current(home) instanceof WifiRoamingFragment);
    }
}
