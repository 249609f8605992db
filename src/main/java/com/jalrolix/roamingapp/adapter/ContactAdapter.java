/*
 * Binds ContactObject entries into list rows, each with an avatar, name, number, formatted time, a
 * type icon and call and SMS buttons, plus a section header on the first row of each section. The
 * constructor and updateAdapter sort the list with ContactItemComparator and build a
 * ContactsSectionIndexer from it. updateAdapter skips the sort when idf ends in "3". getView binds
 * each row and asks that indexer, through showSectionViewIfFirstItem, whether the row starts a
 * section, unless search mode is on. Each button logs the number, sends an analytics event, then
 * requests CALL_PHONE before dialling a tel: URI built by Utils.
 */
package com.jalrolix.roamingapp.adapter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.model.ContactObject;
import com.jalrolix.roamingapp.permission.PermissionListener;
import com.jalrolix.roamingapp.permission.PermissionsUtil;
import com.jalrolix.roamingapp.utils.ContactItemComparator;
import com.jalrolix.roamingapp.utils.ContactsSectionIndexer;
import com.jalrolix.roamingapp.utils.RoundedImageView;
import com.jalrolix.roamingapp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<ContactObject> {

    private int mResource;
    private FragmentActivity mContext;
    private List<ContactObject> contactsList;
    /**
     * Row being bound by the current getView call; it is overwritten at the start of every call.
     */
    private View rowView;
    /**
     * Section header of the most recently bound row, looked up again on each getView; null until a
     * row has been bound.
     */
    private TextView sectionTextView;
    /**
     * When true, showSectionViewIfFirstItem hides every section header.
     */
    private boolean inSearchMode = false;
    /**
     * Stays null if the adapter is created with a null or empty list and updateAdapter never
     * receives a non-empty one.
     */
    private ContactsSectionIndexer indexer = null;
    /**
     * Selects how the indexer groups items; the constructor tests it with equals("3") and
     * updateAdapter with endsWith("3").
     */
    private String idF = "";
    public static int totalCheckF3 = 0;
    public static int totalCheckF2 = 0;
    /**
     * Sorts the given list in place, so the caller's list order changes too, then indexes it. A
     * null or empty list leaves indexer null. When the list is non-empty, idf must not be null,
     * because equals is called on it.
     */
    public ContactAdapter(FragmentActivity context, int resource, List<ContactObject> contacts, String idf) {
        super(context, resource, contacts);
        this.idF = idf;
        mResource = resource;
        mContext = context;
        contactsList = contacts;
        if (contactsList != null && contactsList.size() > 0) {
            if (idF.equals("3")) {
                // No row has been inflated yet when the adapter is created
                if (sectionTextView != null) {
                    sectionTextView.setVisibility(View.GONE);
                }
                Collections.sort(contacts, new ContactItemComparator());
                setIndexer(new ContactsSectionIndexer(contacts, idF));
            } else {
                Collections.sort(contacts, new ContactItemComparator());
                setIndexer(new ContactsSectionIndexer(contacts, idF));
            }

        }
    }

    /**
     * Swaps the list read by getCount, getItem and getView. An empty or null list keeps the
     * previous indexer. When idf ends in "3" the list is indexed in the order given. Otherwise it
     * is sorted first. It does not refresh the view itself.
     */
    public void updateAdapter(List<ContactObject> contactsList, ClickServiceListener clickServiceListener, String idf) {
        this.idF = idf;
        this.contactsList = contactsList;
        if (contactsList != null && contactsList.size() > 0) {
            if (idF.endsWith("3")) {
                setIndexer(new ContactsSectionIndexer(contactsList, idF));

            } else {
                Collections.sort(contactsList, new ContactItemComparator());
                setIndexer(new ContactsSectionIndexer(contactsList, idF));
            }
        }

    }


    /**
     * The default body does nothing, so implementers override OnClickService only if they need it.
     */
    public interface ClickServiceListener {
        default void OnClickService(ContactObject contact) {
        }
    }

    @Override
    public int getCount() {
        // Follows contactsList, which updateAdapter can replace; a null list counts as empty.
        return contactsList == null ? 0 : contactsList.size();
    }

    @Override
    public ContactObject getItem(int position) {
        return contactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is re-sorted.
        return position;
    }

    /**
     * Reuses convertView when one is given. Otherwise it inflates mResource and caches the child
     * views in a ViewHolder stored as the tag. A recycled row keeps the state of the contact it
     * showed last, so every visibility is set again below.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = mContext.getLayoutInflater().inflate(mResource, null);
            LinearLayout linearLayout = ((LinearLayout) rowView.findViewById(R.id.contact_list_item1));
            linearLayout.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.imgContact = (RoundedImageView) rowView.findViewById(R.id.contact_list_item_contact_img);
            viewHolder.txtNameContact = (TextView) rowView.findViewById(R.id.contact_list_item_contact_name);
            viewHolder.txtPhoneNumber = (TextView) rowView.findViewById(R.id.contact_phonenumber);
            viewHolder.txtDate = (TextView) rowView.findViewById(R.id.contact_list_item_date);
            viewHolder.ivType = (ImageView) rowView.findViewById(R.id.contact_list_item_type);
            viewHolder.ibCall = (ImageButton) rowView.findViewById(R.id.contact_list_item_btn_call);
            viewHolder.ibSms = (ImageButton) rowView.findViewById(R.id.contact_list_item_btn_sms);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Any exception while binding, such as a time string that fails to parse, is printed. The
        // row is still returned with only the fields set before the failure.
        try {
            final ContactObject contactObject = contactsList.get(position);
            // Made visible again because a recycled row may have hidden the buttons for a contact
            // with no time.
            viewHolder.ibCall.setVisibility(View.VISIBLE);
            viewHolder.ibSms.setVisibility(View.VISIBLE);
            // Type "rSms" shows the message icon and "rCall" the call icon, compared ignoring
            // case; any other value, or null, hides the icon.
            if (contactObject.getType() != null && contactObject.getType().equalsIgnoreCase("rSms")) {
                viewHolder.ivType.setVisibility(View.VISIBLE);
                viewHolder.ivType.setImageResource(R.drawable.ic_message);

            } else if (contactObject.getType() != null && contactObject.getType().equalsIgnoreCase("rCall")) {
                viewHolder.ivType.setVisibility(View.VISIBLE);
                viewHolder.ivType.setImageResource(R.drawable.ic_call);
            } else {
                viewHolder.ivType.setVisibility(View.GONE);
            }
            // Looked up on every bind rather than kept in the holder, and also stored in the
            // field.
            sectionTextView = (TextView) rowView.findViewById(R.id.sectionTextView);
            showSectionViewIfFirstItem(sectionTextView, contactObject, position);
            viewHolder.txtNameContact.setText(contactObject.getName());
            viewHolder.txtNameContact.setSelected(true);
            viewHolder.txtPhoneNumber.setText(contactObject.getPhoneNumber());
            // With a type, the time is a yyyyMMddHHmmss string that is re-parsed and shown as
            // dd/MM/yyyy hh:mm. Without a type it is read as a long and formatted by Utils. A null
            // time hides both buttons.
            if (contactObject.getTime() != null) {
                if (contactObject.getType() != null) {


                    // One formatter parses with the input pattern, then applyPattern switches it
                    // to the output pattern for display.
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = format.parse(contactObject.getTime());
                    format.applyPattern("dd/MM/yyyy hh:mm");

                    viewHolder.txtDate.setText(format.format(date));
                } else {
                    // Long.parseLong throws NumberFormatException on non-numeric text, which the
                    // catch below absorbs.
                    viewHolder.txtDate.setText(Utils.convertTimestampToDate(Long.parseLong(contactObject.getTime()), "dd/MM/yyyy hh:mm"));
                }
            } else {
                // INVISIBLE hides the buttons while keeping their space in the row layout.
                viewHolder.ibCall.setVisibility(View.INVISIBLE);
                viewHolder.ibSms.setVisibility(View.INVISIBLE);
            }


            // If the URI yields no drawable, the default avatar is shown instead.
            viewHolder.imgContact.setImageURI(contactObject.getUriPhoto());
            if (viewHolder.imgContact.getDrawable() == null) {
                viewHolder.imgContact.setImageResource(R.drawable.ic_avatar);
            }

            // A fresh listener is set on each bind, capturing this row's contactObject, so a
            // recycled row acts on the contact it now shows.
            viewHolder.ibSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneNumber = contactObject.getPhoneNumber();
                    final Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // The number is logged and the analytics event sent before permission is
                    // requested, so both happen even if CALL_PHONE is then denied.
                    Utils.saveLogSmsUSSD(getContext(), phoneNumber);
                    // The tel: URI carries the number as rewritten by Utils.formatUSSDSms, not the
                    // raw number.
                    callIntent.setData(Uri.parse("tel:" + Utils.formatUSSDSms(phoneNumber)));
                    MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Roaming callback")
                            .setAction("Sms")
                            .setLabel("Sms Use Keypad")
                            .build());
                    // On grant, the permission is checked again and the call starts only if the
                    // system confirms it; on denial nothing happens.
                    PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] grantedPermission) {
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            getContext().startActivity(callIntent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] deniedPermission) {

                        }
                    }, new String[]{Manifest.permission.CALL_PHONE});
                }
            });
            // Same flow as the SMS button, but logged with saveLogCallUSSD, formatted with
            // formatUSSDCallback and tracked as action Call.
            viewHolder.ibCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneNumber = contactObject.getPhoneNumber();
                    final Intent callIntent = new Intent(Intent.ACTION_CALL);
                    Utils.saveLogCallUSSD(getContext(), phoneNumber);
                    callIntent.setData(Uri.parse("tel:" + Utils.formatUSSDCallback(phoneNumber)));
                    MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Roaming callback")
                            .setAction("Call")
                            .setLabel("Call Use Keypad")
                            .build());
                    PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] grantedPermission) {

                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            getContext().startActivity(callIntent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] deniedPermission) {

                        }
                    }, new String[]{Manifest.permission.CALL_PHONE});
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rowView;
    }

    /**
     * Shows the indexer's title for the item's getItemForIndex value only when the indexer reports
     * this position as the first of its section. indexer must be set whenever search mode is off.
     */
    public void showSectionViewIfFirstItem(TextView sectionTextView,
                                           ContactObject contactObject,
                                           int position) {

        // If we are in search mode, don't show the sections
        if (isInSearchMode()) {

            sectionTextView.setVisibility(View.GONE);

        } else if (indexer.isFirstItemInSection(position)) {

            String sectionTitle = indexer.getSectionTitle(contactObject.getItemForIndex());

            sectionTextView.setText(sectionTitle);
            sectionTextView.setVisibility(View.VISIBLE);

        } else {

            // Otherwise show a normal contact row without a section header
            sectionTextView.setVisibility(View.GONE);

        }
    }

    /**
     * Child views found once at inflation and reused through the row's tag.
     */
    private static class ViewHolder {
        TextView txtNameContact;
        TextView txtPhoneNumber;
        TextView txtDate;
        ImageView ivType;
        RoundedImageView imgContact;
        ImageButton ibSms;
        ImageButton ibCall;
    }

    public boolean isInSearchMode() {
        return inSearchMode;
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    }

    public ContactsSectionIndexer getIndexer() {
        return indexer;
    }

    /**
     * Replaced by the constructor and by updateAdapter; setting an indexer here does not re-sort
     * the list.
     */
    public void setIndexer(ContactsSectionIndexer indexer) {
        this.indexer = indexer;
    }


}
