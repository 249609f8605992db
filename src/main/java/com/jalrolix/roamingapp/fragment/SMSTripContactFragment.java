/*
 * Shows the phone's contacts that have a number, lets the user filter them by typing, and turns a
 * chosen or typed number into an ACTION_CALL intent built by Utils.formatUSSDSms, or by
 * Utils.formatUSSDCallback for the adapter's first-position callback. onCreateView wires the views
 * and starts an AsyncTask that joins the Contacts and Phone provider tables off the main thread.
 * The task's result replaces contactsList and is pushed into the adapter. Each keystroke rebuilds
 * filterList from contactsList and switches the adapter between the two lists. Every dial path
 * first requests CALL_PHONE through PermissionsUtil, then logs the number, sends an analytics
 * event and starts the call.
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
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.adapter.ContactAdapter;
import com.jalrolix.roamingapp.adapter.USSD_SMSAdapter;
import com.jalrolix.roamingapp.model.ContactObject;
import com.jalrolix.roamingapp.model.PhoneNumberObject;
import com.jalrolix.roamingapp.permission.PermissionListener;
import com.jalrolix.roamingapp.permission.PermissionsUtil;
import com.jalrolix.roamingapp.utils.ContactUtil;
import com.jalrolix.roamingapp.utils.Utils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The fragment is its own TextWatcher for the search box; only onTextChanged does any work.
 */
@SuppressLint({"SimpleDateFormat","DefaultLocale"})
public class SMSTripContactFragment extends Fragment  implements TextWatcher{

