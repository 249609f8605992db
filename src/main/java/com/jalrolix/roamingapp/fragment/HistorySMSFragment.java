/*
 * Shows a history list of phone numbers with contact names and last-contact times, and dials a
 * picked entry through a tel: intent once the CALL_PHONE permission is granted. Loading runs in an
 * AsyncTask chosen by mSpinSelected. The Log_Ussd mode reads saved 'rSms' entries from
 * DatabaseHandler, while every other mode merges the device call log with the contacts provider.
 * For the merge, getListContactFromPhone fills the shared mAll map of number to latest call date,
 * and getAllContactAndPhoneNumber then consumes it, so the two must run in that order on the same
 * thread. Results go to one ContactAdapter, and one reused progress dialog covers each load.
 */
package com.jalrolix.roamingapp.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.adapter.ContactAdapter;
import com.jalrolix.roamingapp.helper.DatabaseHandler;
import com.jalrolix.roamingapp.model.ContactObject;
import com.jalrolix.roamingapp.model.PhoneNumberObject;
import com.jalrolix.roamingapp.permission.PermissionListener;
import com.jalrolix.roamingapp.permission.PermissionsUtil;
import com.jalrolix.roamingapp.utils.ContactUtil;
import com.jalrolix.roamingapp.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fills a ListView either from the local database or from the call log plus contacts. onCreateView
 * fixes the mode to Log_Ussd and hides the spinner, so the database load is what runs on each
 * create and resume unless mSpinSelected is changed through the spinner.
 */
@SuppressLint("SimpleDateFormat")
public class HistorySMSFragment extends Fragment {

    /**
     * Mode codes kept in mSpinSelected. Their values equal the spinner positions handled in
     * onItemSelected; for example, position 2 sets Log_MissCall, which is 2. Log_Ussd selects the
     * database load, and every other value selects the call-log merge.
     */
    private static final int Log_Ussd = 1, Log_MissCall = 2, Log_Incomming = 3, Log_All = 0, Log_Outgoing = 4;
    private View mView;
    /**
     * Static flags shared by all instances; isCallFromApp is set to true whenever a list item is
     * clicked.
     */
    public static boolean check, isCallFromApp;
    private ListView contactLstView;
    /**
     * Replaced wholesale by each load's result, which is null when the merge finds nothing.
     */
    private List<ContactObject> contactsList;
    private DisplayMetrics metrics;
    private Context context;
    private Activity activityAttach;
    /**
     * Created lazily by showProgressDialog and reused for every load.
     */
    private ProgressDialog prDialog;
    /**
     * Holds only the most recently started load, which is the one onDestroyView cancels.
     */
    private AsyncTask<String, Void, List<ContactObject>> loadTask;

    private ContactAdapter contactAdapter;
    private Spinner mSpinner;

    String[] listString;
    /**
     * Which source and call type the next load uses; it is read by displaycontact and
     * getListContactFromPhone and written by onItemSelected.
     */
    private int mSpinSelected;
    private TextView txtNodata;

    /**
     * Starts in Log_All, but onCreateView overrides this before the first load.
     */
    public HistorySMSFragment() {
        mSpinSelected = Log_All;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept because showProgressDialog and the display-metrics lookup both need the Activity.
        this.activityAttach = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mView = inflater.inflate(R.layout.contact_history_layout, container, false);
        context = getActivity();
        // An empty list is given to the adapter so the ListView can be bound before any load
        // finishes.
        contactsList = new ArrayList<>();

        contactAdapter = new ContactAdapter(getActivity(),
                R.layout.contact_list_item, contactsList, "3");

        contactLstView = (ListView) mView
                .findViewById(R.id.contact_layout_lstview_history);
        contactLstView.setAdapter(contactAdapter);
        mSpinner = (Spinner) mView.findViewById(R.id.contact_history_spinner);
        metrics = new DisplayMetrics();
        activityAttach.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        // Labels for the spinner; their order must match the position checks in onItemSelected.
        listString = getResources().getStringArray(R.array.contact_history_type);
        txtNodata = (android.widget.TextView) mView.findViewById(R.id.textView15);


        // Listeners are set only after the views are found, and the spinner adapter only after
        // listString is loaded.
        initOnClick();
        initData();
        // Forces database mode before displaycontact starts the first load; with the spinner
        // hidden, the user cannot switch modes from it.
        mSpinSelected = Log_Ussd;
        displaycontact();
        mSpinner.setVisibility(View.GONE);
        return mView;
    }

