/*
 * These tests drive the app's outgoing-call receiver through Robolectric. They send the same
 * ordered ACTION_NEW_OUTGOING_CALL broadcast the phone app sends, then read the final result data,
 * where null means the call was cancelled. setUp grants CALL_PHONE, clears the static isCalling
 * flag and turns network roaming on, so each test starts from a roaming phone with no callback in
 * progress. The first test follows the started USSDCallActivity up to the ACTION_CALL it places.
 * The second test runs each condition that must let a dial through untouched.
 */
package com.jalrolix.roamingapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalrolix.roamingapp.TestBackend;
import com.jalrolix.roamingapp.activity.USSDCallActivity;
import com.jalrolix.roamingapp.helper.DatabaseHandler;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** While roaming with the call-checking setting on, an ordinary call is placed again as a USSD callback. */
@RunWith(RobolectricTestRunner.class)
public class MyOutgoingCallHandlerTest {

    @After
    public void settle() throws Exception {
        // Runs after every test, whether it passed or failed, so TestBackend is settled before the
        // next test begins.
        TestBackend.settle();
    }

    private Application app;
    private String result;

    @Before
    public void setUp() {
        // The port itself is discarded; the call only touches TestBackend.SERVER before any test
        // code runs.
        TestBackend.SERVER.getPort();
        app = RuntimeEnvironment.getApplication();
        // USSDCallActivity starts an ACTION_CALL intent, and Android requires CALL_PHONE for that.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // isCalling is static, so a value left over from an earlier test in the same JVM would
        // otherwise change how the first dial is handled.
        MyOutgoingCallHandler.isCalling = false;
        // Roaming is the default here, and otherCallsGoOutUnchanged switches it off only for its
        // last case.
        roaming(true);
    }

    private void roaming(boolean on) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(on);
    }

    /** Dials like the phone app does and returns the number the call goes out with (null: cancelled). */
    private String dial(String number) {
        // The number is also passed as the initial result data. The anonymous receiver is the
        // ordered broadcast's final receiver, so it runs after the handler and sees whatever
        // result data the handler left (null if the handler cleared it).
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        // Broadcasts are delivered on the main looper. Without idling it, the final receiver would
        // not have run and result would still hold the previous dial's value.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void callWhileRoamingBecomesAUssdCallback() {
        // A null result means the handler cancelled the normal call and started the USSD screen in
        // its place.
        assertNull(dial("0912121212"));
        Intent ussd = shadowOf(app).getNextStartedActivity();
        assertEquals(USSDCallActivity.class.getName(), ussd.getComponent().getClassName());

        // setup() runs the activity through create, start and resume, which is where it places the
        // callback call.
        USSDCallActivity screen = Robolectric.buildActivity(USSDCallActivity.class, ussd).setup().get();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The USSD code is *138*<number>#, and the '#' shows as %23 in the tel: URI string.
        assertEquals("tel:*138*0912121212%23", call.getData().toString());
        assertEquals("0912121212", new DatabaseHandler(app).getAllContacts("rCall").get(0).getPhoneNumber());
    }

    @Test
    public void otherCallsGoOutUnchanged() {
        // With isCalling set, the handler treats this dial as the callback itself and lets it
        // through instead of looping.
        MyOutgoingCallHandler.isCalling = true; // the callback USSDCallActivity itself places
        assertEquals("0912121212", dial("0912121212"));
        MyOutgoingCallHandler.isCalling = false;
        // A number that is already a USSD code is passed through unchanged.
        assertEquals("*138*0912121212#", dial("*138*0912121212#"));
        // commit() writes the preference synchronously, so the handler reads the new value during
        // the next dial.
        app.getSharedPreferences("dbsettings", Context.MODE_PRIVATE).edit().putBoolean("callchecking", false).commit();
        assertEquals("0912121212", dial("0912121212"));
        app.getSharedPreferences("dbsettings", Context.MODE_PRIVATE).edit().putBoolean("callchecking", true).commit();
        roaming(false);
        assertEquals("0912121212", dial("0912121212"));
        // None of the four dials above may have started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
