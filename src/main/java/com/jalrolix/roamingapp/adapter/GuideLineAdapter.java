/*
 * Shows a RecyclerView list of DummyGuid items, each with a title, an optional icon and a check or
 * expand marker, and forwards row taps to the fragment's listener. On each bind it reads the
 * stored current language from shared preferences. Among language rows, only the one whose link
 * matches that value is marked.
 */
package com.jalrolix.roamingapp.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.fragment.GuideLineFragment;
import com.jalrolix.roamingapp.fragment.dummy.DummyGuid;

import java.util.List;

public class GuideLineAdapter extends RecyclerView.Adapter<GuideLineAdapter.ViewHolder> {

    private final List<DummyGuid.DummyItem> mValues;
    /**
     * May be null, in which case taps are ignored.
     */
    private final GuideLineFragment.OnListFragmentInteractionListener mListener;

    public GuideLineAdapter(List<DummyGuid.DummyItem> items, GuideLineFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.txtTitle.setText(mValues.get(position).title);
        // Read on every bind, so a language stored elsewhere shows up the next time a row is
        // bound; "vi" is used when nothing is stored.
        SharedPreferences mSharedPreferences = holder.mView.getContext()
                .getSharedPreferences("dbmanagers", Activity.MODE_PRIVATE);
        String name = mSharedPreferences.getString("current_language", "vi");

        // Type 0 always shows the expand icon. Type 1 shows the check only when link equals the
        // stored language. Other types leave imgCheck as it was, which for a recycled holder is
        // the previous row's state.
        switch (holder.mItem.type){
            case 0:
                holder.imgCheck.setImageDrawable(holder.mView.getContext().getResources().getDrawable(R.drawable.ico_expand));
                holder.imgCheck.setVisibility(View.VISIBLE);
                break;
            case 1:
                // link must not be null for type 1 rows, since equals is called on it.
                if(holder.mItem.link.equals(name)){
                    holder.imgCheck.setVisibility(View.VISIBLE);
                }else {
                    holder.imgCheck.setVisibility(View.GONE);
                }
                break;
        }

        // Only a positive resource id sets the icon; otherwise the view keeps its previous
        // drawable and visibility.
        if(holder.mItem.icon_id > 0){
            holder.imgIcon.setImageDrawable(holder.mView.getContext().getResources().getDrawable(holder.mItem.icon_id));
            holder.imgIcon.setVisibility(View.VISIBLE);
        }

        holder.txtTitle.setText(mValues.get(position).title);

        // holder.mItem is read at click time, so the listener reports whatever item was last bound
        // to this holder.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null mValues makes size() throw; that is caught and reported as an empty list.
        try{
            return mValues.size();
        }catch (Exception ex){
            return 0;
        }

    }

    /**
     * Holds the row's views, found once at creation, and the item bound most recently.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public final View mView;
        public final TextView txtTitle;
        public final ImageView imgIcon;
        public final ImageView imgCheck;
        public DummyGuid.DummyItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtTitle = (TextView) view.findViewById(R.id.title);
            imgIcon = (ImageView) view.findViewById(R.id.icon);
            imgCheck = (ImageView) view.findViewById(R.id.check);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + txtTitle.getText() + "'";
        }
    }
}
