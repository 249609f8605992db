/*
 * Shows two hotline numbers, and a tap on either row dials that number directly. Dialling goes
 * through PermissionsUtil, which asks for CALL_PHONE, and the call starts only from the grant
 * callback. Each time the view is created, a screen-view hit is sent to the analytics tracker.
 * onResume sets the HomeActivity title bar.
 */
package com.jalrolix.roamingapp.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.permission.PermissionListener;
import com.jalrolix.roamingapp.permission.PermissionsUtil;

/**
 * Switchboard screen: the two customer-care hotlines of the support screen
 * (RoamingGuideFrament's hotline popup), each row calling its number.
 */
public class SupportPeopleFragment extends Fragment {

    /**
     * The same constant sets the row label and is the dialled number, so what is shown and what is
     * called always match.
     */
    private static final String HOTLINE_1 = "+84000000001";
    private static final String HOTLINE_2 = "+84000000002";

    public SupportPeopleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "&cd" field is the analytics screen name. The hit is sent on every onCreateView, so
        // rebuilding the view after returning from the back stack counts as another screen view.
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder()
                .set("&cd", "Support People Screen")
                .build());
        View view = inflater.inflate(R.layout.fragment_support_people, container, false);

        RelativeLayout rlHotline1 = (RelativeLayout) view.findViewById(R.id.rl_hotline1);
        RelativeLayout rlHotline2 = (RelativeLayout) view.findViewById(R.id.rl_hotline2);
        ((TextView) view.findViewById(R.id.txtHotline1)).setText(HOTLINE_1);
        ((TextView) view.findViewById(R.id.txtHotline2)).setText(HOTLINE_2);

        rlHotline1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(HOTLINE_1);
            }
        });
        rlHotline2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(HOTLINE_2);
            }
        });
        return view;
    }

    /**
     * Asks for CALL_PHONE and then places the call with ACTION_CALL. That intent dials at once
     * without showing the dialer, which is why the permission is needed. A denial does nothing: no
     * call is made and no message is shown.
     */
    private void call(final String number) {
        PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {
                // Checks again, after PermissionsUtil reports a grant, that the permission is
                // really held. If it is not, the method returns quietly instead of starting
                // ACTION_CALL, which needs this permission.
                if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Intent i = new Intent(Intent.ACTION_CALL);
                // For example, the number becomes the URI "tel:" followed by the number, the form
                // ACTION_CALL expects.
                i.setData(Uri.parse("tel:" + number));
                startActivity(i);
            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {
            }
        }, new String[]{android.Manifest.permission.CALL_PHONE});
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a HomeActivity, or this cast throws ClassCastException.
        HomeActivity activity = (HomeActivity) getActivity();
        activity.txvTitleHome.setText(getResources().getString(R.string.tong_dai));
    }
}
