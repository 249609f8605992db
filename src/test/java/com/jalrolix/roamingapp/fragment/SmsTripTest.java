/*
 * Robolectric tests for sending an SMS trip by USSD, either from the SMS screen that HomeActivity
 * opens as menu item 12 or from the SMS key on the call tab's dial pad (menu item 1). Each test
 * signs in through RoamingCallbackTest.openSignedIn, finds a tab's fragment with tab, and reads
 * the next dial intent with nextCall. It checks the dialled URI, where the number sits between
 * *138*4* and an encoded # (%23), and the backend's "rSms" log. The cases cover history resends, a
 * second activity, recreation while contact loads are held back, and the refusal while roaming.
 */
package com.jalrolix.roamingapp.fragment;

import static com.jalrolix.roamingapp.fragment.RoamingCallbackTest.log;
import static com.jalrolix.roamingapp.fragment.RoamingCallbackTest.nextCall;
import static com.jalrolix.roamingapp.fragment.RoamingCallbackTest.openSignedIn;
import static com.jalrolix.roamingapp.fragment.RoamingCallbackTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.TestBackend;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.model.CommonDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** SMS trip (*138*4*<number>#): the USSD SMS screen (HomeActivity.selectItem(12)) and the dial pad's SMS key. */
@RunWith(RobolectricTestRunner.class)
public class SmsTripTest {

    /**
     * JUnit runs this after each test of the class, so TestBackend.settle follows even a failed
     * test.
     */
    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void tappingAContactSendsAnSmsTripAndHistoryResendsIt() throws Exception {
        ActivityController<HomeActivity> controller = openSignedIn(12);
        HomeActivity home = controller.get();
        final ListView contacts = tab(home, SMSTripContactFragment.class).getView().findViewById(R.id.contact_layout_lstview);
        // The contact list fills asynchronously, so the test waits for exactly one row before
        // clicking position 0.
        TestBackend.await(() -> contacts.getAdapter().getCount() == 1);
        contacts.performItemClick(null, 0, 0);
        assertEquals("tel:*138*4*0912121212%23", nextCall(home));
        // Each sent trip adds one entry to the backend's rSms log, and the first entry carries the
        // contact's name.
        assertEquals("An Binh", log("rSms").get(0).getName());

        // back from the dialer: the history tab lists the SMS trip, a tap sends it again
        controller.pause().resume();
        final ListView history = tab(home, HistorySMSFragment.class).getView().findViewById(R.id.contact_layout_lstview_history);
        // The history tab needs both checks: its list has to be visible and hold the one trip sent
        // above.
        TestBackend.await(() -> history.getVisibility() == View.VISIBLE && history.getAdapter().getCount() == 1);
        history.performItemClick(null, 0, 0);
        assertEquals("tel:*138*4*0912121212%23", nextCall(home));
        // A count of two shows that the history tap logged a second trip instead of replacing the
        // first.
        assertEquals(2, log("rSms").size());

        RoamingCallbackTest.leaveAndComeBack(home);
        // The list is looked up through the activity again, because leaveAndComeBack may have
        // given the screen new views.
        ListView again = home.findViewById(R.id.contact_layout_lstview);
        TestBackend.await(() -> again.isShown() && again.getAdapter().getCount() == 1);
    }

    @Test
    public void typedNumberIsSentOnlyWhenItIsAPhoneNumber() {
        HomeActivity home = openSignedIn(12).get();
        View screen = tab(home, SMSTripContactFragment.class).getView();
        EditText box = screen.findViewById(R.id.contact_layout_editxt_search);
        box.setText("abc");
        screen.findViewById(R.id.imageView7).performClick();
        // "abc" is not a phone number, so a toast is shown and no activity is started.
        assertEquals("please input number phone!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        box.setText("0367123456");
        screen.findViewById(R.id.imageView7).performClick();
        assertEquals("tel:*138*4*0367123456%23", nextCall(home));
        assertEquals("0367123456", log("rSms").get(0).getPhoneNumber());
    }

    /** Two screens open at once (a second HomeActivity): each dials from its own box. */
    @Test
    public void eachScreenSendsTheNumberTypedInItsOwnBox() {
        HomeActivity first = openSignedIn(12).get();
        View screen = tab(first, SMSTripContactFragment.class).getView();
        // A second HomeActivity is built without openSignedIn and switched to the same screen.
        // Idling the looper lets its fragments start.
        HomeActivity second = Robolectric.buildActivity(HomeActivity.class).setup().get();
        second.selectItem(12);
        // The loop below drains every intent the second screen has started, so none of them can be
        // taken for the one the first screen's button sends.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(second).getNextStartedActivity() != null) ; // the second home screen's own requests
        ((EditText) screen.findViewById(R.id.contact_layout_editxt_search)).setText("0367123456");
        screen.findViewById(R.id.imageView7).performClick();
        // The number dialled is the one typed into the first screen's box, which is the screen
        // whose button was pressed.
        assertEquals("tel:*138*4*0367123456%23", nextCall(first));
    }

    /** Rotating while the contacts load: the old screen's dialog closes with it, and its late load touches nothing. */
    @Test
    public void rotatingWhileContactsLoadLeavesTheOldScreenAlone() {
        List<Runnable> loads = new ArrayList<>();
        // Each AsyncTask's runnable is queued in loads instead of being run, so the contact loads
        // stay pending until the test runs them by hand.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<HomeActivity> controller = openSignedIn(12);
        ListView oldList = tab(controller.get(), SMSTripContactFragment.class).getView().findViewById(R.id.contact_layout_lstview);
        // the contact tab's "please wait" and the history tab's
        List<Dialog> oldDialogs = new ArrayList<>();
        // Only ProgressDialogs that are still showing are kept. More than one is expected, one
        // each from the contact tab and the history tab.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) oldDialogs.add(d);
        assertTrue(oldDialogs.size() > 1);
        controller.recreate();
        for (Dialog d : oldDialogs) assertFalse(d.isShowing());
        // A copy is iterated, so a task queued while the loads run cannot change the list under
        // the loop.
        for (Runnable load : new ArrayList<>(loads)) load.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The late load finishes after recreate() and leaves the old screen's list empty.
        assertEquals(0, oldList.getAdapter().getCount());
    }

    @Test
    public void dialPadSmsKeySendsAtHomeAndIsRefusedWhileRoaming() {
        HomeActivity home = openSignedIn(1).get();
        View pad = tab(home, CallFragment.class).getView();
        // The keys 0, 3, 6 and 7 are pressed in order, with the looper idled after each, so the
        // pad holds "0367".
        for (int key : new int[]{R.id.dial_pad_0, R.id.dial_pad_3, R.id.dial_pad_6, R.id.dial_pad_7}) {
            pad.findViewById(key).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        pad.findViewById(R.id.dial_pad_sms).performClick();
        assertEquals("tel:*138*4*0367%23", nextCall(home));

        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // With the network roaming, the SMS key shows a CommonDialog instead of dialling. No
        // activity starts and the log stays at the one trip sent from home.
        shadowOf(tm).setIsNetworkRoaming(true);
        pad.findViewById(R.id.dial_pad_sms).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(1, log("rSms").size());
    }
}
