/*
 * Builds one SMS thread screen for contact 0912121212 over seeded phone messages. It checks which
 * messages the thread lists, what a send does to SmsManager, the phone's SMS store and the app's
 * rSms table, and which texts are refused.
 */
package com.jalrolix.roamingapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrolix.roamingapp.PhoneProviders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.TestBackend;
import com.jalrolix.roamingapp.helper.DatabaseHandler;
import com.jalrolix.roamingapp.model.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The SMS thread with one contact: its messages from the phone, new ones sent to *138*4*<last 9 digits>#. */
@RunWith(RobolectricTestRunner.class)
public class USSDSmsActivityTest {

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void threadShowsTheContactsSmsAndSendsThroughTheUssdAddress() throws Exception {
        TestBackend.SERVER.getPort();
        PhoneProviders.install();
        // Type 1 is a received message and 2 a sent one, as in Android's SMS provider; the third
        // message is from another number and must be left out.
        PhoneProviders.sms("+84912121212", "hello from home", 1, 1000L);
        PhoneProviders.sms("*138*4*912121212#", "sent before", 2, 2000L);
        PhoneProviders.sms("0988888888", "someone else", 1, 3000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), USSDSmsActivity.class)
                .putExtra("phone", "0912121212").putExtra("username", "An Binh");
        USSDSmsActivity thread = Robolectric.buildActivity(USSDSmsActivity.class, intent).setup().get();
        final ListView list = thread.findViewById(R.id.lv_sms);
        // Both +84912121212 and *138*4*912121212# end in 912121212, the contact's last nine
        // digits, so exactly those two are listed, in date order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("hello from home", ((Message) list.getAdapter().getItem(0)).getContent());
        assertTrue(((Message) list.getAdapter().getItem(1)).isSent());

        EditText text = thread.findViewById(R.id.edtEmail);
        text.setText("see you soon");
        thread.findViewById(R.id.btnSend).performClick();
        // The list grows only after the send completes, so the count is polled.
        TestBackend.await(() -> list.getAdapter().getCount() == 3);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("*138*4*912121212#", sent.getDestinationAddress());
        assertEquals("see you soon", sent.getText());
        assertEquals("", text.getText().toString());
        // The sent text is written once to the phone's SMS store as type 2 and once to the app's
        // own rSms table.
        assertEquals(1, PhoneProviders.count("sms", "type = 2 AND body = 'see you soon'"));
        assertEquals(1, new DatabaseHandler(thread).getAllContacts("rSms").size());

        // empty text and 160 characters are refused
        text.setText(" ");
        thread.findViewById(R.id.btnSend).performClick();
        // Replaces the 160 zero chars with 'a', giving a 160-character text; it is refused, so a
        // text must be shorter than 160.
        text.setText(new String(new char[160]).replace('\0', 'a'));
        thread.findViewById(R.id.btnSend).performClick();
        assertEquals("this MSG to long, MSG must <160 char", ShadowToast.getTextOfLatestToast());
        // Two toasts in all, one for each refused send, and the list still holds the three earlier
        // messages.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(3, list.getAdapter().getCount());
    }
}
