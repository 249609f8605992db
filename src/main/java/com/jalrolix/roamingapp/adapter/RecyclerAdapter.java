/*
 * Shows a list of FragmentViewSMSTrip.ContactSMS rows in a RecyclerView, each inside a
 * swipe-reveal row whose hidden delete area removes that contact. Binding wires each row to the
 * shared listener for taps and long presses, and a check box writes straight into the contact's
 * isRemove flag. setShowCheckBox switches rows between the contact image and the check box when
 * they are next bound, and removeAllPening then drops every flagged contact. The list is kept by
 * reference, so removals here change the caller's list too; saveStates and restoreStates carry the
 * swipe positions through a Bundle.
 */
package com.jalrolix.roamingapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.fragment.FragmentViewSMSTrip;

import java.util.ArrayList;
import java.util.List;

import tamptt.com.swiperlist.SwipeRevealLayout;
import tamptt.com.swiperlist.ViewBinderHelper;

public class RecyclerAdapter extends RecyclerView.Adapter {

    /**
     * The constructor and setmDataSet replace this list and may pass null, which is why
     * getItemCount and onBindViewHolder both check for it.
     */
    private List<FragmentViewSMSTrip.ContactSMS> mDataSet = new ArrayList<FragmentViewSMSTrip.ContactSMS>();
    private LayoutInflater mInflater;
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    FragmentViewSMSTrip.OnListFragmentInteractionListener listener;
    /**
     * Read only in onBindViewHolder, so a change made through setShowCheckBox appears once rows
     * are bound again, for example after notifyDataSetChanged.
     */
    boolean showCheckBox = false;


    public RecyclerAdapter(Context context, List<FragmentViewSMSTrip.ContactSMS> data, FragmentViewSMSTrip.OnListFragmentInteractionListener listerner) {
        mDataSet = data;
        mInflater = LayoutInflater.from(context);
        this.listener = listerner;
    }

    public void setmDataSet(List<FragmentViewSMSTrip.ContactSMS> dataSet) {
        this.mDataSet = dataSet;
    }

    public List<FragmentViewSMSTrip.ContactSMS> getmDataSet() {
        return mDataSet;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = mInflater.inflate(R.layout.row_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        View view = mInflater.inflate(R.layout.row_list, null, false);

        // When the position no longer fits the list, binding is skipped and the holder keeps
        // whatever it showed before.
        if (mDataSet != null && position >= 0 && position < mDataSet.size()) {
            final ViewHolder h = (ViewHolder) holder;
            final FragmentViewSMSTrip.ContactSMS data = mDataSet.get(position);
            // The contact's name is the id under which the helper tracks this row's open or closed
            // swipe state.
            binderHelper.bind(h.swipeLayout, data.getName());
            h.bind(data);
            // position is captured when the row is bound, so these click handlers act on that
            // index as it stood at bind time.
            h.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(position);
                    notifyDataSetChanged();
                }
            });

            h.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onListFragmentInteraction(position, false);
                }
            });

            h.item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onListFragmentInteraction(position, true);
                    // Returning true consumes the long press, so no tap follows it.
                    return true;
                }
            });

            // The listener is replaced before setChecked below, so restoring the box on a recycled
            // holder writes to this row's contact and not to the one shown there earlier; the
            // callback it fires only copies isRemove back onto itself.
            h.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    data.isRemove = isChecked;
                }
            });

            // INVISIBLE rather than GONE keeps the hidden view's space in the layout, so the title
            // does not move when the mode changes.
            if (showCheckBox) {
                h.imgContact.setVisibility(View.INVISIBLE);
                h.checkBox.setVisibility(View.VISIBLE);
            } else {
                h.checkBox.setVisibility(View.INVISIBLE);
                h.imgContact.setVisibility(View.VISIBLE);
            }

            h.checkBox.setChecked(data.isRemove);
            h.checkBox.setSelected(data.isRemove);

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    /**
     * Pair with restoreStates: the Bundle written here has to be the one read back for open swipe
     * rows to return as they were.
     */
    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private View item_layout;
        private View deleteLayout;
        private SwipeRevealLayout swipeLayout;
        final ImageView imgContact;
        final LinearLayout lnDelete;
        final CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            swipeLayout = (SwipeRevealLayout) view.findViewById(R.id.swipe_layout);
            deleteLayout = view.findViewById(R.id.delete_layout);
            item_layout = view.findViewById(R.id.item_layout);
            textView = (TextView) view.findViewById(R.id.title_text_view);
            imgContact = (ImageView) view.findViewById(R.id.contact_list_item_contact_img);
            lnDelete = (LinearLayout) view.findViewById(R.id.lnDelete);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox2);
        }

        public void bind(FragmentViewSMSTrip.ContactSMS data) {
            textView.setText(data.getName());
        }
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside the list, so pos has to be
     * a current index; the item is removed by index and the removal is reported to the
     * RecyclerView.
     */
    public void remove(int pos) {
        FragmentViewSMSTrip.ContactSMS item = mDataSet.get(pos);
        if (mDataSet.contains(item)) {
            mDataSet.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Flagged contacts are collected first and removed in one removeAll call, so the list is not
     * changed while the loop walks it; a null or empty list returns at once.
     */
    public void removeAllPening() {
        if (mDataSet == null || mDataSet.isEmpty())
            return;

        ArrayList<FragmentViewSMSTrip.ContactSMS> listRemove = new ArrayList<>();

        for (int i = 0; i < mDataSet.size(); i++) {
            if (mDataSet.get(i).isRemove){
                listRemove.add(mDataSet.get(i));
            }
        }
        mDataSet.removeAll(listRemove);
        notifyDataSetChanged();
    }

    public void setShowCheckBox(boolean showCheckBox){
        this.showCheckBox = showCheckBox;
    }

}
