/*
 * Tests the roaming callback screen at item 1 with its dial pad, contacts and history tabs. It
 * also exposes the static helpers that MissCallFragmentTest uses: openSignedIn, tab,
 * leaveAndComeBack, nextCall and log. Every callback is expected as an ACTION_CALL intent whose
 * data is a USSD code, and each is recorded by DatabaseHandler under "rCall". The last test calls
 * Utils' formatting and validation methods directly with sample numbers.
 */
package com.jalrolix.roamingapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalrolix.roamingapp.PhoneProviders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.TestBackend;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.helper.DatabaseHandler;
import com.jalrolix.roamingapp.model.ContactObject;
import com.jalrolix.roamingapp.utils.Utils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Roaming callback (HomeActivity.selectItem(1)): dial pad, contacts and history tabs. */
@RunWith(RobolectricTestRunner.class)
public class RoamingCallbackTest {

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    private Application app;
    /**
     * The controller is kept so a test can pause and resume HomeActivity.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        controller = openSignedIn(1);
        home = controller.get();
    }

    /** Signed in, CALL_PHONE granted, one contact on the phone; opens HomeActivity.selectItem(item). */
    static ActivityController<HomeActivity> openSignedIn(int item) {
        TestBackend.SERVER.getPort();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The phone providers are installed before the contact is added, and the single contact
        // "An Binh" is what the suggestion and contact-list tests rely on.
        PhoneProviders.install();
        PhoneProviders.contact(1, "An Binh", "+84912121212");
        String token = TestBackend.SERVER.addAccount("0913300001", "secret1", false);
        app.getSharedPreferences(app.getString(R.string.login_share_private), Context.MODE_PRIVATE).edit()
                .putString("token", token).putBoolean("is_login", true).putString("phone", "0913300001").commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().selectItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(controller.get()).getNextStartedActivity() != null) ; // the home screen's own requests
        return controller;
    }

    /** The shown screen of this type, or its tab page of this type. */
    static <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        // Searches the top-level fragments first and then one level of child fragments, returning
        // the first instance of the type. It throws an AssertionError when none matches.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment page : f.getChildFragmentManager().getFragments()) if (type.isInstance(page)) return type.cast(page);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens another screen (register roaming) and comes back with Back. */
    static void leaveAndComeBack(HomeActivity home) {
        // Item 7 is opened and Back is pressed, idling after each so the fragment changes take
        // effect.
        home.selectItem(7);
        shadowOf(Looper.getMainLooper()).idle();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String nextCall(HomeActivity home) {
        Intent call = shadowOf(home).getNextStartedActivity();
        // Fails unless the next started intent is ACTION_CALL, then returns its data, e.g.
        // "tel:*138*0912121212%23".
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    static List<ContactObject> log(String type) {
        return new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllContacts(type);
    }

    private void dial(String digits) {
        View pad = tab(home, CallFragment.class).getView();
        int[] keys = {R.id.dial_pad_0, R.id.dial_pad_1, R.id.dial_pad_2, R.id.dial_pad_3, R.id.dial_pad_4,
                R.id.dial_pad_5, R.id.dial_pad_6, R.id.dial_pad_7, R.id.dial_pad_8, R.id.dial_pad_9};
        for (char c : digits.toCharArray()) {
            // Each key is picked by c - '0', so digits must contain only '0' to '9'. Any other
            // character gives an index outside the array.
            pad.findViewById(keys[c - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void dialPadCallsHomeByUssdAndLogsTheCall() {
        View pad = tab(home, CallFragment.class).getView();
        // digits found in a contact's number put the suggested contact's number in the box
        dial("9");
        // One "9" already matches the contact's number, so the box shows the whole suggested
        // number.
        assertEquals("+84912121212", ((EditText) pad.findViewById(R.id.etxDisplayNumber)).getText().toString());
        pad.findViewById(R.id.dial_pad_call).performClick();
        // The suggested "+84912121212" is called with "+84" rewritten to "0", and the call is
        // logged under the contact's name.
        assertEquals("tel:*138*0912121212%23", nextCall(home));
        assertEquals("An Binh", log("rCall").get(0).getName());
        // typing past the suggestion hides it
        dial("5");
        assertEquals(View.INVISIBLE, pad.findViewById(R.id.contact_callfragment_spinner_suggest).getVisibility());

        // The next call expects only the newly typed digits, so this test relies on a long press
        // clearing the box.
        pad.findViewById(R.id.img_backspace).performLongClick();
        dial("0367123456");
        pad.findViewById(R.id.dial_pad_call).performClick();
        assertEquals("tel:*138*0367123456%23", nextCall(home));
        List<ContactObject> rows = log("rCall");
        assertEquals("0367123456", rows.get(0).getPhoneNumber());
        // A number matching no contact is logged with the contact_unknown name.
        assertEquals(app.getString(R.string.contact_unknown), rows.get(0).getName());

        leaveAndComeBack(home);
        assertTrue(home.findViewById(R.id.etxDisplayNumber).isShown()); // the dial pad tab is filled again
    }

    @Test
    public void tappingAContactCallsItsNumberByUssd() throws Exception {
        final ListView list = tab(home, ContactFragment.class).getView().findViewById(R.id.contact_layout_lstview);
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("tel:*138*0912121212%23", nextCall(home));
        assertEquals("An Binh", log("rCall").get(0).getName());
    }

    @Test
    public void historyListsCallbacksAndRedialsATappedOne() throws Exception {
        View history = tab(home, HistoryFragment.class).getView();
        final ListView list = history.findViewById(R.id.contact_layout_lstview_history);
        // Waits for textView15 to show before adding a log entry, so the tab's first load has
        // finished.
        TestBackend.await(() -> history.findViewById(R.id.textView15).getVisibility() == View.VISIBLE);
        Utils.saveLogCallUSSD(app, "0367123456"); // a callback placed while away from this screen
        // Pausing and resuming makes the tab reload, so it picks up the entry saved while it was
        // shown.
        controller.pause().resume();
        TestBackend.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("tel:*138*0367123456%23", nextCall(home));
        // Two rows: the callback saved above plus the redial just made.
        assertEquals(2, log("rCall").size());

        // the hidden type spinner: missed calls from the phone's call log only
        PhoneProviders.call("+84912121212", CallLog.Calls.MISSED_TYPE, 2000L);
        PhoneProviders.call("0977777777", CallLog.Calls.OUTGOING_TYPE, 3000L);
        Spinner types = history.findViewById(R.id.contact_history_spinner);
        // The spinner is hidden, so its listener is called directly with position 2. Of the
        // MISSED_TYPE and OUTGOING_TYPE entries, only the missed one must appear, named after the
        // matching contact.
        types.getOnItemSelectedListener().onItemSelected(types, null, 2, 2);
        TestBackend.await(() -> list.getAdapter().getCount() == 1
                && "An Binh".equals(((ContactObject) list.getAdapter().getItem(0)).getName()));
    }

    @Test
    public void ussdFormsStripCountryPrefixesAndUnwrapCodes() {
        // "+84" and "0084" both become "0", and a code already wrapped as "*138*...#" is unwrapped
        // before wrapping again. "8412345", without '+' or "00", is kept as it is, and '#' is
        // always encoded as "%23".
        assertEquals("*138*0912345678%23", Utils.formatUSSDCallback("+84912345678"));
        assertEquals("*138*0912345678%23", Utils.formatUSSDCallback("0084912345678"));
        assertEquals("*138*0912345678%23", Utils.formatUSSDCallback("*138*0912345678#"));
        assertEquals("*138*8412345%23", Utils.formatUSSDCallback("8412345"));
        assertEquals("*138*4*0912345678%23", Utils.formatUSSDSms("+84912345678"));
        assertEquals("*138*4*0912345678%23", Utils.formatUSSDSms("*138*4*0912345678#"));
        // A ten-digit number starting with 0 is valid. A USSD code and an eight-digit number are
        // not.
        assertTrue(Utils.isValidNumber("0912345678"));
        assertFalse(Utils.isValidNumber("*138*0912345678#"));
        assertFalse(Utils.isValidNumber("12345678"));
    }
}
