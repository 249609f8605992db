/*
 * Shows the user's recent contact activity as a list and lets a tap on a row place a callback or
 * SMS request through a formatted dial string. Loading runs on AsyncTasks. One path reads the
 * app's own database for stored 'rCall' entries. The other reads the system call log and contacts,
 * merges them, and sorts the result newest first. The shared map mAll1 carries numbers and their
 * latest call times from the log reader to the merge step, so the reader must run before the
 * merge. A hidden spinner selects which source and call type to load.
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
 * Fragment that fills one ListView through ContactAdapter. It keeps the current filter in
 * mSpinSelected, and the load tasks below read that filter on each refresh.
 */
@SuppressLint("SimpleDateFormat")
public class HistoryFragment extends Fragment {
    /**
     * Filter codes that match the spinner positions 0 to 4 handled in onItemSelected. Log_Ussd
     * selects the database path, and every other code selects the call-log path.
     */
    private static final int Log_All = 0;
    private static final int Log_Ussd = 1;
    private static final int Log_MissCall = 2;
    private static final int Log_Incomming = 3;
    private static final int Log_Outgoing = 4;

    /**
     * Maps a normalized phone number to the latest call date string kept for it.
     * getListContactFromPhone clears and fills it, and getAllContactAndPhoneNumber removes matched
     * entries until only unmatched numbers remain.
     */
    private Map<String, String> mAll1 = new HashMap<>();

    private ListView contactLstView;
    private TextView txtNodata;
    private ContactAdapter contactAdapter;
    /**
     * Replaced by the result of each load task and passed to the adapter. It may be null after a
     * load that finds nothing.
     */
    private List<ContactObject> contactsList;

    private Context context;
    private Spinner mSpinner;

