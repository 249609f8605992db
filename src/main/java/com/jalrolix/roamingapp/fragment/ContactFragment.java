/*
 * Loads the device contacts that have phone numbers on a background task, pairs each contact with
 * a single number, shows them in a ListView and filters them live as text changes in the search
 * box. The load path is onCreateView, then displaycontact, then getContactsAsyncTask. Its
 * background step joins a Contacts query and a Phone query by contact id, and its UI step puts the
 * result into contactsList and the adapter. onTextChanged filters contactsList into filterList and
 * gives the adapter whichever list matches the search state. Tapping a row copies that contact's
 * number into the search box, which also filters, and after CALL_PHONE is granted it dials the
 * number through Utils formatting, logging and an analytics event.
 */
package com.jalrolix.roamingapp.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.adapter.ContactAdapter;
import com.jalrolix.roamingapp.model.ContactObject;
import com.jalrolix.roamingapp.model.PhoneNumberObject;
import com.jalrolix.roamingapp.permission.PermissionsUtil;
import com.jalrolix.roamingapp.utils.ContactUtil;
import com.jalrolix.roamingapp.utils.Utils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class ContactFragment extends Fragment implements TextWatcher {

    // contactsList holds the full loaded contacts, and filterList holds the current search
    // matches. filterList is cleared and refilled in place on every text change.
    private ListView contactLstView;
    private ContactAdapter contactAdapter;
    private List<ContactObject> contactsList, filterList;
    private Context context;
    private DisplayMetrics metrics;
    // Static, so it refers to the search box of the most recently created view of any instance.
    public static EditText searchBox;
    private ImageView editBack;

    private View mView;

    private ProgressDialog prDialog;
    private Activity activityAttach;

    private boolean isNoData,
            isNoConnection, isNetworkError; // Mất kết nối mạng
    public static boolean isCallFromApp;
    private String searchString;
    // Monitor used only by SearchListTask.onPostExecute.
    private Object searchLock = new Object();
    boolean inSearchMode = false;
    public static boolean check = false;

    private View.OnClickListener callButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    public ContactFragment() {
        super();
    }

    // Keeps the host activity for the progress dialog and the display metrics used in
    // onCreateView.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activityAttach = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.contact_layout, container, false);

        // context is what the two query methods use to reach the ContentResolver from the
        // background thread.
        context = getActivity();
        contactsList = new ArrayList<ContactObject>();
        filterList = new ArrayList<>();
        // The adapter starts over an empty list. getContactsAsyncTask replaces its contents once
        // loading finishes.
        contactAdapter = new ContactAdapter(getActivity(), R.layout.contact_list_item, contactsList, "2");
        contactLstView = (ListView) mView.findViewById(R.id.contact_layout_lstview);
        contactLstView.setAdapter(contactAdapter);

        editBack = (ImageView) mView.findViewById(R.id.contact_edittext_search_edit_back_icon);
        // The clear-search icon stays hidden until onTextChanged sees non-empty text.
        editBack.setVisibility(View.INVISIBLE);

        searchBox = (EditText) mView.findViewById(R.id.contact_layout_editxt_search);
        // The fragment is its own TextWatcher, so every edit, including programmatic setText and
        // clear calls, runs onTextChanged.
        searchBox.addTextChangedListener(this);


        // Fills metrics with the size of the attached activity's default display.
        metrics = new DisplayMetrics();
        activityAttach.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        initOnClick();
        displaycontact();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Returns a new, unrelated fragment. The receiver's state is not used.
    public ContactFragment getInstance() {
        ContactFragment fragment = new ContactFragment();
        return fragment;
    }

    // Empty listener implementation that is passed to every updateAdapter call.
    private ContactAdapter.ClickServiceListener clickSvListener = new ContactAdapter.ClickServiceListener() {
    };

    private void initOnClick() {
        contactLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the tapped contact in the static ContactUtil.contactSelect and captures
                // phone before the asynchronous permission request, so the callback dials the
                // tapped row. setText also triggers onTextChanged, which narrows the list to
                // contacts matching that number.
                ContactUtil.contactSelect = contactAdapter.getItem(position);
                String phone = ContactUtil.contactSelect.getPhoneNumber();
                searchBox.setText(ContactUtil.contactSelect.getPhoneNumber());



                com.jalrolix.roamingapp.permission.PermissionListener permissionListener = new com.jalrolix.roamingapp.permission.PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        // ACTION_CALL needs CALL_PHONE, so the callback re-checks it and returns
                        // without logging or dialling if it is missing.
                        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // The tapped number is logged with saveLogCallUSSD and formatted by
                        // formatUSSDCallback into the tel: URI. The analytics label "Call Use
                        // History" tells these calls apart from others.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Utils.saveLogCallUSSD(getActivity(), phone);
                        intent.setData(Uri.parse("tel:" + Utils.formatUSSDCallback(phone)));
                        MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Roaming callback")
                                .setAction("Call")
                                .setLabel("Call Use History")
                                .build());
                        startActivity(intent);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {

                    }
                };
                PermissionsUtil.requestPermission(getActivity(), permissionListener, new String[]{
                        Manifest.permission.CALL_PHONE});

            }
        });
        editBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the text fires onTextChanged with an empty string, which leaves search
                // mode and shows the full list again.
                searchBox.getText().clear();
            }
        });

    }

    // Reuses one lazily created dialog. A null message keeps whatever message the dialog already
    // had, and hiding does nothing if no dialog was ever created.
    private void showProgressDialog(boolean isShow, String message) {
        if (isShow) {
            if (prDialog == null) {
                prDialog = new ProgressDialog(activityAttach);
            }
            if (message != null) {
                prDialog.setMessage(message);
            }

            prDialog.setCancelable(false);
            prDialog.show();
        } else {
            if (prDialog != null)
                prDialog.dismiss();
        }

    }

    // Reads contacts with HAS_PHONE_NUMBER = 1, sorted by _id, and sets the id, name and photo URI
    // on each. Any exception is swallowed and the contacts collected so far are returned.
    public List<ContactObject> getListContactFromPhone() {
        List<ContactObject> contacxtList = new ArrayList<ContactObject>();
        ContactObject contact;
        try {
            String[] projection = new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER};

            String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1";

            String sort = "_id";
            Cursor groupCsr = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    projection, selection, null,
                    sort);

            if (groupCsr != null && groupCsr.getCount() > 0) {
                while (groupCsr.moveToNext()) {
                    contact = new ContactObject();

                    String contactID = groupCsr.getString(groupCsr
                            .getColumnIndex(ContactsContract.Contacts._ID));
                    contact.setContactId(contactID);

                    contact.setName(groupCsr.getString(groupCsr
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

                    int photoID = groupCsr.getInt(groupCsr.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                    if (photoID == 0) {
                        contact.setUriPhoto(null);
                    } else {
                        // Photo URI of the contact
                        long contactIdLong = Long.parseLong(contactID);
                        Uri uri = ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI, contactIdLong);
                        Uri contactPhotoUri = Uri.withAppendedPath(uri,
                                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                        contact.setUriPhoto(contactPhotoUri);

                    }

                    contacxtList.add(contact);
                }

                groupCsr.close();
            }

        } catch (Exception ex) {
        }

        return contacxtList;
    }

    // Reads every phone row, number and owning contact id, sorted by CONTACT_ID, so a contact's
    // numbers are adjacent. Any exception is swallowed and the rows read so far are returned.
    public ArrayList<PhoneNumberObject> getListPhoneNumberFromPhone() {

        PhoneNumberObject phoneNum;
        ArrayList<PhoneNumberObject> list = new ArrayList<PhoneNumberObject>();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                    null,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    phoneNum = new PhoneNumberObject();
                    String number = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));


                    String contactId = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    phoneNum.setContactId(contactId);

                    // Rewrites numbers with the 84 country prefix into local form; "+84912345678"
                    // becomes "0912345678" and "84912345678" becomes "0912345678". Any other
                    // format is kept unchanged.
                    if (number.startsWith("+84")) {
                        number = number.substring(3);
                        number = "0" + number;
                    } else if (number.startsWith("84")) {
                        number = number.substring(2);
                        number = "0" + number;
                    }
                    phoneNum.setNumber(number);
                    list.add(phoneNum);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }


        return list;
    }

    // Inner join by contact id: a contact with no phone row, or a phone row whose contact was not
    // returned, is dropped. When nothing joins, the method returns null instead of an empty list,
    // and the caller stores that as contactsList.
    private List<ContactObject> getAllContactAndPhoneNumber() {
        List<PhoneNumberObject> listPhone = getListPhoneNumberFromPhone();
        List<ContactObject> listContact = getListContactFromPhone();
        if (listPhone == null || listContact == null) {
            return null;
        } else {
            int jListcontact;
            int jListPhone;
            int sizeContact = listContact.size();
            int sizePhone = listPhone.size();

            final Map<String, ContactObject> mapListContact = new HashMap<String, ContactObject>();
            final Map<String, PhoneNumberObject> mapListPhone = new HashMap<String, PhoneNumberObject>();

            for (jListcontact = 0; jListcontact < sizeContact; jListcontact++) {
                ContactObject contact = listContact.get(jListcontact);
                mapListContact.put(contact.getContactId(), contact);

            }
            // keep only the first number of each contact
            for (jListPhone = 0; jListPhone < sizePhone; jListPhone++) {
                PhoneNumberObject phoneNumberObject = listPhone.get(jListPhone);
                // With rows sorted by CONTACT_ID, the first row seen for an id wins. Which number
                // that is among a contact's numbers depends on the provider's row order.
                if (mapListPhone.containsKey(phoneNumberObject.getContactId())) {

                } else {
                    mapListPhone.put(phoneNumberObject.getContactId(),
                            phoneNumberObject);

                }
            }

            //join listPhone and listContact
            final List<ContactObject> resultList = new ArrayList<ContactObject>();
            // Iterates a HashMap, so the result order follows hash order, not the _id sort used in
            // the queries.
            Iterator it = mapListPhone.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();

                String key = (String) pairs.getKey();
                if (mapListContact.containsKey(key)) {

                    ContactObject contactObject = mapListContact.get(key);
                    PhoneNumberObject phoneNumberObject = (PhoneNumberObject) pairs
                            .getValue();
                    // The number is written onto the ContactObject from the contact query, so each
                    // result item is that same object with its single chosen number.
                    contactObject.setPhoneNumber(phoneNumberObject.getNumber());
                    resultList.add(contactObject);

                }
            }
            if (resultList.size() == 0) {
                return null;
            }
            return resultList;
        }
    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String deAccent(String str) {
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    // Uppercases the text and splits it on single spaces. A contact matches when every keyword is
    // found in its uppercased name or its phone number, checked once against the raw name and once
    // against the de-accented name. For "nguyen 09" and "Nguyễn An" with phone "0912…", the raw
    // pass finds 1 of 2 keywords and the de-accented pass finds 2 of 2, so the contact is added.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        searchString = searchBox.getText().toString().trim().toUpperCase();
        // Two spaces in a row produce an empty keyword, which indexOf finds in every name, so that
        // keyword never excludes anyone. Keywords themselves are not de-accented, so accented
        // input matches only through the raw-name pass.
        String[] ketWord = searchString.split(" ");

        filterList.clear();
        inSearchMode = (searchString.length() > 0);
        if (contactsList != null && contactsList.size() > 0) {
            for (ContactObject offerObject : contactsList) {
                int countNonAccent = 0;
                int countAccent = 0;

                for (int j = 0; j < ketWord.length; j++) {
                    if (offerObject.getName().toUpperCase().indexOf(ketWord[j]) > -1 ||
                            offerObject.getPhoneNumber().indexOf(ketWord[j]) > -1) {
                        countNonAccent++;
                    }


                    if (deAccent(offerObject.getName()).toUpperCase().indexOf(ketWord[j]) > -1 ||
                            offerObject.getPhoneNumber().indexOf(ketWord[j]) > -1) {
                        countAccent++;
                    }

                }

                if (countNonAccent == ketWord.length) {
                    filterList.add(offerObject);
                } else if (countAccent == ketWord.length) {
                    filterList.add(offerObject);
                }
            }

        }
        // With an empty search the adapter is switched back to the full contactsList. Otherwise it
        // shows filterList and the clear icon appears.
        if (!inSearchMode) {
            contactAdapter.setInSearchMode(false);
            editBack.setVisibility(View.INVISIBLE);
            contactAdapter.updateAdapter(contactsList, clickSvListener, "2");

            contactAdapter.notifyDataSetChanged();

        } else {
            editBack.setVisibility(View.VISIBLE);

            contactAdapter.setInSearchMode(true);
            contactAdapter.updateAdapter(filterList, clickSvListener, "2");
            contactAdapter.notifyDataSetChanged();
        }

    }


    private void displaycontact() {
        getContactsAsyncTask();
    }

    // Name-only filter that looks for params[0], as given, inside each uppercased name. It fills
    // filterList in the background and notifies the adapter on the UI thread while holding
    // searchLock.
    @SuppressLint("DefaultLocale")
    private class SearchListTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            filterList.clear();
            String searchString = params[0];

            inSearchMode = (searchString.length() > 0);
            if (inSearchMode && contactsList.size() > 0) {
                for (ContactObject stickerObject : contactsList) {
                    if (stickerObject.getName().toUpperCase().indexOf(searchString) > -1) {
                        filterList.add(stickerObject);
                    }
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            synchronized (searchLock) {
                if (inSearchMode) {
                    contactAdapter.notifyDataSetChanged();
                } else {
                    contactAdapter.notifyDataSetChanged();
                }
            }
        }


    }

    // Shows the wait dialog on the UI thread, runs the join off it, then stores the result,
    // refreshes the adapter and dismisses the dialog. The progress dialog depends on
    // activityAttach from onAttach.
    private void getContactsAsyncTask() {
        AsyncTask<String, Void, List<ContactObject>> asyncGetFriendTask = new AsyncTask<String, Void, List<ContactObject>>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(true, getResources()
                        .getString(R.string.contact_please_wait));
            }

            @SuppressWarnings("unchecked")
            @Override
            protected List<ContactObject> doInBackground(String... params) {
                return getAllContactAndPhoneNumber();

            }

            @Override
            protected void onPostExecute(List<ContactObject> result) {
                super.onPostExecute(result);
                // Replaces contactsList with the joined list, which can be null. onTextChanged
                // checks for null before filtering.
                contactsList = result;

                contactAdapter.updateAdapter(contactsList, clickSvListener, "2");
                contactAdapter.notifyDataSetChanged();

                showProgressDialog(false, null);
            }

        };

        asyncGetFriendTask.execute();
    }

}
