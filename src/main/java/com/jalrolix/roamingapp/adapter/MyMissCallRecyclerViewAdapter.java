/*
 * Fills missed-call rows with a caller label, date and time. Each tap on the SMS or call icon is
 * passed to the fragment's listener as the item plus an action code. The label prefers the contact
 * name and falls back to the number.
 */
package com.jalrolix.roamingapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.fragment.MissCallFragment;
import com.jalrolix.roamingapp.fragment.dummy.DummyMissCall;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DummyMissCall.DummyItem} and makes a call to the
 * specified {@link MissCallFragment.OnListFragmentInteractionListener}.
 */
public class MyMissCallRecyclerViewAdapter extends RecyclerView.Adapter<MyMissCallRecyclerViewAdapter.ViewHolder> {

    private final List<DummyMissCall.DummyItem> mValues;
    /**
     * May be null, in which case icon taps are ignored.
     */
    private final MissCallFragment.OnListFragmentInteractionListener mListener;

    public MyMissCallRecyclerViewAdapter(List<DummyMissCall.DummyItem> items, MissCallFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_miss_call, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // The name is shown when it is non-null and non-empty; otherwise the number is shown.
        if(mValues.get(position).name != null && !mValues.get(position).name.equals("")){
            holder.txtPhone.setText(mValues.get(position).name);
        }else {
            holder.txtPhone.setText(mValues.get(position).number);
        }
        // Date and time are shown exactly as stored, without formatting.
        holder.txtDate.setText(mValues.get(position).date);
        holder.txtTime.setText(mValues.get(position).time);

        // The second argument tells the listener which icon was tapped: 0 for SMS here and 1 for
        // call below.
        holder.imgSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that SMS was chosen for this item.
                    mListener.onListFragmentInteraction(holder.mItem, 0);
                }
            }
        });

        holder.imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that a call was chosen for this item.
                    mListener.onListFragmentInteraction(holder.mItem, 1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Views are looked up once when the holder is created; mItem is replaced on each bind and read
     * by the click listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public final View mView;
        public final TextView txtPhone;
        public final TextView txtDate;
        public final TextView txtTime;
        public final ImageView imgSMS;
        public final ImageView imgCall;
        public DummyMissCall.DummyItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtPhone = (TextView) view.findViewById(R.id.textView12);
            txtDate = (TextView) view.findViewById(R.id.textView13);
            txtTime = (TextView) view.findViewById(R.id.textView14);
            imgSMS = (ImageView) view.findViewById(R.id.imageView5);
            imgCall = (ImageView) view.findViewById(R.id.imageView6);
        }

        @Override
        public String toString() {
            // Debug text combining the label, date and time shown in the row.
            return super.toString() + " '" + txtPhone.getText() +", "+txtDate.getText() +", "+txtTime.getText()+"'";
        }
    }
}