    /**
     * Static flag that the row click handler sets to true before it starts a call.
     */
    public static boolean isCallFromApp = false;
    public static boolean check = false;
    private ProgressDialog prDialog;
    private DisplayMetrics metrics;
    String listString[];
    private Activity activityAttach;
    /**
     * The field starts at Log_All, but onCreateView switches it to Log_Ussd before the first load.
     */
    private int mSpinSelected = Log_All;
    private View mView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the window metrics and the progress dialog have an Activity to work with.
        activityAttach = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.contact_history_layout, container, false);
        context = getActivity();
        contactsList = new ArrayList<>();
        // The adapter starts on the empty list created above, and each load task later swaps in
        // its own result with updateAdapter.
        contactAdapter = new ContactAdapter(getActivity(), R.layout.contact_list_item, contactsList, "3");
        contactLstView = (ListView) mView.findViewById(R.id.contact_layout_lstview_history);
        contactLstView.setAdapter(contactAdapter);

        mSpinner = (Spinner) mView.findViewById(R.id.contact_history_spinner);
        metrics = new DisplayMetrics();
        activityAttach.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The string array supplies the spinner labels, so its order must match the position
        // checks in onItemSelected.
        listString = getResources().getStringArray(R.array.contact_history_type);

        txtNodata = (TextView) mView.findViewById(R.id.textView15);
        // The listeners are attached before the adapter is set and before the first load starts.
        initOnClick();
        initData();
        // Setting the filter to the USSD history here makes displaycontact load the database
        // entries rather than the call log.
        mSpinSelected = Log_Ussd;
        displaycontact();
        // The spinner is hidden, so the filter stays on Log_Ussd unless another part of the code
        // changes the selection.
        mSpinner.setVisibility(View.GONE);
        return mView;
    }

    /**
     * Empty listener that is passed to every updateAdapter call, so the adapter always gets a
     * non-null listener object.
     */
    private ContactAdapter.ClickServiceListener clickSvListener = new ContactAdapter.ClickServiceListener() {
    };

    private void initData()
    {
        // Binds the resource labels to the spinner through the spinner_item row layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, listString);
        mSpinner.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume. The list is therefore refreshed after returning from a call
        // that this fragment started.
        displaycontact();
    }

    /**
     * Returns a fresh fragment on every call. It is an instance method, so an existing fragment is
     * needed to call it.
     */
    public HistoryFragment getInstance() {
        return new HistoryFragment();
    }

    private void initOnClick() {
        //click item
        contactLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterClick, View view, int position, long l) {
                isCallFromApp = true;
                // The tapped row is stored in the shared ContactUtil.contactSelect so that the
                // permission callbacks, which run later, can read it.
                ContactUtil.contactSelect = contactAdapter.getItem(position);
                final String phone = ContactUtil.contactSelect.getPhoneNumber();
                // Rows of type "rCall" take the callback path. Every other type takes the SMS
                // path.
                if (ContactUtil.contactSelect.getType().equalsIgnoreCase("rCall")) {
                    PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            // The permission is checked again inside the grant callback before
                            // ACTION_CALL is used. If it is still missing, nothing is dialed.
                            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            // The number is logged before dialing, and the raw number is passed
                            // in. Only the dial URI uses the formatted string.
                            Utils.saveLogCallUSSD(getActivity(), phone);
                            // ACTION_CALL dials the formatted string directly, with no dialer
                            // confirmation step. This is why the CALL_PHONE permission is
                            // required.
                            callIntent.setData(Uri.parse("tel:" + Utils.formatUSSDCallback(phone)));
                            MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Roaming callback")
                                    .setAction("Call")
                                    .setLabel("Call Use History")
                                    .build());
                            startActivity(callIntent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {

                        }
                    }, new String[]{Manifest.permission.CALL_PHONE});

                } else {
                    PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                                    != PackageManager.PERMISSION_GRANTED) {

                                return;
                            }
                            // This branch reads the number again from ContactUtil.contactSelect
                            // when permission is granted, instead of using the value captured when
                            // the row was tapped.
                            String phone = ContactUtil.contactSelect.getPhoneNumber();
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            Utils.saveLogSmsUSSD(getActivity(), phone);
                            callIntent.setData(Uri.parse("tel:" + Utils.formatUSSDSms(phone)));
                            MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Roaming callback")
                                    .setAction("Sms")
                                    .setLabel("Sms Use Keypad")
                                    .build());
                            // Started with request code 1, while the callback branch uses a plain
                            // startActivity.
                            startActivityForResult(callIntent, 1);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {

                        }
                    }, new String[]{Manifest.permission.CALL_PHONE});
                }
            }
        });

        //spinner
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 1 loads from the app database. Positions 0, 2, 3 and 4 load from the
                // call log, with the filter code deciding which call types are kept.
                if (i == 0) {
                    mSpinSelected = Log_All;
                    new GetContactsAsyncTask().execute();
                } else if (i == 1) {
                    mSpinSelected = Log_Ussd;
                    new GetContactsUSSDAsyncTask().execute();
                } else if (i == 2)
                {
                    mSpinSelected = Log_MissCall;
                    new GetContactsAsyncTask().execute();
                }
                else if (i == 3)
                {
                    mSpinSelected = Log_Incomming;
                    new GetContactsAsyncTask().execute();
                }
                else if (i == 4)
                {
                    mSpinSelected = Log_Outgoing;
                    new GetContactsAsyncTask().execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    /**
     * Uses a single dialog that is created on first show and reused afterwards. A null message
     * leaves the previous text in place. Hiding does nothing if the dialog was never created.
     */
    private void showProgressDialog(boolean isShow, String message) {
        if (isShow) {
            if (prDialog == null) {
                prDialog = new ProgressDialog(activityAttach);
            }
            if (message != null) {
                prDialog.setMessage(message);
            }
            // The dialog cannot be cancelled, so it stays on screen until a load task's
            // onPostExecute hides it.
            prDialog.setCancelable(false);
            prDialog.show();
        } else {
            if (prDialog != null) {
                prDialog.dismiss();
            }
        }
    }

    /**
     * Builds a list of contacts that have a phone number, and as a side effect fills mAll1 from
     * the call log according to mSpinSelected. Any query failure is swallowed, which leaves the
     * list or the map partly filled.
     */
    public List<ContactObject> getListContactFromPhone() {
        List<ContactObject> contactList = new ArrayList<>();
        String[] number = {CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE ,CallLog.Calls._ID};

       // Clearing the map first means that the entries come only from this run's filter.
       mAll1.clear();

        //Read sms
        if (mSpinSelected == Log_All)
        {
            try {
                Uri uri = Uri.parse("content://sms");
                Cursor c = context.getContentResolver().query(uri, null, null, null, null);
                String phone;
                // The loop takes getCount steps and advances the cursor on both success and
                // failure, so one bad row does not stop the walk.
                if (c.moveToFirst()) { // must check the result to prevent exception
                    for (int i = 0; i < c.getCount(); i++) {
                        try {
                            // Whitespace is removed and the leading "+84" or "84" is replaced with
                            // "0". For example, "+84 90 123" becomes "+8490123" and then "090123".
                            phone = c.getString(c.getColumnIndexOrThrow("address")).toString().replaceAll("\\s", "");
                            if(phone.startsWith("+84")){
                                phone = "0"+phone.substring(3);
                            }else if(phone.startsWith("84")){
                                phone = "0"+phone.substring(2);
                            }

                            c.moveToNext();
                        } catch (Exception ex) {
                            c.moveToNext();
                        }
                    }
                }
                c.close();
            } catch (Exception e) {
            }
        }
        // All four call-log filters share one query. The per-row branches below decide which call
        // types are kept.
        if (mSpinSelected == Log_All || mSpinSelected == Log_MissCall || mSpinSelected == Log_Incomming || mSpinSelected == Log_Outgoing)
        {
            //Read calllog
            try {
                // Rows arrive newest first, so the first row seen for a number already holds its
                // latest date.
                Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, number, null, null, CallLog.Calls.DATE + " DESC");
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        try {
                            // The type values 1, 2 and 3 are CallLog.Calls INCOMING_TYPE,
                            // OUTGOING_TYPE and MISSED_TYPE. Log_All keeps all three, and the
                            // other filters keep one each.
                            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                            String phone = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                            String date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));

                            // The same normalization is used for contact numbers, so that the keys
                            // here match the numbers found in the contact lookup.
                            phone = phone.replaceAll("\\s", "");
                            if(phone.startsWith("+84")){
                                phone = "0"+phone.substring(3);
                            }else if(phone.startsWith("84")){
                                phone = "0"+phone.substring(2);
                            }
                            if (mSpinSelected == Log_All)
                            {

                                // A number already in the map is replaced only when the new date
                                // is later, so each number keeps its most recent call.
                                if (type == 1 || type == 2 || type == 3)
                                    if (!mAll1.containsKey(phone))
                                    {
                                        mAll1.put(phone, date);
                                    }
                                    else
                                    {
                                        // Dates are compared as strings. For millisecond values
                                        // with the same number of digits, the string order matches
                                        // the time order, so "1700000000500" replaces
                                        // "1700000000100".
                                        if (mAll1.get(phone).compareTo(date) < 0)
                                        {
                                            mAll1.remove(phone);
                                            mAll1.put(phone,date);
                                        }
                                    }
                            }
                            else if (mSpinSelected == Log_MissCall)
                            {
                                if (type ==3)
                                {
                                    if (!mAll1.containsKey(phone))
                                    {
                                        mAll1.put(phone, date);
                                    }
                                    else
                                    {
                                        if (mAll1.get(phone).compareTo(date) < 0)
                                        {
                                            mAll1.remove(phone);
                                            mAll1.put(phone,date);
                                        }
                                    }
                                }
                            }
                            else if (mSpinSelected == Log_Incomming)
                            {
                                if (type == 1) {
                                    if (!mAll1.containsKey(phone)) {
                                        mAll1.put(phone, date);
                                    } else {
                                        if (mAll1.get(phone).compareTo(date) < 0) {
                                            mAll1.remove(phone);
                                            mAll1.put(phone, date);
                                        }
                                    }
                                }
                            }
                            else if (mSpinSelected == Log_Outgoing)
                            {
                                if (type == 2) {
                                    if (!mAll1.containsKey(phone)) {
                                        mAll1.put(phone, date);
                                    } else {
                                        if (mAll1.get(phone).compareTo(date) < 0) {
                                            mAll1.remove(phone);
                                            mAll1.put(phone, date);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Contact rows are read no matter which filter is set. They are matched with call-log
        // numbers later in getAllContactAndPhoneNumber.
        try {
            String[] projection = {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER
            };

            // Only contacts that have at least one phone number are returned.
            String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1";
            String sortOrder = ContactsContract.Contacts._ID;
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, selection, null, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContactObject contactObj = new ContactObject();
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    contactObj.setContactId(id);
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    contactObj.setName(name);
                    int photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                    // A PHOTO_ID of 0 means the contact has no photo, and the photo URI is left
                    // null.
                    if (photoId == 0) {
                        contactObj.setUriPhoto(null);
                    } else {
                        long contactID = Long.parseLong(id);
                        // The photo URI is the contact URI with this contact's ID appended,
                        // followed by the photo subdirectory.
                        Uri uriPhotoContactFromNumber = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                        contactObj.setUriPhoto(uriPhotoContactFromNumber);
                    }
                    contactList.add(contactObj);
                }
                // The cursor is closed only on the path where it returned rows.
                cursor.close();
            }
        } catch (Exception e) {
        }

        return contactList;
    }

    /**
     * Lists every phone number stored in the contacts, each with its contact ID and normalized the
     * same way as the call-log numbers. Failures are swallowed, and whatever was collected is
     * returned.
     */
    public ArrayList<PhoneNumberObject> getListPhoneNumberFromPhone() {
        ArrayList<PhoneNumberObject> phones = new ArrayList<>();
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projectionPhone = {
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            };
            // Sorting by CONTACT_ID groups each contact's numbers, and the merge step keeps only
            // the first number for each ID.
            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projectionPhone, null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            if (pCur != null) {
                while (pCur.moveToNext()) {
                    PhoneNumberObject phoneObj = new PhoneNumberObject();
                    String phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneObj.setContactId(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                    phoneNumber = phoneNumber.replaceAll("\\s", "");
                    if(phoneNumber.startsWith("+84")){
                        phoneNumber = "0"+phoneNumber.substring(3);
                    }else if(phoneNumber.startsWith("84")){
                        phoneNumber = "0"+phoneNumber.substring(2);
                    }
                    phoneObj.setNumber(phoneNumber);
                    phones.add(phoneObj);
                }
            }
            pCur.close();
        } catch (Exception ex) {
        }
        return phones;
    }

    /**
     * Merges the contacts with the call log. Contacts whose first number appears in mAll1 are kept
     * with that call time, numbers left in the log become unknown entries, and the result is
     * sorted newest first. It returns null when nothing is found.
     */
    private List<ContactObject> getAllContactAndPhoneNumber() {
        List<PhoneNumberObject> listPhone = getListPhoneNumberFromPhone();
        // This call refills mAll1, so it must come before the loops below read the map.
        List<ContactObject> listContact = getListContactFromPhone();
        if (listPhone == null || listContact == null) {
            return null;
        }
        Map<String, ContactObject> mapContact = new HashMap<>();
        Map<String, PhoneNumberObject> mapPhone = new HashMap<>();
        for (ContactObject contact : listContact) {
            mapContact.put(contact.getContactId(), contact);
        }
        // Duplicate contact IDs are skipped, so a contact with several numbers is matched on the
        // first number only. For example, if contact 7 has 0901 and then 0902, only 0901 is
        // checked.
        for (PhoneNumberObject phone : listPhone) {
            if (mapPhone.containsKey(phone.getContactId())) {
                continue;
            }
            mapPhone.put(phone.getContactId(), phone);
        }
        List<ContactObject> listContactWithPhone = new ArrayList<>();
        for (Map.Entry<String, PhoneNumberObject> entry : mapPhone.entrySet()) {
            try {
                String key = entry.getKey();
                // Phone entries whose contact ID has no row in the contact list are dropped
                // without any output.
                if (mapContact.containsKey(key)) {
                    ContactObject contactObj = mapContact.get(key);
                    String phone = entry.getValue().getNumber();
                    contactObj.setPhoneNumber(phone);
                    // A contact is listed only if its chosen number was called. Removing the
                    // number afterwards keeps it from appearing again as an unknown entry below.
                    if (mAll1.containsKey(phone)) {
                        contactObj.setTime(mAll1.get(phone));
                        mAll1.remove(phone);
                        listContactWithPhone.add(contactObj);
                    }
                }
            } catch (Exception ex) {
            }
        }

        // Numbers left in the log without a matching contact
        Iterator it = mAll1.entrySet().iterator();
        // The numbers still in mAll1 belong to no listed contact. Each one gets a placeholder
        // name, its number and its latest time.
        while (it.hasNext()) {
            try {
                Map.Entry pair = (Map.Entry) it.next();
                String key = (String) pair.getKey();
                ContactObject contactObj = new ContactObject();
                contactObj.setName(context.getResources().getString(R.string.contact_unknown));
                contactObj.setPhoneNumber(key);
                contactObj.setTime((String)pair.getValue());
                contactObj.setUriPhoto(null);
                listContactWithPhone.add(contactObj);
            }
            catch (Exception ex)
            {
            }
        }

        // Newest first
        Collections.sort(listContactWithPhone, new Comparator<Object>() {
            // Compares o2 with o1, which gives descending order so that the latest call comes
            // first. A pair with a missing time compares as equal.
            public int compare(Object o1, Object o2) {
                try {
                    String s1 = ((ContactObject) o1).getTime();
                    return ((ContactObject) o2).getTime().compareTo(s1);
                } catch (Exception ex) {
                    return 0;
                }
            }
        });

        // An empty result becomes null, and onPostExecute treats that as "no data".
        if (listContactWithPhone.size() == 0) {
            return null;
        } else {
            return listContactWithPhone;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Selects the load task from the current filter. Both tasks show the progress dialog while
     * they run.
     */
    private void displaycontact() {
        if (mSpinSelected == Log_Ussd) {
            new GetContactsUSSDAsyncTask().execute();
        } else {
           new GetContactsAsyncTask().execute();
        }
    }

    @SuppressLint("NewApi")
    private class GetContactsUSSDAsyncTask extends AsyncTask<String, Void, List<ContactObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shows from the start of the load, and onPostExecute hides it.
            showProgressDialog(true, getResources().getString(R.string.contact_please_wait));
        }

        @Override
        protected List<ContactObject> doInBackground(String... params) {
            DatabaseHandler dba = new DatabaseHandler(context);
            dba.getReadableDatabase();
            // Reads the stored entries of the quoted type 'rCall', which is the same type that the
            // click handler checks for its callback path.
            return dba.getAllContacts("'rCall'");
        }

        @Override
        protected void onPostExecute(List<ContactObject> result) {
            super.onPostExecute(result);
            // The adapter's static counter is reset before the new list is shown.
            ContactAdapter.totalCheckF3 = 0;
            contactsList = result;
            // If there are rows, the list is shown and the no-data text is hidden. If the result
            // is null or empty, the reverse happens.
            if (contactsList != null && !contactsList.isEmpty()) {
                contactLstView.setVisibility(View.VISIBLE);
                txtNodata.setVisibility(View.GONE);
                contactAdapter.updateAdapter(contactsList, clickSvListener, "3");
                contactAdapter.notifyDataSetChanged();

                // Inside this branch the list always has rows, so fast scroll is always turned on.
                if (contactsList == null || contactsList.size() == 0) {
                    contactLstView.setFastScrollEnabled(false);
                } else {
                    contactLstView.setFastScrollEnabled(true);
                }
            } else {
                contactLstView.setVisibility(View.GONE);
                txtNodata.setVisibility(View.VISIBLE);
            }
            showProgressDialog(false, null);
        }
    }

    @SuppressLint("NewApi")
    private class GetContactsAsyncTask extends AsyncTask<String, Void, List<ContactObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true, getResources().getString(R.string.contact_please_wait));
        }

        @Override
        protected List<ContactObject> doInBackground(String... params) {
            // Runs the whole call-log and contacts merge on the background thread.
            return getAllContactAndPhoneNumber();
        }

        @Override
        protected void onPostExecute(List<ContactObject> result) {
            super.onPostExecute(result);
            ContactAdapter.totalCheckF3 = 0;
            contactsList = result;
            // The adapter receives the result even when it is null. The no-data text is not
            // changed on this path.
            contactAdapter.updateAdapter(contactsList, clickSvListener, "3");
            contactAdapter.notifyDataSetChanged();

            // Fast scroll is turned off when the result is empty or null and turned on otherwise.
            if (contactsList == null || contactsList.size() == 0) {
                contactLstView.setFastScrollEnabled(false);
            } else {
                contactLstView.setFastScrollEnabled(true);
            }
            // The dialog is hidden last, after the list has been updated.
            showProgressDialog(false, null);
        }
    }

}
