/*
 * Binds DummyUsedCallSms items to RecyclerView rows, inflating item_used_call_sms for each new
 * holder. Only the phone and network text are filled on bind. A click on a row passes the item
 * bound to that holder to the listener, when one is set. The adapter keeps the list it was given,
 * so later changes to that list show only after the adapter is notified.
 */
package com.jalrolix.roamingapp.fragment.dummy;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.fragment.UsedCallSmsFragment;

import java.util.List;

public class MyUsedCallSmsRecyclerViewAdapter extends RecyclerView.Adapter<MyUsedCallSmsRecyclerViewAdapter.ViewHolder> {

    private final List<DummyUsedCallSms.DummyItem> mValues;
    private final UsedCallSmsFragment.OnListFragmentInteractionListener mListener;

    public MyUsedCallSmsRecyclerViewAdapter(List<DummyUsedCallSms.DummyItem> items,
            UsedCallSmsFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_used_call_sms, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Because holders are recycled, mItem is refreshed on every bind, so a click reports the
        // item currently shown and not one bound earlier.
        holder.mItem = mValues.get(position);
        holder.txtPhone.setText(mValues.get(position).phoneNumbe);
        holder.txtNetwork.setText(mValues.get(position).mnetwork);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; clicks then do nothing.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the size of the shared list at the moment RecyclerView asks.
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView txtPhone;
        public final TextView txtmoney;
        public final TextView txtNetwork;
        public final TextView txtDuration;
        public final TextView txtDate;
        public final TextView txtTime;
        public final ImageView imgIcon;
        public DummyUsedCallSms.DummyItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // These ids must exist in item_used_call_sms, or findViewById returns null.
            txtPhone = view.findViewById(R.id.textView6);
            txtNetwork = view.findViewById(R.id.textView7);
            txtDuration = view.findViewById(R.id.textView8);
            txtmoney = view.findViewById(R.id.textView9);
            txtDate = view.findViewById(R.id.textView10);
            txtTime = view.findViewById(R.id.textView11);
            imgIcon = view.findViewById(R.id.imageView4);
        }

        @Override
        public String toString() {
            // Appends the current text of the money view, quoted, to the default holder
            // description.
            return super.toString() + " '" + txtmoney.getText() + "'";
        }
    }
}
