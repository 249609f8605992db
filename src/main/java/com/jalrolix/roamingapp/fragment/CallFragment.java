/*
 * A phone-style dial pad that builds a number in an EditText, suggests matching device contacts in
 * a spinner, and places calls or USSD-style SMS requests through ACTION_CALL. Key listeners append
 * characters to searchBox, which makes onTextChanged filter contactsList by phone-number substring
 * and rebuild the spinner's adapter. Picking a spinner entry stores the number in
 * currentPhoneSlected and writes it back into the box, using the check flag to skip one filter
 * pass. contactsList is filled once per onCreateView by an AsyncTask that joins two
 * contact-provider queries, so filtering finds nothing until that load finishes.
 */
package com.jalrolix.roamingapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.model.CommonDialog;
import com.jalrolix.roamingapp.model.ContactObject;
import com.jalrolix.roamingapp.model.PhoneNumberObject;
import com.jalrolix.roamingapp.model.SpinnerRoaming;
import com.jalrolix.roamingapp.permission.PermissionListener;
import com.jalrolix.roamingapp.permission.PermissionsUtil;
import com.jalrolix.roamingapp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class CallFragment.
 */
@SuppressLint({"NewApi", "DefaultLocale", "SimpleDateFormat"})
public class CallFragment extends Fragment implements TextWatcher {

    // True while the trimmed, upper-cased search text is non-empty; recomputed on every
    // unsuppressed text change and used to decide whether the suggestion views are shown.
    boolean inSearchMode = false;
    private View mView;
    private Activity activityAttach;
    private EditText searchBox;
    public static final String BRAND_ID = "BRAND_ID";
    private DisplayMetrics metrics;
    private TextView textViewNum;
    private ImageButton key0, key1, key2, key3, key4, key5, key6, key7,
            key8, key9, keyCall, keySms, keyStar, keyend;
    private ImageView imgbackspace;
    private ImageView imgIconDropDown;
    // contactsList holds every contact with a usable number (replaced, possibly by null, when the
    // background load ends); filterList holds the current matches in the same order as listString,
    // so a spinner position indexes both.
    private List<ContactObject> contactsList, filterList;
    private Context context;
    private String searchString;
    // Set to true just before a call is launched from this keypad; being static and public, the
    // value outlives this fragment instance and can be read from other classes.
    public static boolean isCallFromApp;
    private SpinnerRoaming mSpinner;
    // Number of the last contact picked in the spinner; the call and SMS buttons dial this instead
    // of the typed text whenever filterList has matches.
    private String currentPhoneSlected = "";
    // Coloured "name number" labels backing the spinner adapter; rebuilt in step with filterList
    // on each filter pass.
    private List<Spannable> listString = new ArrayList<Spannable>();
    // One-shot flag: when true, the next onTextChanged resets it and returns without filtering, so
    // programmatic text from a spinner pick does not re-run the search.
    private boolean check = false;

    // Nếu False là có data
    // Nếu True là không có truy cập được data
    private boolean isNoData;

    // Nếu False là có kết nối
    // Nếu True là không có mạng
    private boolean isNoConnection;

    // Nếu False là có response
    // Nếu True là không có response
    private boolean isNetworkError;

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Kept because onCreateView reads the window manager from it; the fragment lifecycle runs
        // onAttach before onCreateView, so the field is set by then.
        activityAttach = activity;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Views are looked up from this inflated root, and the same root is returned as the
        // fragment's view.
        mView = inflater.inflate(R.layout.contact_call_layout, container, false);
        context = getActivity();

        key0 = (ImageButton) mView.findViewById(R.id.dial_pad_0);
        key1 = (ImageButton) mView.findViewById(R.id.dial_pad_1);
        key2 = (ImageButton) mView.findViewById(R.id.dial_pad_2);
        key3 = (ImageButton) mView.findViewById(R.id.dial_pad_3);
        key4 = (ImageButton) mView.findViewById(R.id.dial_pad_4);
        key5 = (ImageButton) mView.findViewById(R.id.dial_pad_5);
        key6 = (ImageButton) mView.findViewById(R.id.dial_pad_6);
        key7 = (ImageButton) mView.findViewById(R.id.dial_pad_7);
        key8 = (ImageButton) mView.findViewById(R.id.dial_pad_8);
        key9 = (ImageButton) mView.findViewById(R.id.dial_pad_9);

