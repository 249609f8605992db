/*
 * Shows the static DummyUsedCallSms.ITEMS in a RecyclerView, either as a single-column list or as
 * a grid. newInstance stores the column count in the arguments bundle, and onCreate reads it back
 * into mColumnCount. onCreateView then picks the layout manager from that count and passes the
 * items and mListener to the adapter.
 */
package com.jalrolix.roamingapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.fragment.dummy.DummyUsedCallSms;
import com.jalrolix.roamingapp.fragment.dummy.MyUsedCallSmsRecyclerViewAdapter;

/**
 * A fragment representing a list of Items.
 */
public class UsedCallSmsFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 when the fragment has no arguments bundle, which gives a single-column list.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public UsedCallSmsFragment() {
    }

    @SuppressWarnings("unused")
    public static UsedCallSmsFragment newInstance(int columnCount) {
        UsedCallSmsFragment fragment = new UsedCallSmsFragment();
        Bundle args = new Bundle();
        // The count is kept in the arguments bundle rather than only in a field, so the framework
        // restores it when it recreates the fragment through the empty constructor.
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A layout manager and adapter are attached only when the inflated root is itself a
        // RecyclerView; any other root is returned as inflated.
        View view = inflater.inflate(R.layout.fragment_usedcallsms_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // Zero and negative counts also take the linear branch, so GridLayoutManager only ever
            // gets two or more spans; for example, a count of 3 gives a three-column grid.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            recyclerView.setAdapter(new MyUsedCallSmsRecyclerViewAdapter(DummyUsedCallSms.ITEMS, mListener));
        }
        return view;
    }

    /**
     * Callback for interactions with items of this list.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Receives the tapped item; an implementation reaches the list only through the mListener
         * value passed to the adapter in onCreateView.
         */
        void onListFragmentInteraction(DummyUsedCallSms.DummyItem item);
    }
}