	private ListView contactLstView;
	// Full list from the last contact load. It starts empty, and onPostExecute replaces it with
	// the loaded list or with null when nothing was found, so the adapter must be handed the new
	// list through updateAdapter.
	private List<ContactObject> contactsList;
	// Reused buffer for the current search matches; cleared and refilled on every text change.
	private List<ContactObject> filterList;
	private View mView;
	private USSD_SMSAdapter contactAdapter;
	private ImageView editBack;
	private String searchString;
	private Context context;
	private boolean isNetworkError;
	private boolean isNoData ;
	private boolean isNoConnection;
    private DisplayMetrics metrics;
	private ProgressDialog prDialog;
	// Set in onAttach and used where an Activity is needed: the progress dialog and the window's
	// display metrics.
	private Activity activityAttach;
	private Object searchLock = new Object();
	private EditText searchBox;
	// Kept so that onDestroyView can cancel the load started by the latest onCreateView.
	private AsyncTask<String, Void, List<ContactObject>> contactsTask;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activityAttach = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.ussd_sms_layout, container, false);
		context = getActivity();
		contactsList = new ArrayList<>();
		filterList = new ArrayList<>();
		// Callback the adapter invokes with a row's item and position. Position 0 starts the
		// callback dial and any other position starts the SMS dial; both use the same fixed
		// number, not the item's.
		OnListFragmentInteractionListener mListener = new OnListFragmentInteractionListener() {
			@Override
			public void onListFragmentInteraction(ContactObject item, int position) {
				if (position == 0) {
					PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
						@Override
						public void permissionGranted(@NonNull String[] permission) {
							// Re-checks the grant, because ACTION_CALL needs CALL_PHONE; if it is
							// still missing, the tap does nothing.
							if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								return;
							}
							Intent intent = new Intent(Intent.ACTION_CALL);
							// The number is logged before the dialer starts, so the attempt is
							// recorded even if startActivity then fails.
							Utils.saveLogCallUSSD(getContext(),"0900000000");
							intent.setData(Uri.parse("tel:" + Utils.formatUSSDCallback("0900000000")));
							MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder().setCategory("Roaming callback").setAction("Call").setLabel("Call Use Keypad").build());
							getContext().startActivity(intent);
						}

						@Override
						public void permissionDenied(@NonNull String[] permission) {
						}
					}, new String[]{Manifest.permission.CALL_PHONE});
				} else {
					PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
						@Override
						public void permissionGranted(@NonNull String[] permission) {
							if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								return;
							}
							Intent intent = new Intent(Intent.ACTION_CALL);
							Utils.saveLogSmsUSSD(getContext(),"0900000000");
							intent.setData(Uri.parse("tel:" + Utils.formatUSSDSms("0900000000")));
							MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder().setCategory("Roaming callback").setAction("Sms").setLabel("Sms Use Keypad").build());
							context.startActivity(intent);
						}

						@Override
						public void permissionDenied(@NonNull String[] permission) {
						}
					}, new String[]{Manifest.permission.CALL_PHONE});
				}
			}
		};
		// The adapter starts on the empty contactsList; onPostExecute and onTextChanged later
		// replace its data through updateAdapter.
		contactAdapter = new USSD_SMSAdapter(getActivity(), R.layout.contact_list_item, contactsList,"2",mListener);
		contactLstView = (ListView) mView.findViewById(R.id.contact_layout_lstview);
		contactLstView.setAdapter(contactAdapter);
		
		editBack = (ImageView) mView.findViewById(R.id.contact_edittext_search_edit_back_icon);
		// The clear-search icon stays hidden until the search box holds non-blank text.
		editBack.setVisibility(View.INVISIBLE);
		searchBox = (EditText) mView.findViewById(R.id.contact_layout_editxt_search);
		ImageView img = (ImageView)mView.findViewById(R.id.imageView7);
	    img.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                // Typed input is dialed only if, after trimming, it matches Android's
	                // Patterns.PHONE; otherwise a toast asks for a number and nothing is dialed.
	                String strInput = searchBox.getText().toString().trim();
	                if (strInput != null && !strInput.equals("") && Patterns.PHONE.matcher(strInput).matches()) {
		                ContactObject contact = new ContactObject();
		                contact.setPhoneNumber(strInput);
		                CallSMS(contact);
	                } else {
		                Toast.makeText(context,"please input number phone!",Toast.LENGTH_LONG).show();
	                }

	            }

	        });
        // Because this listener is registered here, every edit reruns the filter, including the
        // setText and clear calls made by the click handlers.
        searchBox.addTextChangedListener(this);
        metrics = new DisplayMetrics();
        activityAttach.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Listeners are attached only after editBack, searchBox and the list view are found. The
		// load starts last, so its result lands in an adapter that already exists.
		initOnClick();
		displaycontact();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// The load's done step updates this view's adapter and dialog, so it ends with them.
		// onCreateView starts a new load.
		contactsTask.cancel(false);
		// Dismisses the dialog here because a cancelled AsyncTask runs onCancelled instead of
		// onPostExecute, which would otherwise leave the dialog showing.
		showProgressDialog(false, null);
		super.onDestroyView();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Matching ignores case: the query is trimmed, upper-cased and split on single spaces, and
		// every word must be found. Consecutive spaces produce empty words, which indexOf finds at
		// 0 in any name, so those words match every contact.
		searchString = searchBox.getText().toString().trim().toUpperCase();
		String[] lstWord = searchString.split(" ");
		filterList.clear();
		// Blank input leaves search mode, which restores the full list below.
		inSearchMode = (searchString.length() > 0);
		if (contactsList != null && contactsList.size() > 0) {
			for (ContactObject contact : contactsList) {
				int countSiml = 0;
				int countDiff = 0;
				for (int i = 0; i < lstWord.length; i++) {
					// A word counts if it appears in the upper-cased name or anywhere in the phone
					// number.
					if (contact.getName().toUpperCase().indexOf(lstWord[i]) > -1 || contact.getPhoneNumber().indexOf(lstWord[i]) > -1) {
						countSiml++;
					}
					// This pass compares against the accent-stripped name. For example, the query
					// AN 09 matches a contact named Ân with number 0912...: the raw name ÂN lacks
					// AN, but the stripped name AN contains it and the number contains 09, so
					// countDiff reaches 2 of 2.
					if (deAccent(contact.getName()).toUpperCase().indexOf(lstWord[i]) > -1 || contact.getPhoneNumber().indexOf(lstWord[i]) > -1) {
						countDiff++;
					}
				}
				// A contact is kept when all words match under either comparison; the else-if
				// stops it from being added twice.
				if (countSiml == lstWord.length) {
					filterList.add(contact);
				} else if (countDiff == lstWord.length) {
					filterList.add(contact);
				}
			}
		}
        // Search mode decides which list the adapter shows; the back icon is visible only while
        // searching.
        if (!inSearchMode) {
			contactAdapter.setInSearchMode(false);
            editBack.setVisibility(View.INVISIBLE);
            contactAdapter.updateAdapter(contactsList,"2");
            contactAdapter.notifyDataSetChanged();
        } else {
			editBack.setVisibility(View.VISIBLE);
			contactAdapter.setInSearchMode(true);
			contactAdapter.updateAdapter(filterList,"2");
			contactAdapter.notifyDataSetChanged();
        }
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	
	// Returns a new instance each time; nothing from the receiver is carried over.
	public SMSTripContactFragment getInstance() {
		return new SMSTripContactFragment();
	}
	
	private void initOnClick() {
		editBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty query, which restores the
				// full list and hides this icon.
				searchBox.getText().clear();
			}
		});

		contactLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int selItem, long id) {
				// selItem indexes the adapter's current data, which is the filtered list while
				// searching. The chosen contact is also shared through ContactUtil's static field.
				ContactUtil.contactSelectSMS = contactAdapter.getItem(selItem);
				final String number = ContactUtil.contactSelectSMS.getPhoneNumber();
				// Writing the number into the search box reruns the filter, which narrows the list
				// to contacts whose name or number contains that number.
				searchBox.setText(number);

				PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
					@Override
					public void permissionGranted(@NonNull String[] permission) {
						if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							return;
						}
						Intent intent = new Intent(Intent.ACTION_CALL);
						Utils.saveLogSmsUSSD(getActivity(), number);
						intent.setData(Uri.parse("tel:"+Utils.formatUSSDSms(number)));
						MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder().setCategory("Roaming callback").setAction("Sms").setLabel("Sms Use Keypad").build());
						startActivityForResult(intent, 1);
					}

					@Override
					public void permissionDenied(@NonNull String[] permission) {
					}
				}, new String[]{Manifest.permission.CALL_PHONE});
			}
		});
	}
    // Dials a typed number through the SMS format. A number that fails Patterns.PHONE is dropped
    // silently; this is a second check after the one in the click handler.
    private void CallSMS(ContactObject contact){
        final String number=contact.getPhoneNumber();
        if (Patterns.PHONE.matcher(number).matches()) {
            PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Utils.saveLogSmsUSSD(getContext(),number);
                    intent.setData(Uri.parse("tel:"+Utils.formatUSSDSms(number)));
                    MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder().setCategory("Roaming callback").setAction("Sms").setLabel("Sms Use Keypad").build());
                    getContext().startActivity(intent);
                }

                @Override
                public void permissionDenied(@NonNull String[] permission) {}
            }, new String[]{Manifest.permission.CALL_PHONE});
        }
    }

	/** Shows or hides the progress dialog */
	private void showProgressDialog(boolean isShow, String message) {
		// The dialog is created once on the attached activity and then reused. A null message
		// keeps the previous text, and hiding before any show does nothing. The user cannot cancel
		// it, so only this method dismisses it.
		if (isShow) {
			if (prDialog == null)
				prDialog = new ProgressDialog(activityAttach);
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

	// Reads every contact that has at least one number, in _ID order, keeping its id, display name
	// and photo URI. Any exception ends the read and returns the contacts gathered so far, so the
	// result is never null but may be partial or empty.
	public List<ContactObject> getListContactFromPhone() {
		List<ContactObject> contactList = new ArrayList<>();
		String[] projection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.HAS_PHONE_NUMBER };
		try{
			// Run query
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1";
			String sortOrder = ContactsContract.Contacts._ID;
			Cursor cur = context.getContentResolver().query(uri, projection, selection, null, sortOrder);

			if(cur != null && cur.getCount() > 0){
				while(cur.moveToNext()){
					ContactObject container = new ContactObject();
					String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					container.setContactId(contactId);
					container.setName(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
					int photoId = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
					// PHOTO_ID 0 means no photo. Otherwise the URI points to the contact's photo
					// subdirectory; for example, contact 42 gives Contacts.CONTENT_URI/42/photo.
					if(photoId == 0){
						container.setUriPhoto(null);
					}else{
						long contactID = Long.parseLong(contactId);
						Uri contactPhotoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID),ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
						container.setUriPhoto(contactPhotoUri);
					}
					contactList.add(container);
				}
				cur.close();
			}
		} catch(Exception c){
		}
		return contactList;
	}

	// Reads every phone row with its number and owning contact id, sorted by contact id.
	// Exceptions are swallowed, and whatever was built so far is returned.
	public ArrayList<PhoneNumberObject> getListPhoneNumberFromPhone() {
		ArrayList<PhoneNumberObject> contactNumbersList = new ArrayList<>();
		try{
			ContentResolver cr = context.getContentResolver();
			final String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
			Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,projection,null,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			if (phones != null){
				while (phones.moveToNext()) {
					PhoneNumberObject phone = new PhoneNumberObject();
					String number = phones.getString(phones.getColumnIndex(projection[0]));
					phone.setContactId(phones.getString(phones.getColumnIndex(projection[1])));
					// A leading +84 or 84 is replaced by 0: +84912345678 and 84912345678 both
					// become 0912345678. The second rule applies to any number that starts with
					// those two digits.
					if(number.startsWith("+84")){
						number = "0"+number.substring(3);
					}else if(number.startsWith("84")){
						number = "0"+number.substring(2);
					}
					phone.setNumber(number);
					contactNumbersList.add(phone);
				}
			}
			phones.close();
		} catch(Exception ex){
		}
		return contactNumbersList;
	}

	// Joins the two reads by contact id, so each contact gets one number. Contacts without a phone
	// row, and phone rows without a matching contact, are dropped. The order follows the HashMap's
	// iteration, not _ID. Returns null when nothing joins, which onPostExecute treats as no data.
	private List<ContactObject> getAllContactAndPhoneNumber(){
		List<PhoneNumberObject> phoneNumbers = getListPhoneNumberFromPhone();
		List<ContactObject> contactList = getListContactFromPhone();
		if(phoneNumbers == null || contactList == null){
			return null;
		}else{
			Map<String,ContactObject> mapContacts = new HashMap<>();
			Map<String,PhoneNumberObject> mapPhoneNumbers = new HashMap<>();
			for (ContactObject contactObject : contactList) {
				mapContacts.put(contactObject.getContactId(), contactObject);
			}
			// Keep only the first number of each contact
			for (PhoneNumberObject phoneNumberObject : phoneNumbers) {
				if(mapPhoneNumbers.containsKey(phoneNumberObject.getContactId())){
					continue;
				}
				// Because the phone query sorts by contact id, the row kept for each contact is
				// the first one the provider returns for it.
				mapPhoneNumbers.put(phoneNumberObject.getContactId(), phoneNumberObject);
			}
			List<ContactObject> listContacts = new ArrayList<>();
			for (Map.Entry<String, PhoneNumberObject> entry : mapPhoneNumbers.entrySet()) {
				String contactId = entry.getKey();
				if(mapContacts.containsKey(contactId)){
					ContactObject contactResponse = mapContacts.get(contactId);
					// Sets the number on the ContactObject from the contact read, so the returned
					// list holds those same objects.
					contactResponse.setPhoneNumber(entry.getValue().getNumber());
					listContacts.add(contactResponse);
				}
			}
			if (listContacts.size() == 0) {
				return null;
			}
			return listContacts;
		}
	}
    
    public SMSTripContactFragment() {
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String deAccent(String str) {
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD); 
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }
	
	// True while the trimmed search text is non-empty; set on every text change.
	private boolean inSearchMode = false;
	private ContactAdapter.ClickServiceListener clickSvListener = new ContactAdapter.ClickServiceListener() {
		@Override
		public void OnClickService(final ContactObject contact) {

		}
	};
	private View.OnClickListener callButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};
	
	private void displaycontact() {
		getContactsAsyncTask();
	}
	
	private void getContactsAsyncTask(){
		// The content-resolver queries run in doInBackground, off the main thread. The dialog is
		// shown before they start and dismissed afterwards whether or not anything was found, or
		// when the view goes first.
		contactsTask = new AsyncTask<String, Void, List<ContactObject>>() {

			protected void onPreExecute() {
				showProgressDialog(true, getResources().getString(R.string.contact_please_wait));
			};
			@Override
			protected List<ContactObject> doInBackground(String... params) {
				return getAllContactAndPhoneNumber();
			}

			protected void onPostExecute(List<ContactObject> jsonResponse){
				super.onPostExecute(jsonResponse);
				// contactsList now holds the loaded list, or null when nothing was found; in the
				// null case the adapter keeps its previous data.
				contactsList = jsonResponse;
				if (contactsList != null) {
					contactAdapter.updateAdapter(contactsList,"2");
					contactAdapter.notifyDataSetChanged();
				}
				showProgressDialog(false, null);
			}
		}.execute();
	}

	// Row-action callback handed to USSD_SMSAdapter; the position tells the fragment which dial
	// path to take.
	public interface OnListFragmentInteractionListener {
		void onListFragmentInteraction(ContactObject item, int position);
	}
}