        keyCall = (ImageButton) mView.findViewById(R.id.dial_pad_call);
        keySms = (ImageButton) mView.findViewById(R.id.dial_pad_sms);
        keyStar = (ImageButton) mView.findViewById(R.id.dial_pad_star);
        keyend = (ImageButton) mView.findViewById(R.id.dial_pad_end);

        imgbackspace = (ImageView) mView.findViewById(R.id.img_backspace);
        // Backspace starts hidden because the box starts empty; setviewBackspace and the backspace
        // handlers toggle it afterwards.
        imgbackspace.setVisibility(View.GONE);// backspace
        contactsList = new ArrayList<ContactObject>();
        filterList = new ArrayList<ContactObject>();

        searchBox = (EditText) mView.findViewById(R.id.etxDisplayNumber);
        searchBox.requestFocus();
        // Registering the fragment as TextWatcher means both typed input and every setText from
        // the keypad trigger the contact filter.
        searchBox.addTextChangedListener(this);

        mSpinner = (SpinnerRoaming) mView.findViewById(R.id.contact_callfragment_spinner_suggest);
        // Suggestion spinner, counter and dropdown icon start hidden and are only shown by
        // onTextChanged or a spinner selection.
        mSpinner.setVisibility(View.INVISIBLE);

        textViewNum = (TextView) mView.findViewById(R.id.contact_textview_num_suggest);
        textViewNum.setVisibility(View.INVISIBLE);
        imgIconDropDown = (ImageView) mView.findViewById(R.id.contact_callFragment_icon_dropdown);
        imgIconDropDown.setVisibility(View.INVISIBLE);
        metrics = new DisplayMetrics();
        // Fills metrics with the default display's size and density from the attached activity.
        activityAttach.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Listeners are wired before the contact load starts; until the AsyncTask delivers, the
        // filter runs against the empty list created above and shows no suggestions.
        initOnClick();
        displaycontact();
        return mView;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    // Instance method that returns a new, argument-less CallFragment, so a caller needs an
    // existing instance to use it.
    public CallFragment getInstance() {
        CallFragment mCallFragment = new CallFragment();
        return mCallFragment;
    }

