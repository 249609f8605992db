/*
 * Reuses RoamingCallbackTest's static helpers to sign in, with the callback screen opened at item
 * 0. It adds three call-log entries, two missed and one incoming, then opens the missed-call
 * screen at item 13. Switching away to item 0 and back to 13 checks that entries are not listed
 * twice. The newest missed call must be first, and its two buttons start ACTION_CALL intents with
 * the callback and the SMS USSD codes. Each press is logged once in the database, under "rCall"
 * and "rSms".
 */
package com.jalrolix.roamingapp.fragment;

import static com.jalrolix.roamingapp.fragment.RoamingCallbackTest.log;
import static com.jalrolix.roamingapp.fragment.RoamingCallbackTest.nextCall;
import static com.jalrolix.roamingapp.fragment.RoamingCallbackTest.openSignedIn;
import static com.jalrolix.roamingapp.fragment.RoamingCallbackTest.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalrolix.roamingapp.PhoneProviders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Missed calls (HomeActivity.selectItem(13)): listed from the call log, answered by USSD callback or SMS trip. */
@RunWith(RobolectricTestRunner.class)
public class MissCallFragmentTest {

    @Test
    public void missedCallsAreListedOnceAndAnsweredByUssd() {
        HomeActivity home = openSignedIn(0).get();
        // The third argument is the timestamp. The entry at 2000 is the newest missed call, and
        // the INCOMING_TYPE entry must not be listed.
        PhoneProviders.call("0988888888", CallLog.Calls.MISSED_TYPE, 1000L);
        PhoneProviders.call("+84912121212", CallLog.Calls.MISSED_TYPE, 2000L);
        PhoneProviders.call("0367123456", CallLog.Calls.INCOMING_TYPE, 3000L);
        home.selectItem(13);
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving for item 0 and returning to item 13 loads the list a second time. The count
        // check below proves no rows were duplicated.
        home.selectItem(0);
        home.selectItem(13);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) tab(home, MissCallFragment.class).getView();
        // Only the two missed calls are listed, not four and not the incoming one.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder newest = list.findViewHolderForAdapterPosition(0);
        assertEquals("+84912121212", ((TextView) newest.itemView.findViewById(R.id.textView12)).getText().toString());
        newest.itemView.findViewById(R.id.imageView6).performClick();
        // The "+84" prefix becomes "0" inside the callback code, and '#' is sent as "%23".
        assertEquals("tel:*138*0912121212%23", nextCall(home));
        newest.itemView.findViewById(R.id.imageView5).performClick();
        assertEquals("tel:*138*4*0912121212%23", nextCall(home));
        assertEquals(1, log("rCall").size());
        assertEquals(1, log("rSms").size());
    }
}
