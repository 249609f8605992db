/*
 * Binds contacts to list rows that show name, number and photo, with call and SMS buttons that
 * pass the row's contact to a listener. The constructor and updateAdapter sort the list with
 * ContactItemComparator and build a ContactsSectionIndexer over it; updateAdapter skips the sort
 * when the id string ends in "3". getView asks that indexer whether a row starts a section and,
 * unless search mode is on, shows the section title above it. Count and items come from the
 * adapter's own contactsList field, and rows are recycled through a ViewHolder kept in each row's
 * tag.
 */
package com.jalrolix.roamingapp.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.fragment.SMSTripContactFragment;
import com.jalrolix.roamingapp.model.ContactObject;
import com.jalrolix.roamingapp.utils.ContactItemComparator;
import com.jalrolix.roamingapp.utils.ContactsSectionIndexer;
import com.jalrolix.roamingapp.utils.RoundedImageView;

import java.util.Collections;
import java.util.List;

public class USSD_SMSAdapter extends ArrayAdapter<ContactObject> {

    /**
     * Passed on to ContactsSectionIndexer; in updateAdapter, an ending of "3" also skips sorting.
     */
    private String idF = "";
    private int mResource;
    private FragmentActivity mContext;
    private List<ContactObject> contactsList;
    private View rowView;
    /**
     * Receives the tapped contact, with 0 for the call button and 1 for the SMS button.
     */
    SMSTripContactFragment.OnListFragmentInteractionListener listener;

    private TextView sectionTextView;
    private boolean inSearchMode = false;
    /**
     * Set only when a non-empty list arrives; with an empty or null list getCount is 0, so no row
     * asks for it.
     */
    private ContactsSectionIndexer indexer = null;

    public USSD_SMSAdapter(FragmentActivity context, int resource, List<ContactObject> objects, String idF,
                           SMSTripContactFragment.OnListFragmentInteractionListener listener) {
        super(context, resource, objects);
        this.idF = idF;
        mResource = resource;
        mContext = context;
        contactsList = objects;
        this.listener = listener;


        if (contactsList != null && contactsList.size() > 0) {

            if (idF.equals("3")) {
                // No row has been inflated yet, so the section view may not exist
                if (sectionTextView != null) {
                    sectionTextView.setVisibility(View.GONE);
                }
                // Sorts the caller's list in place, the same object held as contactsList, so the
                // indexer sees the sorted order.
                Collections.sort(objects, new ContactItemComparator());
                setIndexer(new ContactsSectionIndexer(objects, idF));
            } else {
                Collections.sort(objects, new ContactItemComparator());
                setIndexer(new ContactsSectionIndexer(objects, idF));
            }


        }
    }

    public void updateAdapter(List<ContactObject> objects, String idF) {

        this.idF = idF;
        contactsList = objects;

        if (contactsList != null && contactsList.size() > 0) {

            if (this.idF.endsWith("3")) {
                // Here the list keeps the order the caller gave it; only the indexer is rebuilt.
                setIndexer(new ContactsSectionIndexer(contactsList, this.idF));
            } else {
                Collections.sort(objects, new ContactItemComparator());
                setIndexer(new ContactsSectionIndexer(contactsList, this.idF));
            }


        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return contactsList == null ? 0 : contactsList.size();
    }

    @Override
    public ContactObject getItem(int position) {
        return contactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        rowView = convertView;
        if (rowView == null) {
            // Rows are built only when no recycled view is offered; the holder and white
            // background are set once here and reused afterwards.
            rowView = mContext.getLayoutInflater().inflate(mResource, null);

            LinearLayout clickview = rowView.findViewById(R.id.contact_list_item1);
            clickview.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));


            final ViewHolder holder = new ViewHolder();

            holder.imgContact = (RoundedImageView) rowView.findViewById(R.id.contact_list_item_contact_img);
            holder.txtNameContact = (TextView) rowView.findViewById(R.id.contact_list_item_contact_name);
            holder.txtPhoneNumber = (TextView) rowView.findViewById(R.id.contact_phonenumber);
            holder.txtDate = (TextView) rowView.findViewById(R.id.contact_list_item_date);
            holder.ivType = (ImageView) rowView.findViewById(R.id.contact_list_item_type);
            holder.ibCall = (ImageButton) rowView.findViewById(R.id.contact_list_item_btn_call);
            holder.ibSms = (ImageButton) rowView.findViewById(R.id.contact_list_item_btn_sms);

            rowView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        try {
            final ContactObject item = contactsList.get(position);
            // A recycled row may carry state from another contact, so these views are reset before
            // binding; date and type stay hidden, and the buttons are invisible but still take
            // their space.
            holder.ivType.setVisibility(View.GONE);
            holder.txtDate.setVisibility(View.GONE);
            holder.ibCall.setVisibility(View.INVISIBLE);
            holder.ibSms.setVisibility(View.INVISIBLE);

            // Listeners are replaced on each bind so a reused row reports its current contact.
            holder.ibCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onListFragmentInteraction(item, 0);
                }
            });

            holder.ibSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onListFragmentInteraction(item, 1);
                }
            });
            this.sectionTextView = (TextView)
                    rowView.findViewById(R.id.sectionTextView);
            showSectionViewIfFirstItem(sectionTextView, item, position);

            holder.txtNameContact.setText(item.getName());
            holder.txtNameContact.setSelected(true);
            holder.txtPhoneNumber.setText(item.getPhoneNumber());
            // If the photo URI yields no drawable, the default avatar is shown instead.
            holder.imgContact.setImageURI(item.getUriPhoto());
            if (holder.imgContact.getDrawable() == null) {
                holder.imgContact.setImageResource((R.drawable.ic_avatar));
            }

        } catch (Exception e) {
            // Any failure while binding is printed, and the row is returned partly filled.
            e.printStackTrace();
        }

        return rowView;
    }

    /**
     * In search mode every header is hidden; otherwise a row gets its section title only when the
     * indexer marks its position as the first of a section, so one header appears per section.
     */
    public void showSectionViewIfFirstItem(TextView sectionTextView,
                                           ContactObject contact, int position) {
        if (inSearchMode) {
            sectionTextView.setVisibility(View.GONE);
        } else {
            if (indexer.isFirstItemInSection(position)) {
                String sectionTitle = indexer.getSectionTitle(contact
                        .getItemForIndex());
                sectionTextView.setText(sectionTitle);
                sectionTextView.setVisibility(View.VISIBLE);
            } else {
                sectionTextView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isInSearchMode() {
        return inSearchMode;
    }

    /**
     * Takes effect on rows bound after the change.
     */
    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    }

    public ContactsSectionIndexer getIndexer() {
        return indexer;
    }

    public void setIndexer(ContactsSectionIndexer indexer) {
        this.indexer = indexer;
    }


    private static class ViewHolder {
        ImageButton ibCall, ibSms;
        RoundedImageView imgContact;
        TextView txtNameContact;
        TextView txtPhoneNumber;
        TextView txtDate;
        ImageView ivType;
    }
}