    /**
     * khai bao su kien click.
     */
    private void initOnClick() {

        // Each digit, star and hash key follows the same pattern: read the whole text, append one
        // character, set it back, then update the backspace visibility. The setText fires
        // onTextChanged, so each key press re-filters the contacts.
        key0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                String number = searchBox.getText().toString();
                searchBox.setText(number + "0");
                setviewBackspace();
            }
        });

        key1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                String number = searchBox.getText().toString();
                searchBox.setText(number + "1");
                setviewBackspace();
            }
        });

        key2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                String number = searchBox.getText().toString();
                searchBox.setText(number + "2");
                setviewBackspace();
            }
        });

        key3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                String number = searchBox.getText().toString();
                searchBox.setText(number + "3");
                setviewBackspace();
            }
        });

        key4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                String number = searchBox.getText().toString();
                searchBox.setText(number + "4");
                setviewBackspace();

            }
        });

        key5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                String number = searchBox.getText().toString();
                searchBox.setText(number + "5");
                setviewBackspace();
            }
        });

        key6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                String number = searchBox.getText().toString();
                searchBox.setText(number + "6");
                setviewBackspace();
            }
        });
        key7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                String number = searchBox.getText().toString();
                searchBox.setText(number + "7");
                setviewBackspace();
            }
        });

        key8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                String number = searchBox.getText().toString();
                searchBox.setText(number + "8");
                setviewBackspace();
            }
        });

        key9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                String number = searchBox.getText().toString();
                searchBox.setText(number + "9");
                setviewBackspace();
            }
        });

        keyStar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                String number = searchBox.getText().toString();
                searchBox.setText(number + "*");
                setviewBackspace();
            }
        });

        keyend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                String number = searchBox.getText().toString();
                searchBox.setText(number + "#");
                setviewBackspace();
            }
        });

        keyCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Pressing call with an empty box does nothing; otherwise the branch depends on
                // whether the filter currently has matches.
                if (searchBox.getText().length() > 0) {

                    // No contact matches: the typed (trimmed) text itself is dialled.
                    if ((filterList != null) && (filterList.size() == 0) && (searchBox.getText().toString().trim().length() > 0)) {

                        // CALL_PHONE is requested here and again inside the grant callback; the
                        // number is read from the box only once the first grant arrives, so it
                        // reflects the text at that moment.
                        PermissionsUtil.requestPermission((AppCompatActivity) getContext(), new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permissions) {
                                isCallFromApp = true;
                                final String number = searchBox.getText().toString().trim();
                                PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                                    @Override
                                    public void permissionGranted(@NonNull String[] permissions) {
                                        // Re-checks the permission directly before building the
                                        // intent, since ACTION_CALL needs CALL_PHONE to be
                                        // granted.
                                        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        final Intent intent = new Intent(Intent.ACTION_CALL);
                                        Utils.saveLogCallUSSD(getActivity(), number);
                                        // The dialled URI is "tel:" plus the number as rewritten
                                        // by Utils.formatUSSDCallback, and the number is logged
                                        // through Utils.saveLogCallUSSD before the activity
                                        // starts.
                                        intent.setData(Uri.parse("tel:" + Utils.formatUSSDCallback(number)));
                                        startActivityForResult(intent, 1);
                                    }

                                    @Override
                                    public void permissionDenied(@NonNull String[] permissions) {

                                    }
                                }, new String[]{android.Manifest.permission.CALL_PHONE});
                            }

                            @Override
                            public void permissionDenied(@NonNull String[] permissions) {

                            }
                        },
                        new String[]{android.Manifest.permission.CALL_PHONE});



                    } else if ((filterList != null) && (filterList.size() != 0) && (searchBox.getText().toString().trim().length() > 0)) {

						// Matches exist: the call uses the selected contact's number rather than
						// the typed text, and an analytics event is sent before dialling.
						isCallFromApp = true;

                        // Captured now, so a later spinner selection does not change the number
                        // used by this pending permission callback.
                        String number = currentPhoneSlected;
                        PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                                    @Override
                                    public void permissionGranted(@NonNull String[] permissions) {
                                        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        final Intent intent = new Intent(Intent.ACTION_CALL);
                                        Utils.saveLogCallUSSD(getActivity(), number);
                                        intent.setData(Uri.parse("tel:" + Utils.formatUSSDCallback(number)));
                                        MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder()
                                                .setCategory("Roaming callback")
                                                .setAction("Call")
                                                .setLabel("Call Use Keypad")
                                                .build());
                                        startActivityForResult(intent, 1);

                                    }

                                    @Override
                                    public void permissionDenied(@NonNull String[] permissions) {

                                    }
                                },
                                new String[]{android.Manifest.permission.CALL_PHONE});
                    }
                }
            }
        });

        // SMS button mirrors the call button, but formats with Utils.formatUSSDSms, logs with
        // saveLogSmsUSSD, and is gated on the roaming check.
        keySms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (searchBox.getText().length() > 0) {

                    // When Utils.isRoaming reports true, neither branch runs and a CommonDialog is
                    // shown instead.
                    if (!Utils.isRoaming(context)) {

                        if ((filterList != null) && (filterList.size() == 0) && (searchBox.getText().toString().trim().length() > 0)) {

                            // No matches: the trimmed typed text is sent; the action string is
                            // captured for the analytics event in the callback.
                            String number = searchBox.getText().toString().trim();
                            String action = "Sms";
                            PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                                        @Override
                                        public void permissionGranted(@NonNull String[] permissions) {
                                            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                return;
                                            }
                                            // The request is still placed as an ACTION_CALL on a
                                            // tel: URI; only the number formatting and the log
                                            // call differ from the call button.
                                            final Intent intent = new Intent(Intent.ACTION_CALL);
                                            Utils.saveLogSmsUSSD(getActivity(), number);
                                            intent.setData(Uri.parse("tel:" + Utils.formatUSSDSms(number)));
                                            MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder()
                                                    .setCategory("Roaming callback")
                                                    .setAction(action)
                                                    .setLabel("Sms Use Keypad")
                                                    .build());
                                            startActivityForResult(intent, 1);
                                        }

                                        @Override
                                        public void permissionDenied(@NonNull String[] permissions) {

                                        }
                                    },
                                    new String[]{android.Manifest.permission.CALL_PHONE});



                        } else if ((filterList != null) && (filterList.size() != 0)
                                && (searchBox.getText().toString().trim().length() > 0)) {

                            // Matches exist: the selected contact's number is used, exactly as in
                            // the call branch.
                            String number = currentPhoneSlected;
                            String action = "Sms";
                            PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                                        @Override
                                        public void permissionGranted(@NonNull String[] permissions) {
                                            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                return;
                                            }
                                            final Intent intent = new Intent(Intent.ACTION_CALL);
                                            Utils.saveLogSmsUSSD(getActivity(), number);
                                            intent.setData(Uri.parse("tel:" + Utils.formatUSSDSms(number)));
                                            MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder()
                                                    .setCategory("Roaming callback")
                                                    .setAction(action)
                                                    .setLabel("Sms Use Keypad")
                                                    .build());
                                            startActivityForResult(intent, 1);
                                        }

                                        @Override
                                        public void permissionDenied(@NonNull String[] permissions) {

                                        }
                                    },
                                    new String[]{android.Manifest.permission.CALL_PHONE});

                        }

                    } else {
                        // Shown whenever Utils.isRoaming returns true.
                        CommonDialog dialog = new CommonDialog(context);
                        dialog.show();
                    }
                }
            }
        });

        // Backspace removes one trailing character; once the trimmed text is empty it hides itself
        // along with the spinner and counter.
        imgbackspace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                if (searchBox.getText().toString().trim().length() > 0) {
                    // Deletes the last character of the raw text, which may be a space even though
                    // emptiness is judged on trimmed text; the edit fires onTextChanged like any
                    // other change.
                    searchBox.getText().delete(searchBox.getText().length() - 1, searchBox.getText().length());
                    if (searchBox.getText().toString().trim().length() == 0) {

                        imgbackspace.setVisibility(View.GONE);
                        mSpinner.setVisibility(View.INVISIBLE);
                        textViewNum.setVisibility(View.INVISIBLE);
                    }
                } else {
                    imgbackspace.setVisibility(View.GONE);
                    mSpinner.setVisibility(View.INVISIBLE);
                    textViewNum.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Long press clears the whole number and hides the suggestion views in one step.
        imgbackspace.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View v) {
                searchBox.getText().clear();
                mSpinner.setVisibility(View.INVISIBLE);
                imgbackspace.setVisibility(View.GONE);
                textViewNum.setVisibility(View.INVISIBLE);
                // Returning false leaves the long press unconsumed, so the plain click listener
                // may still run on release; with the text already cleared it only hides the same
                // views again.
                return false;
            }
        });

        // Position indexes filterList directly, which works because listString (the adapter data)
        // and filterList are appended in the same loop.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Any exception here is swallowed, leaving currentPhoneSlected and the box
                    // unchanged.
                    ContactObject info = filterList.get(position);

                    currentPhoneSlected = info.getPhoneNumber();
                    textViewNum.setText(Integer.toString(filterList.size()));
                    textViewNum.setVisibility(View.VISIBLE);
                    imgIconDropDown.setVisibility(View.VISIBLE);
                    // skip the search triggered by the setText below
                    check = true;

                    searchBox.setText(currentPhoneSlected);
                    searchBox.setVisibility(View.VISIBLE);
                    mSpinner.setVisibility(View.VISIBLE);
                    // Net effect of the visibility calls in this handler: box and spinner visible,
                    // counter and dropdown icon gone.
                    textViewNum.setVisibility(View.GONE);
                    imgIconDropDown.setVisibility(View.GONE);

                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * set backspace.
     */
    private void setviewBackspace() {
        // Shows the backspace icon when there is any text, else makes it INVISIBLE (it keeps its
        // space, unlike the GONE used by the backspace handlers).
        if (searchBox.getText().length() > 0) {
            imgbackspace.setVisibility(View.VISIBLE);
        } else {
            imgbackspace.setVisibility(View.INVISIBLE);
        }
    }

    // Dialog fragment that inflates dialog_custom_layout without a title bar; it is a non-static
    // inner class, hence the lint suppression.
    @SuppressLint("ValidFragment")
    public class DialogCustomFragment extends DialogFragment {

        public DialogCustomFragment() {
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

            // The no-title feature is requested on the dialog's window before any content view is
            // returned.
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View itemView = initControl(inflater, container);
            return itemView;

        }

        private View initControl(final LayoutInflater inflater, final ViewGroup container) {
            final View rootView = inflater.inflate(R.layout.dialog_custom_layout, container, false);
            return rootView;
        }

    }

    /**
     * lay thong tin danh ba trong danh ba dien thoai.
     */
    public List<ContactObject> getListContactFromPhone() {
        // Returns contacts that the provider flags as having a phone number; phone numbers
        // themselves are filled in later by getAllContactAndPhoneNumber. Never returns null: on
        // any exception the list gathered so far is returned.
        List<ContactObject> arrContactObjects = new ArrayList<ContactObject>();
        try {
            ContactObject contact;
            String[] data = new String[]{BaseColumns._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID, Contacts.HAS_PHONE_NUMBER};
            // Filters to HAS_PHONE_NUMBER = 1 and orders by contact _ID.
            Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, data, Contacts.HAS_PHONE_NUMBER + " = 1", null, Contacts._ID);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    contact = new ContactObject();
                    String id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
                    contact.setContactId(id);
                    contact.setName(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));// ten
                    int getPhotoId = cursor.getInt(cursor.getColumnIndex(Contacts.PHOTO_ID));
                    // PHOTO_ID 0 (also what getInt gives for a null column) means no photo;
                    // otherwise the URI points to the contact's photo sub-directory, built from
                    // the numeric contact id.
                    if (getPhotoId == 0) {
                        contact.setUriPhoto(null);
                    } else {
                        final long cID = Long.parseLong(id);
                        final Uri uri =
                                Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cID),
                                        ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                        contact.setUriPhoto(uri);
                    }
                    arrContactObjects.add(contact);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
        }
        return arrContactObjects;
    }

    /**
     * lay danh sach so dien thoai cua contact.
     *
     * @return array
     */
    public ArrayList<PhoneNumberObject> getListPhoneNumberFromPhone() {
        ArrayList<PhoneNumberObject> lst = new ArrayList<PhoneNumberObject>();
        try {
            ContentResolver cr = context.getContentResolver();
            PhoneNumberObject phoneObject;
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
            // Reads every phone row with its owning contact id, sorted by CONTACT_ID; a contact
            // with several numbers yields several rows.
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    phoneObject = new PhoneNumberObject();
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String contactId =
                            cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    phoneObject.setContactId(contactId);
                    // Only numbers longer than 9 characters are kept, counting formatting
                    // characters: "0912345678" (10) is kept, "113" is dropped.
                    if (phoneNumber.length() > 9) {// lay sdt > 9
                        // ki tu
                        phoneObject.setNumber(phoneNumber);

                        lst.add(phoneObject);
                    }
                }
            }
            // Closing inside the try means a failure here is caught with the rest and the
            // collected list is still returned.
            cursor.close();
        } catch (Exception ex) {
        }
        return lst;
    }

    /**
     * lay het contact va sdt cua tung listnumber.
     */
    private List<ContactObject> getAllContactAndPhoneNumber() {
        // Joins contacts to phone rows by contact id and returns null, not an empty list, when no
        // contact ends up with a number.
        List<ContactObject> listOut = null;
        List<PhoneNumberObject> listPhone = getListPhoneNumberFromPhone();// phone
        List<ContactObject> list = getListContactFromPhone();// cont
        if ((listPhone != null) && (list != null)) {
            Map<String, ContactObject> contacts = new HashMap<String, ContactObject>();
            Map<String, PhoneNumberObject> phones = new HashMap<String, PhoneNumberObject>();
            for (ContactObject contact : list) {
                contacts.put(contact.getContactId(), contact);
            }
            for (PhoneNumberObject phone : listPhone) {
                // Only the first qualifying number met for each contact id is kept, so every
                // contact appears at most once in the result.
                if (!phones.containsKey(phone.getContactId())) {
                    phones.put(phone.getContactId(), phone);
                }
            }
            List<ContactObject> temp = new ArrayList<ContactObject>();
            // Result order follows HashMap iteration over contact ids, not the provider's sort
            // order; phone rows whose id has no matching contact are dropped.
            for (Map.Entry<String, PhoneNumberObject> m : phones.entrySet()) {
                String key = m.getKey();
                if (contacts.containsKey(key)) {
                    ContactObject contact = contacts.get(key);
                    contact.setPhoneNumber(m.getValue().getNumber());
                    temp.add(contact);
                }
            }
            // Collapsing an empty result to null means contactsList can become null after loading,
            // which onTextChanged guards against.
            if (temp.size() == 0) {
                temp = null;
            }
            listOut = temp;
        }
        return listOut;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Consumes the one-shot flag set by a spinner pick, so that setText does not rebuild the
        // suggestions.
        if (check) {
            check = false;
            return;
        }
        // Search text is trimmed and upper-cased; phone numbers are upper-cased too, so matching
        // is a case-insensitive substring test on the number only, never the name.
        searchString = searchBox.getText().toString().trim().toUpperCase();
        filterList.clear();
        listString.clear();
        inSearchMode = searchString.length() > 0;
        try {
            if ((contactsList != null) && (contactsList.size() > 0)) {
                for (ContactObject contact : contactsList) {
                    // Substring match anywhere in the number: typing "345" matches "0912345678".
                    if (contact.getPhoneNumber().toUpperCase().indexOf(searchString) > -1) {
                        filterList.add(contact);

                        String tempName = contact.getName();
                        // Names over 17 characters are cut to 17 plus "...":
                        // "ABCDEFGHIJKLMNOPQRST" (20) becomes "ABCDEFGHIJKLMNOPQ..." (20
                        // characters).
                        if (tempName.length() > 17) {
                            tempName = tempName.substring(0, 17) + "...";
                        }

                        // Label is the shortened name, one space, then the number; span offsets
                        // below depend on this exact layout.
                        String text = tempName + " " + contact.getPhoneNumber();

                        // Initialize a new SpannableString
                        SpannableString spannableString = new SpannableString(text);

                        ForegroundColorSpan foregroundColorSpan1 =
                                new ForegroundColorSpan(getResources().getColor(R.color.border_edittext_fragment_call_suggest));
                        // Name span covers [0, tempName.length()); with the 20-character name
                        // above and "0912345678", that is characters 0 to 19.
                        spannableString.setSpan(foregroundColorSpan1,
                                0,
						/* fromIndex and toIndex*/
                                tempName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan foregroundColorSpan2 =
                                new ForegroundColorSpan(getResources().getColor(R.color.actionbar_background));

                        // Number span starts one past the name to skip the separating space: [21,
                        // 31) for the same example with total length 31.
                        spannableString.setSpan(foregroundColorSpan2,
                                tempName.length() + 1,
                                text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        listString.add(spannableString);

                    }
                }
            }
            // Empty search hides the spinner, counter and icon regardless of any earlier matches.
            if (!inSearchMode) {
                mSpinner.setVisibility(View.INVISIBLE);
                textViewNum.setVisibility(View.INVISIBLE);
                imgIconDropDown.setVisibility(View.INVISIBLE);
            } else {
                if (filterList.size() == 0) {
                    mSpinner.setVisibility(View.INVISIBLE);
                    textViewNum.setVisibility(View.INVISIBLE);
                    imgIconDropDown.setVisibility(View.INVISIBLE);
                    // With no matches, if the typed text has grown longer than the previously
                    // picked number, the box is made visible again.
                    if ((currentPhoneSlected.length() > 0) && (searchString.length() > currentPhoneSlected.length())) {
                        searchBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A fresh adapter is created on each pass over the rebuilt listString, keeping
                    // spinner positions aligned with filterList.
                    ArrayAdapter<Spannable> arrayItem =
                            new ArrayAdapter<Spannable>(context, R.layout.spinner_item, listString);
                    mSpinner.setAdapter(arrayItem);
                    mSpinner.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void afterTextChanged(final Editable s) {

    }

    private void displaycontact() {
        // Starts the asynchronous contact load; called once from onCreateView.
        getContactsAsyncTask();
    }

    /**
     * asynctask get contact style...
     */
    private void getContactsAsyncTask() {
        // Provider queries run in doInBackground off the main thread; only the resulting list is
        // handed back.
        new AsyncTask<String, Void, List<ContactObject>>() {
            @Override
            protected List<ContactObject> doInBackground(final String... params) {
                // May return null when no contact has a qualifying number.
                List<ContactObject> contacts = getAllContactAndPhoneNumber();
                return contacts;
            }

            @Override
            protected void onPostExecute(final List<ContactObject> list) {
                super.onPostExecute(list);
                // Runs on the main thread and replaces the empty list created in onCreateView;
                // text typed before this point was filtered against that empty list and is not
                // re-filtered here.
                contactsList = list;
            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }
        }.execute();
    }

    @Override
    public void onStart() {
        // Only delegates to the superclass; no extra start-up work is done here.
        super.onStart();
    }
}