    private void initData() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, listString );
        mSpinner.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so the list reflects entries saved while it was
        // in the background. On first display this starts a second load after the one started by
        // onCreateView.
        displaycontact();
    }

    /**
     * Instance method that returns a new fragment in Log_All mode, unrelated to this instance's
     * state.
     */
    public HistorySMSFragment getInstance() {
        HistorySMSFragment fragment = new HistorySMSFragment();
        return fragment;
    }


    private void initOnClick() {
        contactLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HistorySMSFragment.isCallFromApp = true;
                // The clicked entry is published through ContactUtil.contactSelect so that the
                // permission callback, which runs later, can read it.
                ContactUtil.contactSelect = contactAdapter.getItem(position);
                ContactUtil.contactSelect.getPhoneNumber();

                // Entries whose type is rCall, compared case-insensitively, do nothing on click;
                // every other type goes on to dial its number.
                if (!ContactUtil.contactSelect.getType().equalsIgnoreCase("rCall")) {
                    /**
                     * Function Sms
                     */

                    PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            // ACTION_CALL needs CALL_PHONE at the moment the activity starts, so
                            // the grant is checked again and the call is dropped if the permission
                            // is missing.
                            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }

                            String formatPhone = ContactUtil.contactSelect.getPhoneNumber();
                            Intent it = new Intent(Intent.ACTION_CALL);
                            // The raw stored number is logged through Utils before dialing; only
                            // the URI uses the formatted form.
                            Utils.saveLogSmsUSSD(getActivity(), formatPhone);
                            // Utils.formatUSSDSms shapes the number for the tel: URI, and
                            // ACTION_CALL dials it directly without a confirmation screen.
                            it.setData(Uri.parse("tel:" + Utils.formatUSSDSms(formatPhone)));

                            // Reports one analytics event per dial through the application's
                            // shared tracker.
                            MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Roaming callback")
                                    .setAction("Sms")
                                    .setLabel("Sms Use Keypad")
                                    .build());


                            startActivityForResult(it, 1);

                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {

                        }
                    }, new String[]{Manifest.permission.CALL_PHONE});
                }

            }
        });

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Each branch sets the mode before starting its load so the background work reads
                // the new value; position 1 is the only one that goes to the database load.
                if (position == 0) {
                    mSpinSelected = Log_All;
                    getContactsAsyncTask();
                } else if (position == 1) {
                    mSpinSelected = Log_Ussd;
                    getContactsUSSDAsyncTask();
                } else if (position == 2) {
                    mSpinSelected = Log_MissCall;
                    getContactsAsyncTask();
                } else if (position == 3) {
                    mSpinSelected = Log_Incomming;
                    getContactsAsyncTask();
                } else if (position == 4) {
                    mSpinSelected = Log_Outgoing;
                    getContactsAsyncTask();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // The load's done step updates this view's list and dialog, so it ends with them.
        // onCreateView starts a new load.
        loadTask.cancel(false);
        // Dismisses the dialog here, because a cancelled AsyncTask skips onPostExecute and would
        // otherwise leave the dialog showing.
        showProgressDialog(false, null);
        super.onDestroyView();
    }

    /**
     * When isShow is true, shows the single shared dialog, creating it on first use and replacing
     * its message only when one is given. When isShow is false, dismisses the dialog if it was
     * ever created.
     */
    private void showProgressDialog(boolean isShow, String message) {
        if (isShow) {
            if (prDialog == null) {
                prDialog = new ProgressDialog(this.activityAttach);
            }
            if (message != null) {
                prDialog.setMessage(message);
            }
            // Not cancelable, so the user cannot close it while a load is still running;
            // onPostExecute or onDestroyView closes it.
            prDialog.setCancelable(false);
            prDialog.show();
        } else {
            if (prDialog != null)
                prDialog.dismiss();
        }
    }

    /**
     * Runs on the load's background thread. It first rebuilds mAll from the call log for the
     * current mode, then returns each contact that has a phone number, with name, id and photo URI
     * but no number or time; getAllContactAndPhoneNumber fills those in.
     */
    public List<ContactObject> getListContactFromPhone() {
        List<ContactObject> contacts = new ArrayList<ContactObject>();

        String[] projection = new String[]{CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.TYPE,
                CallLog.Calls._ID
        };


        // Cleared here so that dates from a previous load or mode do not carry over.
        mAll.clear();
        if(mSpinSelected == Log_All){
            try {
                // Reads every row of the SMS provider. Any failure, including a null cursor, ends
                // in the empty catch, and the method moves on to the call log.
                Uri uri = Uri.parse("content://sms");
                Cursor c = context.getContentResolver().query(uri, null, null,
                        null, null);

                if (c.moveToFirst()) {

                    // Runs getCount times and advances in both the normal path and the catch path,
                    // so a row that throws is skipped rather than read again.
                    for (int i = 0; i < c.getCount(); i++) {

                        try {
                            String phone = c.getString(
                                    c.getColumnIndexOrThrow("address"))
                                    .toString();
                            // The same normalization is used for call-log and contact numbers:
                            // whitespace is removed, then a leading +84 or 84 becomes 0. For
                            // example, +84 912 345 678 becomes 0912345678.
                            String temp = phone.replaceAll("\\s", "");
                            if (temp.startsWith("+84")) {
                                temp = "0" + temp.substring(3);
                            } else if (temp.startsWith("84")) {
                                temp = "0" + temp.substring(2);
                            }

                            c.moveToNext();
                        } catch (Exception e) {
                            c.moveToNext();
                        }
                    }
                }
                c.close();
            }catch (Exception e){

            }


        }
        // Every mode except Log_Ussd scans the call log.
        if(mSpinSelected == Log_All || mSpinSelected == Log_MissCall || mSpinSelected == Log_Incomming || mSpinSelected == Log_Outgoing){
            try {
                String where = null;
                // No selection filter is used, so all call types are read and then filtered row by
                // row below.
                Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, where, null, CallLog.Calls.DATE + " DESC");

                if (cur != null && cur.getCount() > 0) {

                    // Iterate through the list of calls from newest to oldest
                    while (cur.moveToNext()) {


                        try {
                            // A row that fails to read, for example one with a null number, is
                            // skipped by the empty catch.
                            int iCallType = cur.getInt(cur.getColumnIndex(CallLog.Calls.TYPE));
                            String number = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));
                            String date = cur.getString(cur.getColumnIndex(CallLog.Calls.DATE));

                            String temp = number;
                            temp = temp.replaceAll("\\s","");
                            // Normalized so the key matches the form that
                            // getListPhoneNumberFromPhone produces for contact numbers.
                            if (temp.startsWith("+84")) {
                                temp = "0" + temp.substring(3);
                            } else if (temp.startsWith("84")) {
                                temp = "0" + temp.substring(2);
                            }


                            // Keep only the latest call date per number for the selected call type
                            if(mSpinSelected == Log_All){
                                // Log_All keeps only outgoing, missed and incoming calls; other
                                // call types are ignored.
                                if(iCallType == CallLog.Calls.OUTGOING_TYPE || iCallType == CallLog.Calls.MISSED_TYPE || iCallType == CallLog.Calls.INCOMING_TYPE){
                                    if(!mAll.containsKey(temp)){
                                        mAll.put(temp, date);

                                    }else{
                                        // Dates are stored and compared as strings. Because rows
                                        // arrive newest first, the first date stored for a number
                                        // is normally already the latest, and a replacement
                                        // happens only when a later row's string sorts higher.
                                        if(mAll.get(temp).compareTo(date) < 0) {
                                            mAll.remove(temp);
                                            mAll.put(temp, date);
                                        }
                                    }
                                }
                            }else if(mSpinSelected == Log_MissCall){
                                // Missed mode keeps only MISSED_TYPE rows, with the same
                                // latest-date rule.
                                if(iCallType == CallLog.Calls.MISSED_TYPE){
                                    if(!mAll.containsKey(temp)){
                                        mAll.put(temp, date);
                                    }else{
                                        if(mAll.get(temp).compareTo(date) < 0) {
                                            mAll.remove(temp);
                                            mAll.put(temp, date);
                                        }
                                    }
                                }

                            }else if(mSpinSelected == Log_Incomming){
                                // Incoming mode keeps only INCOMING_TYPE rows, with the same
                                // latest-date rule.
                                if(iCallType == CallLog.Calls.INCOMING_TYPE){
                                    if(!mAll.containsKey(temp)){
                                        mAll.put(temp, date);
                                    }else{
                                        if(mAll.get(temp).compareTo(date) < 0) {
                                            mAll.remove(temp);
                                            mAll.put(temp, date);
                                        }
                                    }
                                }
                            }

                            else if(mSpinSelected == Log_Outgoing){
                                // Outgoing mode keeps only OUTGOING_TYPE rows, with the same
                                // latest-date rule.
                                if(iCallType == CallLog.Calls.OUTGOING_TYPE){
                                    if(!mAll.containsKey(temp)){
                                        mAll.put(temp, date);
                                    }else{
                                        if(mAll.get(temp).compareTo(date) < 0) {
                                            mAll.remove(temp);
                                            mAll.put(temp, date);
                                        }
                                    }
                                }
                            }

                        }catch (Exception e){

                        }
                    }
                }

            } catch (Exception e) {

            }
        }

        Cursor cursor = null;
        try {
            // Requests only contacts flagged as having a phone number, sorted by contact id.
            String[] projectionCus = new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER};

            cursor = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, projectionCus,
                    ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1", null, ContactsContract.Contacts._ID);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Name
                    ContactObject contact = new ContactObject();
                    String contactId = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));
                    contact.setContactId(contactId);
                    String displayName = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    contact.setName(displayName);
                    int id = cursor
                            .getInt(cursor
                                    .getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                    // Photo
                    if (id == 0) {
                        contact.setUriPhoto(null);
                    } else {
                        // The photo URI is built from the contact id, not the photo id. For
                        // contact 42, /42 is appended to the contacts URI, followed by the photo
                        // directory segment.
                        long idPhoto = Long.parseLong(contactId);
                        Uri contactUri = ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI, idPhoto);

                        Uri imgUri = Uri.withAppendedPath(contactUri,
                                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                        contact.setUriPhoto(imgUri);
                    }
                    contacts.add(contact);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        return contacts;
    }

    /**
     * Returns one entry per phone row in the contacts provider, in contact-id order, each with its
     * normalized number and owning contact id. A contact with several numbers yields several
     * entries, and on any exception the rows read so far are returned.
     */
    public ArrayList<PhoneNumberObject> getListPhoneNumberFromPhone() {
        ArrayList<PhoneNumberObject> phoneNumberObjects = new ArrayList<PhoneNumberObject>();
        Cursor cursorPhone = null;
        try {


            ContentResolver contentResolver = context.getContentResolver();
            String[] projectionPh = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
            cursorPhone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projectionPh, null, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

            if (cursorPhone != null) {

                while (cursorPhone.moveToNext()) {
                    PhoneNumberObject phoneNumber = new PhoneNumberObject();
                    String phone = cursorPhone
                            .getString(cursorPhone
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    String contactId = cursorPhone
                            .getString(cursorPhone
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                    phoneNumber.setContactId(contactId);

                    // Normalize the country prefix to the local "0" form
                    String temp = phone;
                    temp = temp.replaceAll("\\s", "");
                    if (temp.startsWith("+84")) {
                        temp = "0" + temp.substring(3);
                    } else if (temp.startsWith("84")) {
                        temp = "0" + temp.substring(2);
                    }

                    phoneNumber.setNumber(temp);
                    phoneNumberObjects.add(phoneNumber);
                }


            }
            cursorPhone.close();
        } catch (Exception e) {
        }

        return phoneNumberObjects;
    }

    /**
     * Maps each normalized number to its latest call date and is shared by the two loading
     * methods. getListContactFromPhone fills it; getAllContactAndPhoneNumber removes matched
     * numbers and turns the rest into unknown entries. Each merge load touches it from its
     * background thread.
     */
    private HashMap<String,String> mAll = new HashMap<>();

    /**
     * Joins contacts to phone numbers and then to call dates. The phone list is loaded before the
     * contact list because loading the contacts is what fills mAll. Returns the entries sorted
     * newest first, or null when nothing is found.
     */
    private List<ContactObject> getAllContactAndPhoneNumber() {

        List<PhoneNumberObject> listPhone = this.getListPhoneNumberFromPhone();

        List<ContactObject> listContact = this.getListContactFromPhone();

        if (listPhone == null || listContact == null) {
            return null;
        }

        HashMap<String, ContactObject> hashMapContact = new HashMap<String, ContactObject>();

        for (ContactObject item : listContact) {
            hashMapContact.put(item.getContactId(), item);
        }

        HashMap<String, PhoneNumberObject> hashMapPhone = new HashMap<String, PhoneNumberObject>();

        for (PhoneNumberObject item : listPhone) {

            // Keeps only the first number returned for each contact. That contact's other numbers
            // are never matched to it, so calls from them appear among the unknown entries below.
            if (hashMapPhone.containsKey(item.getContactId())) {
                continue;
            }

            hashMapPhone.put(item.getContactId(), item);
        }

        List<ContactObject> listResult = new ArrayList<ContactObject>();

        Iterator iterator = hashMapPhone.entrySet().iterator();

        while (iterator.hasNext()) {
            try {


                Map.Entry<String, PhoneNumberObject> tmpPhoneNumber = (Map.Entry<String, PhoneNumberObject>) iterator
                        .next();
                String contactId = tmpPhoneNumber.getKey();

                // A contact appears only if its kept number has a call date. Removing the number
                // from mAll marks it as matched so it is not added again as unknown. Example: with
                // mAll holding 0912345678 to t1 and 0987654321 to t2, a contact numbered
                // 0912345678 takes t1, and 0987654321 is left for the next loop.
                if (hashMapContact.containsKey(contactId)) {
                    ContactObject contact = hashMapContact.get(contactId);
                    String phoneNumberStr = tmpPhoneNumber.getValue().getNumber();
                    contact.setPhoneNumber(phoneNumberStr);

                    if(mAll.containsKey(phoneNumberStr)){
                        contact.setTime(mAll.get(phoneNumberStr));
                        mAll.remove(phoneNumberStr);
                        listResult.add(contact);
                    }
                }
            }catch (Exception e){

            }
        }

        // Whatever remains in mAll had no matching contact and becomes an entry named with the
        // contact_unknown string, without a photo.
        Iterator iterator2 = mAll.entrySet().iterator();
        while (iterator2.hasNext()){
            try {
                Map.Entry<String, String> pairs = (Map.Entry<String, String>)iterator2.next();
                String key = pairs.getKey();

                ContactObject contact = new ContactObject();
                contact.setName(context.getResources().getString(R.string.contact_unknown));
                contact.setPhoneNumber(key );
                contact.setTime(pairs.getValue());
                contact.setUriPhoto(null);
                listResult.add(contact);
            }catch (Exception e){

            }
        }

        // Sorting by descending string order of the time fields puts the latest call first. If a
        // time is null, compare throws internally and that pair is treated as equal.
        Collections.sort(listResult,
                new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        try {


                            ContactObject contactObject1 = (ContactObject) o1;
                            String time1 = contactObject1.getTime();
                            ContactObject contactObject2 = (ContactObject) o2;
                            String time2 = contactObject2.getTime();

                            return time2.compareTo(time1);
                        } catch (Exception e) {
                        }

                        return 0;
                    }
                });

        // An empty result is returned as null. onPostExecute passes it to the adapter unchanged
        // and disables fast scroll.
        if (listResult.size() == 0) {
            listResult = null;
        }

        return listResult;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * A listener with no overrides, passed to the adapter on every update.
     */
    private ContactAdapter.ClickServiceListener clickSvListener = new ContactAdapter.ClickServiceListener() {
    };

    /**
     * Picks the load for the current mode; called from onCreateView and onResume.
     */
    private void displaycontact() {
        if(mSpinSelected == Log_Ussd){
            getContactsUSSDAsyncTask();
        }else{
            getContactsAsyncTask();
        }

    }

    @SuppressLint("NewApi")
    private void getContactsUSSDAsyncTask() {
        // Each call replaces loadTask with a new task, so onDestroyView can cancel only the latest
        // one.
        loadTask = new AsyncTask<String, Void, List<ContactObject>>() {

            @Override
            protected void onPreExecute() {
                showProgressDialog(true, getResources().getString(R.string.contact_please_wait));
            }

            @Override
            protected List<ContactObject> doInBackground(String... params) {
                // The database is opened and queried off the main thread, and the quoted 'rSms'
                // argument is passed to getAllContacts as is.
                DatabaseHandler db = new DatabaseHandler(context);
                db.getReadableDatabase();
                List<ContactObject> list = db.getAllContacts("'rSms'");

                return list;
            }

            @Override
            protected void onPostExecute(List<ContactObject> result) {
                super.onPostExecute(result);
                // Resets the adapter's static counter before new data is bound.
                ContactAdapter.totalCheckF3 = 0;

                contactsList = result;

                // A null or empty result hides the list and shows the no-data text; otherwise the
                // list is shown and refreshed.
                if (contactsList != null && !contactsList.isEmpty()) {
                    contactLstView.setVisibility(View.VISIBLE);
                    txtNodata.setVisibility(View.GONE);
                    contactAdapter.updateAdapter(contactsList,
                            clickSvListener, "3");
                    contactAdapter.notifyDataSetChanged();

                    if (contactsList != null && contactsList.size() != 0) {
                        contactLstView.setFastScrollEnabled(true);
                    } else {
                        contactLstView.setFastScrollEnabled(false);
                    }
                } else {
                    contactLstView.setVisibility(View.GONE);
                    txtNodata.setVisibility(View.VISIBLE);
                }

                // Closes the dialog opened in onPreExecute on both paths.
                showProgressDialog(false, null);
            }

        }.execute();

    }


    @SuppressLint("NewApi")
    private void getContactsAsyncTask() {
        loadTask = new AsyncTask<String, Void, List<ContactObject>>() {

            @Override
            protected void onPreExecute() {
                showProgressDialog(true, getResources().getString(R.string.contact_please_wait));
            }

            @Override
            protected List<ContactObject> doInBackground(String... params) {
                // Runs the whole merge on the background thread, including every mAll update.
                List<ContactObject> list = getAllContactAndPhoneNumber();
                return list;
            }

            @Override
            protected void onPostExecute(List<ContactObject> result) {
                super.onPostExecute(result);
                ContactAdapter.totalCheckF3 = 0;

                contactsList = result;

                // Unlike the database load, this does not toggle the list and no-data text, and
                // the adapter receives the result even when it is null.
                contactAdapter.updateAdapter(contactsList,
                        clickSvListener, "3");
                contactAdapter.notifyDataSetChanged();

                if (contactsList != null && contactsList.size() != 0) {
                    contactLstView.setFastScrollEnabled(true);
                } else {
                    contactLstView.setFastScrollEnabled(false);
                }
                // Closes the dialog opened in onPreExecute.
                showProgressDialog(false, null);
            }

        }.execute();

    }
}
