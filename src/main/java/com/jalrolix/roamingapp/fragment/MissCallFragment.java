/*
 * Shows the missed-call list and lets the user answer an entry by SMS or by calling back, both
 * through a dialled code. onCreate reads the column count and builds the row listener.
 * onCreateView picks a linear or grid layout, loads DummyMissCall data and hands
 * DummyMissCall.ITEMS and that listener to the adapter. When a row is acted on, the listener asks
 * for CALL_PHONE through PermissionsUtil. Once it is granted, it logs the number, formats it,
 * sends an analytics event and starts an ACTION_CALL intent.
 */
package com.jalrolix.roamingapp.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.adapter.MyMissCallRecyclerViewAdapter;
import com.jalrolix.roamingapp.fragment.dummy.DummyMissCall;
import com.jalrolix.roamingapp.permission.PermissionListener;
import com.jalrolix.roamingapp.permission.PermissionsUtil;
import com.jalrolix.roamingapp.utils.Utils;

/**
 * Missed call list; each entry can be answered by SMS or call-back via USSD.
 */

public class MissCallFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 when the fragment has no arguments, which gives a single-column linear list.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MissCallFragment() {
    }

    @SuppressWarnings("unused")
    public static MissCallFragment newInstance(int columnCount) {
        MissCallFragment fragment = new MissCallFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the empty constructor has no arguments, so mColumnCount keeps its
        // default.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // Built in onCreate so it exists before onCreateView passes it to the adapter. The
        // callbacks call getActivity and getContext when they run, so the fragment must still be
        // attached then.
        mListener = new OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(DummyMissCall.DummyItem item, int root) {
                // A root of 0 takes the SMS path; any other value, such as 1, takes the call-back
                // path.
                if (root == 0) {
                    final String sms = item.number;

                    PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            // Checks the permission again inside the grant callback and returns
                            // without dialling if it is not held.
                            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            final Intent intent = new Intent(Intent.ACTION_CALL);
                            // Saves the log entry before the call intent starts, so it is recorded
                            // even if the call screen is left at once.
                            Utils.saveLogSmsUSSD(getContext(), sms);
                            // ACTION_CALL dials the URI directly instead of opening the dialer,
                            // which is why CALL_PHONE is requested first.
                            intent.setData(Uri.parse("tel:" + Utils.formatUSSDSms(sms)));
                            MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder().setCategory("Roaming callback").setAction("Sms").setLabel("Sms Use Keypad").build());
                            getContext().startActivity(intent);
                        }

                        // A denial is ignored: nothing is dialled and the user gets no message.
                        @Override
                        public void permissionDenied(@NonNull String[] permission) {
                        }
                    }, new String[]{Manifest.permission.CALL_PHONE});
                } else {

                    // Same flow as the SMS branch, but it logs with saveLogCallUSSD and formats
                    // with formatUSSDCallback.
                    final String call = item.number;

                    PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            final Intent intent = new Intent(Intent.ACTION_CALL);
                            Utils.saveLogCallUSSD(getContext(), call);
                            intent.setData(Uri.parse("tel:" + Utils.formatUSSDCallback(call)));
                            MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder().setCategory("Roaming callback").setAction("Call").setLabel("Call Use Keypad").build());
                            getContext().startActivity(intent);

                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {
                        }
                    }, new String[]{Manifest.permission.CALL_PHONE});
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_misscall_list, container, false);
        // Only a RecyclerView root gets a layout manager and an adapter; any other root is
        // returned as inflated.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // A count of 0 or less also gives a linear list. A count of 3, for example, gives a
            // three-column grid.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // getData runs before ITEMS is read, so whatever it loads for this context is in the
            // list the adapter receives.
            DummyMissCall.getData(getContext());
            recyclerView.setAdapter(new MyMissCallRecyclerViewAdapter(DummyMissCall.ITEMS, mListener));
        }
        return view;
    }

    /**
     * The status argument carries the root value that onCreate's listener branches on: 0 for SMS,
     * anything else for a call.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyMissCall.DummyItem item, int status);
    }
}
