/*
 * Shows the SMS conversation with one contact and sends new texts to a USSD-style address built
 * from that contact's number. onCreate reads the "phone" and "username" extras, wires the list
 * adapter and send button, and then ScanSMS loads matching rows from the SMS content provider into
 * messageList. Sending runs in the SendSms AsyncTask, which logs the send, sends through
 * SmsManager and writes the message to the sent box; onPostExecute then appends it through
 * updateList. The static inst, set in onStart, and ADDRESS, set by ScanSMS, let other code reach
 * the open screen and its search digits.
 */
package com.jalrolix.roamingapp.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.helper.MessageListAdapter;
import com.jalrolix.roamingapp.model.Message;
import com.jalrolix.roamingapp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class USSDSmsActivity extends AppCompatActivity {

    /**
     * Backs the adapter, so every change must be followed by notifyDataSetChanged for the list to
     * redraw.
     */
    private List<Message> messageList = new ArrayList<>();
    private ListView lvMessage;
    private EditText edtSMS;
    private MessageListAdapter adapter;
    /**
     * Set in onStart and returned by instance(); it stays null until the first onStart.
     */
    private static USSDSmsActivity inst;
    private static Context context;
    private String numberPhone;
    String name;

    public static USSDSmsActivity instance() {
        return inst;
    }

    @Override
    protected void onStart() {
        super.onStart();
        inst = this;
    }

    public static int index = -1;
    /**
     * The digits ScanSMS matches addresses against, either the last nine digits or the whole
     * number.
     */
    public static String ADDRESS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both values stay null when the intent carries no extras.
            numberPhone = bundle.getString("phone");
            name = bundle.getString("username");
        }
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set(
                "&cd", "USSD Sms Screen").build());
        setContentView(R.layout.activity_ussd_sms);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        context = getApplicationContext();
        lvMessage = (ListView) findViewById(R.id.lv_sms);
        ImageButton btnSend = (ImageButton) findViewById(R.id.btnSend);
        edtSMS = (EditText) findViewById(R.id.edtEmail);

        // The adapter is built on this new list, so the field and the adapter share one list and
        // updateList's additions reach the screen.
        messageList = new ArrayList<>();
        adapter = new MessageListAdapter(this, R.layout.sms_content_item, messageList);
        lvMessage.setAdapter(adapter);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms();
            }
        });
        initActionBar();
        // Runs after the adapter exists, because ScanSMS notifies it at the end.
        refreshSmsInbox();
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.actionbar_detail_campaign, null);
        TextView textView = (TextView) v.findViewById(R.id.title);
        // The custom action bar title shows the contact name from the "username" extra.
        textView.setText(name);
        getSupportActionBar().setCustomView(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void intData() {
        // Adds ten placeholder messages with ids 1 to 10; those with i = 0, 4 and 8 are marked as
        // sent.
        for (int i = 0; i < 10; i++) {
            Message message = new Message();
            message.setId(i + 1);
            message.setContent(getString(R.string.roaming_guide_description));
            message.setDate(i + "-8:35 16/04/2016");
            message.setIsSent(i % 4 == 0);
            messageList.add(message);
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshSmsInbox() {
        ScanSMS();
    }

    /**
     * Appends one message and redraws; onPostExecute calls it on the UI thread.
     */
    public void updateList(Message message) {
        messageList.add(message);
        adapter.notifyDataSetChanged();
    }


    private void sendSms() {
        String sms = edtSMS.getText().toString().trim();

        // The text is trimmed first; empty text and text of 160 or more characters (159 passes,
        // 160 fails) both show the same toast and send nothing.
        if (sms == null || "".equals(sms) || sms.length() >= 160) {
            Toast.makeText(this, "this MSG to long, MSG must <160 char", Toast.LENGTH_LONG).show();

        } else
            try {
                // The text reaches doInBackground as params[0].
                new SendSms().execute(sms);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    // USSD address: "*138*4*" followed by the last 9 digits of the number
    private String genPhoneUSSD() {
        String res = numberPhone;
        // Numbers of ten or more characters are cut to their last nine; shorter ones are kept
        // whole. For example, "0123456789" gives "123456789" and the address "*138*4*123456789#".
        if (res.length() >= 10) {
            res = numberPhone.substring(numberPhone.length() - 9);
        }
        return "*138*4*" + res + "#";
    }

    public void ScanSMS() {
        System.out.println("==============================ScanSMS()==============================");
        Uri uriSMSURI = Uri.parse("content://sms");
        String[] reqCols = new String[]{"*"};
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(uriSMSURI, reqCols, null, null, "date ASC");

        // Uses the same last-nine rule as genPhoneUSSD, so sent messages addressed to the USSD
        // string also contain these digits and match below.
        String numberPhoneSearch = numberPhone;
        if (numberPhoneSearch.length() >= 10) {
            numberPhoneSearch = numberPhone.substring(numberPhone.length() - 9);

        }
        ADDRESS = numberPhoneSearch;
        if (cursor.moveToFirst()) {
            do {
                try {
                    System.out.println("--------------------SMS------------------");
                    String title = cursor.getString(cursor.getColumnIndex("Address"));
                    String titlePerson = cursor.getString(cursor.getColumnIndex("person"));
                    // A row is kept when its address contains the search digits or its person
                    // column equals the contact name. Errors are caught per row, so one bad row
                    // does not stop the scan.
                    if ((title != null && title.contains(numberPhoneSearch)) || (name != null && name.equals(titlePerson))) {
                        Message message = new Message();
                        long date1 = cursor.getLong(cursor.getColumnIndex("date"));
                        Date datetime = new Date(date1);
                        // Dates are shown as hours:minutes:seconds followed by day-month-year, the
                        // same pattern onPostExecute uses for new messages.
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
                        String date = formatter.format(datetime);
                        message.setDate(date);
                        message.setContent(cursor.getString(cursor.getColumnIndex("body")));
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        // In the SMS provider, type 2 is the sent box; every other type is shown
                        // as received.
                        message.setIsSent(type == 2);

                        messageList.add(message);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

        }
        // The cursor is closed before the adapter is refreshed, and matches were added to
        // messageList in date order.
        cursor.close();
        adapter.notifyDataSetChanged();

    }

    public class SendSms extends AsyncTask<String, String, String> {

        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The log is written before the send, so it is recorded even when sending throws.
                Utils.saveLogSmsUSSD(USSDSmsActivity.this, numberPhone);
                String msg = params[0];
                SmsManager sms = SmsManager.getDefault();
                String address = genPhoneUSSD();
                // No sent or delivery intents are passed, so "Done" only means no exception was
                // thrown.
                sms.sendTextMessage(address, null, msg, null, null);

                ContentValues values = new ContentValues();
                values.put("address", address);
                values.put("body", msg);
                // Stores a copy in the sent box under the USSD address; a later ScanSMS finds it
                // because that address contains the search digits.
                getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                // onPostExecute compares against this exact string; anything else takes the error
                // path.
                return "Done";
            } catch (Exception e) {
                e.printStackTrace();
                return "error";

            }

        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Done")) {
                Message message = new Message();
                // The text is read again from the input box, then the box is cleared once the
                // message is built.
                message.setContent(edtSMS.getText().toString().trim());
                String date = (new SimpleDateFormat("HH:mm:ss dd-MM-yyyy")).format(new Date());
                message.setDate(date);
                message.setIsSent(true);
                // New local messages use id 0.
                message.setId(0);
                edtSMS.setText("");
                updateList(message);
            } else {
                Toast.makeText(USSDSmsActivity.this, "error send SMS", Toast.LENGTH_LONG).show();
            }
        }
    }
}
