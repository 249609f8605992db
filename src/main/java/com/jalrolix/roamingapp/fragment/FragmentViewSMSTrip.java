/*
 * Shows a searchable list of SMS conversation entries that opens a chat on tap and enters a
 * multi-select delete mode on long press. onCreateView builds the sample list held in data, gives
 * the adapter a copy of that list and wires every control; the row listener, search box,
 * select-all checkbox and delete buttons all act on the adapter's current data set. Entries are
 * shared objects, so an isRemove flag set through the adapter is also seen in data. Delete mode is
 * switched by TurnOnDelet and TurnOFFDelet, which swap the delete bar and the search bar and tell
 * the adapter whether to show checkboxes.
 */
package com.jalrolix.roamingapp.fragment;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.adapter.RecyclerAdapter;
import com.jalrolix.roamingapp.model.ContactObject;
import com.jalrolix.roamingapp.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentViewSMSTrip extends Fragment {
    private OnListFragmentInteractionListener listener;
    private  RecyclerView         recyclerView;
    private  RecyclerAdapter      adapter;
    private  RelativeLayout      rlFind;
    private   List<ContactSMS> data;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smsviewers, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The index refers to the adapter's current data set, so after a search it points into the
        // filtered list, not into data.
        listener = new OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(int index, boolean isLongClick) {
                // a long click switches to delete mode, a normal click opens the chat
                if(isLongClick)
                {
                    TurnOnDelet();
                }
                else
                {
                   ( (HomeActivity) getActivity()).ChangeFragment(getString(R.string.ussd_sms), ChatFragment.newInstance(adapter.getmDataSet().get(index).getName()));
                }
            }
        };
        data = createList(20);
        // The adapter gets its own list holding the same ContactSMS objects, so filtering the
        // adapter never shrinks data.
        adapter = new RecyclerAdapter(getContext(), new ArrayList<ContactSMS>(data),listener);
        recyclerView.setAdapter(adapter);
        ImageButton btnPlaceVoice =(ImageButton) view.findViewById(R.id.dial_pad_sms);
        btnPlaceVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).ChangeFragment(getString(R.string.ussd_sms), new SMSstripFragmentHome());
            }
        });
        searchBox = (EditText) view.findViewById(R.id.contact_layout_editxt_search);
        lnDelete = (LinearLayout) view.findViewById(R.id.deleteLayout) ;
        btnDelete = (ImageView) view.findViewById(R.id.imageDelete);
        closeDelete = (ImageView) view.findViewById(R.id.imageCloseDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter drops its flagged rows first; the loop then drops the same entries
                // from data so later searches do not bring them back. It runs from the end so that
                // removing an element does not shift indexes still to be checked.
                adapter.removeAllPening();
                for (int i = data.size() - 1; i >= 0; i--) {
                    if (data.get(i).isRemove) {
                        data.remove(i);
                    }
                }
            }
        });
        closeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TurnOFFDelet();
            }
        });
        rlFind = (RelativeLayout)view. findViewById(R.id.contact_edittext_search_editback);
        chooseAll =(CheckBox) view.findViewById(R.id.checkBoxChooseAll);
        chooseAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Select-all only touches entries in the adapter's current data set, so while a
                // search is active only the matching rows are flagged.
                if(b)
                {
                    ChooseAll();
                }
                else
                {
                    UnChooseAll();
                }
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke replaces the adapter's data set with the filtered list and
                // redraws all rows.
                if(adapter != null && recyclerView != null) {
                    adapter.setmDataSet(searchInData(charSequence));
                    synchronized (adapter) {
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshDrawableState();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return  view;
    }

    /**
     * Callback the adapter uses to report a row tap, with the row position and whether it was a
     * long press.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(int index, boolean isLongClick);
    }

    /**
     * Builds interleaved sample entries: each pass adds an "AB" entry while i is below 5, a "BD"
     * entry while below 10 and an "EF" entry while below 15. With size 20 that gives 4 + 9 + 14 =
     * 27 entries, starting AB test 1, BD test 1, EF test 1, AB test 2; passes 15 to 20 add
     * nothing.
     */
    private List<ContactSMS> createList(int size)
    {
        List<ContactSMS> data = new ArrayList<ContactSMS>();
        for (int i = 1; i <= size; i++) {
            if(i<5)
            data.add(new ContactSMS("AB test "+i,"0900000000","00:00"));
            if(i<10)
                data.add(new ContactSMS("BD test "+i,"0900000000","00:00"));
            if(i<15)
                data.add(new ContactSMS("EF test "+i,"0900000000","00:00"));
        }
        return  data;
    }

    private CheckBox chooseAll;
    private LinearLayout lnDelete;
    private ImageView btnDelete,closeDelete;
    /**
     * Flags every row in the adapter's data set for removal and redraws so the checkboxes show as
     * checked.
     */
    private void ChooseAll()
    {
        if(adapter != null && recyclerView != null) {
            for (int i = 0; i < adapter.getmDataSet().size(); i++) {
                adapter.getmDataSet().get(i).isRemove = true;
            }
            synchronized (adapter) {
                adapter.notifyDataSetChanged();
                recyclerView.refreshDrawableState();
            }
        }
    }
    /**
     * Clears the removal flag on every row in the adapter's data set.
     */
    private void UnChooseAll()
    {
        if(adapter != null && recyclerView != null) {
            for (int i = 0; i <adapter.getmDataSet().size(); i++) {
            adapter.getmDataSet().get(i).isRemove = false;
            }
            synchronized (adapter) {
                adapter.notifyDataSetChanged();
                recyclerView.refreshDrawableState();
            }
        }
    }

    /**
     * Rows already on screen are changed directly because they are not rebound until
     * notifyDataSetChanged runs; setShowCheckBox covers rows bound later. Nothing happens if the
     * delete bar or search bar is missing.
     */
    private void TurnOnDelet()
    {
        if (adapter != null && recyclerView != null) {
            LinearLayout mlnDelete = lnDelete;
            if (mlnDelete != null && rlFind != null) {
                mlnDelete.setVisibility(View.VISIBLE);
                rlFind.setVisibility(View.GONE);
                adapter.setShowCheckBox(true);
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View llContent = recyclerView.getChildAt(i);
                    CheckBox box = (CheckBox) llContent.findViewById(R.id.checkBox2);
                    RoundedImageView imgPhoto = (RoundedImageView) llContent.findViewById(R.id.contact_list_item_contact_img);
                    box.setVisibility(View.VISIBLE);
                    imgPhoto.setVisibility(View.GONE);
                    box.requestLayout();
                }
                synchronized (recyclerView) {
                    adapter.notifyDataSetChanged();
                    recyclerView.refreshDrawableState();
                }
            }
        }
    }
    /**
     * Restores the search bar and hides the checkboxes; removal flags set earlier are kept on the
     * entries.
     */
    private void TurnOFFDelet()
    {
        if(adapter != null && recyclerView != null) {
            LinearLayout mlnDelete = lnDelete;
            if (mlnDelete != null && rlFind != null) {
                mlnDelete.setVisibility(View.GONE);
                rlFind.setVisibility(View.VISIBLE);
                adapter.setShowCheckBox(false);
                recyclerView.invalidate();
                synchronized (adapter) {
                    adapter.notifyDataSetChanged();
                    recyclerView.refreshDrawableState();
                }
            }
        }
    }
    private EditText searchBox;

    /**
     * A contact entry with a removal flag for delete mode and its own message list, which starts
     * empty. As an inner class, each instance is tied to the fragment that created it.
     */
    public class ContactSMS extends  ContactObject
    {
         public boolean isRemove;
         ArrayList<String> SMSs;
        public ContactSMS(String Name, String PhoneNumbers,String time) {
            this.setTime(time);
            this.setName(Name);
            this.setPhoneNumber(PhoneNumbers);
            isRemove = false;
            SMSs = new ArrayList<>();

        }
    }
    List<ContactSMS> searchInData(CharSequence oSearch)
    {

       ArrayList<ContactSMS> result = new  ArrayList<ContactSMS> ();
        // An empty String query returns data itself rather than a copy. An empty Editable is not
        // equal to "", but the loop then matches every name because every string contains the
        // empty string, so all entries come back in a new list.
        if(oSearch==null || "".equals(oSearch))
        {
            return data;
        }
        for(ContactSMS contact : data) {
            // Case-insensitive substring match on the name only; for example "bd" matches "BD test
            // 3".
            if (contact.getName().toLowerCase().contains(oSearch.toString().toLowerCase())) {
                result.add(contact);
            }

        }
        return result;
    }

    /**
     * get list contact from phone
     */
    private List<ContactObject> getListContactFromPhone() {
        List<ContactObject> contacts = new ArrayList<>();
        try {
            // Only contacts with at least one phone number are read, sorted by contact id.
            String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER};

            Cursor phones = getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1" ,
                    null, ContactsContract.Contacts._ID);
            if (phones != null && phones.getCount() > 0)
                while (phones.moveToNext()) {
                    ContactObject contactObject = new ContactObject();
                    String id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
                    contactObject.setContactId(id);
                    contactObject.setName(phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    contactObject.setPhoneNumber(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    //load image
                    if (phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)) == 0) {
                        contactObject.setUriPhoto(null);
                    } else {
                        long contactIdNumber = Long.parseLong(id);
                        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactIdNumber);
                        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                        contactObject.setUriPhoto(photoUri);
                    }
                    contacts.add(contactObject);

                }
            if (phones != null) {
                phones.close();
            }
        }catch (Exception exception){
        }
        return contacts;
    }
    /**
     * Phone contacts are indexed by phone number; each given entry whose number matches takes that
     * contact's display name, and entries without a match are kept unchanged. Order follows the
     * given list.
     */
    private List<ContactSMS>  mergeContactAndSMSs (List<ContactSMS> contactSMStable){
        List<ContactObject> listContactFromPhone = getListContactFromPhone();
        HashMap<String,ContactSMS> contactSMSHashMap = new HashMap<>();
        for (ContactObject contactObject:listContactFromPhone)
            contactSMSHashMap.put(contactObject.getPhoneNumber(),( ContactSMS) contactObject);
        ArrayList<ContactSMS> result = new ArrayList<>();
        for(ContactSMS contact : contactSMStable) {
            if (contactSMSHashMap.containsKey( contact.getPhoneNumber())){
                contact.setName(contactSMSHashMap.get(contact.getPhoneNumber()).getName());
            }
            result.add(contact);

        }
        return result;

    }
}
