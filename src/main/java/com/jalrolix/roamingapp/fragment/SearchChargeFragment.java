/*
 * Shows the current month and the two months before it as labels on three views, each prefixed
 * with the localized month word from resources.
 */
package com.jalrolix.roamingapp.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

import java.util.Calendar;

public class SearchChargeFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    public SearchChargeFragment() {
    }

    public static SearchChargeFragment newInstance(String param1, String param2) {
        SearchChargeFragment fragment = new SearchChargeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(
                R.layout.fragment_search_charge, container, false);

        TextView textView = (TextView)mView.findViewById(R.id.button2);
        TextView textView2 = (TextView)mView.findViewById(R.id.button3);
        TextView textView3 = (TextView)mView.findViewById(R.id.button4);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives a month from 1 to 12.
        int thangHienTai = calendar.get(Calendar.MONTH) +1;

        String thang = getString(R.string.search_charge_month);
        textView3.setText(thang + " "+ ( thangHienTai));
        // Previous months wrap around to the end of the year
        textView2.setText(thang + " "+ ((thangHienTai + 10) % 12 + 1));
        // Two months back is computed as (m + 9) % 12 + 1: February (2) gives 12 and January (1)
        // gives 11. The line above uses +10 for one month back, so January gives 12.
        textView.setText(thang + " "+ ((thangHienTai + 9) % 12 + 1));

        mListener = new OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        };
        return mView;
    }

    /**
     * Forwards to mListener, which onCreateView sets to a listener that does nothing. Before the
     * view is created the field is null, so the call has no effect.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
