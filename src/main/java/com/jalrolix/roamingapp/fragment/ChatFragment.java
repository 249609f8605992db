/*
 * Shows a chat screen with a fixed sample list of messages in a ListView, a title header, and call
 * and SMS buttons that dial a fixed number once the CALL_PHONE permission is granted. The adapter
 * receives a listener that switches the screen into delete mode, where the delete bar replaces the
 * send/call bar and the adapter is told to show check boxes. In delete mode the choose-all box
 * sets or clears the remove flag on every message, the delete icon hands off to the adapter's
 * removeAllPening, and the close icon returns to normal mode. All of these share the data list and
 * mAdapter, which onCreateView creates, so the helper methods only work after the view has been
 * built.
 */
package com.jalrolix.roamingapp.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.fragment.dummy.ChatMessage;
import com.jalrolix.roamingapp.fragment.dummy.ChatMessageAdapter;
import com.jalrolix.roamingapp.permission.PermissionsUtil;
import com.jalrolix.roamingapp.utils.Utils;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChatFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChatFragment extends Fragment {
    /**
     * Callback passed to the adapter. It is assigned in onCreateView so that an adapter call to
     * onListFragmentInteraction turns delete mode on.
     */
    OnListFragmentInteractionListener mListener;

    private ImageView mImageView;
    private ListView mListView;

    /**
     * Delete-mode controls: btnDelete hands removal to the adapter and closeDelete leaves delete
     * mode.
     */
    private ImageView btnDelete;
    private ImageView closeDelete;
    private ChatMessageAdapter mAdapter;
    /**
     * Keeps the title in a plain field and in the arguments bundle; onCreateView copies it into
     * the header text.
     */
    public static ChatFragment newInstance(String title) {
        // Stores the title in the field for immediate use and in the arguments bundle so it can be
        // restored if the system recreates the fragment through its no-argument constructor, which
        // leaves the field null.
        ChatFragment fragment = new ChatFragment();
        fragment.title=title;
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The same list object is given to the adapter, so flag changes made through setRemove show up
     * after notifyDataSetChanged without any copying.
     */
    ArrayList<ChatMessage> data;
    /**
     * Bottom bars that swap: exactly one of lnDelete and lnSendCall is visible after TurnOnDelet
     * or TurnOFFDelet.
     */
    LinearLayout lnDelete;

    LinearLayout lnSendCall;
    CheckBox chooseAll;
    TextView tvMasseges;
    TextView tvTitle;
    String title;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=  inflater.inflate(R.layout.fragment_chat, container, false);
        mListView=(ListView)view.findViewById(R.id.listView);
        ImageButton bntCall=(ImageButton) view.findViewById(R.id.dial_pad_call);
        ImageButton bntSms=(ImageButton) view.findViewById(R.id.dial_pad_sms);
        lnDelete=(LinearLayout)view.findViewById(R.id.deleteLayout);
        lnSendCall=(LinearLayout)view.findViewById(R.id.send_message_layout);
        btnDelete=(ImageView) view.findViewById(R.id.imageDelete);
        closeDelete=(ImageView) view.findViewById(R.id.imageCloseDelete);
        chooseAll=(CheckBox) view.findViewById(R.id.checkBoxChooseAll);
        tvMasseges=(TextView) view.findViewById(R.id.textView20);
        tvTitle=(TextView) view.findViewById(R.id.textView16);
        // Tapping the messages label behaves like the system back button and leaves this screen.
        tvMasseges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();

            }
        });
        // The field takes priority. The argument is read only when the field is null, for example
        // after recreation, when only the bundle remains.
        if (title == null && getArguments() != null) {
            title = getArguments().getString("title");
        }
        tvTitle.setText(title);
        // The choose-all box drives every item's remove flag. Checking it calls ChooseAll and
        // unchecking it calls UnChooseAll.
        chooseAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ChooseAll();
                }
                else{
                    UnChooseAll();
                }
            }
        });
        // Removal of the flagged items is left entirely to the adapter. This fragment does not
        // touch data here.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.removeAllPening();
            }
        });
        closeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TurnOFFDelet();
            }
        });
        // Asks for CALL_PHONE through PermissionsUtil. The call is placed only in the granted
        // callback, and nothing happens when permission is denied.
        bntCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.jalrolix.roamingapp.permission.PermissionListener permissionListener = new com.jalrolix.roamingapp.permission.PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        // ACTION_CALL needs CALL_PHONE, so this re-checks it. If the permission is
                        // still missing, the method returns before logging, tracking or dialling.
                        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // Logs the number with saveLogCallUSSD, builds a tel: URI from
                        // Utils.formatUSSDCallback, sends a "Call" analytics event and then starts
                        // the call.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        String callPhone="0988933688";
                        Utils.saveLogCallUSSD(getContext(), callPhone);
                        intent.setData(Uri.parse("tel:" + Utils.formatUSSDCallback(callPhone)));
                        MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Roaming callback")
                                .setAction("Call")
                                .setLabel("Call Use Keypad")
                                .build());
                        getContext().startActivity(intent);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {

                    }
                };
                PermissionsUtil.requestPermission(getActivity(), permissionListener, new String[]{
                        Manifest.permission.CALL_PHONE});
            }
        });
        // Follows the same permission flow as the call button. It logs through saveLogSmsUSSD,
        // formats with Utils.formatUSSDSms and reports the "Sms" action, and it also dials with
        // ACTION_CALL and a tel: URI.
        bntSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.jalrolix.roamingapp.permission.PermissionListener permissionListener = new com.jalrolix.roamingapp.permission.PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        String callPhone="0988933688";
                        Utils.saveLogSmsUSSD(getContext(), callPhone);
                        intent.setData(Uri.parse("tel:"+ Utils.formatUSSDSms(callPhone)));
                        MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Roaming callback")
                                .setAction("Sms")
                                .setLabel("Sms Use Keypad")
                                .build());
                        getContext().startActivity(intent);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {

                    }
                };
                PermissionsUtil.requestPermission(getActivity(), permissionListener, new String[]{
                        Manifest.permission.CALL_PHONE});
            }
        });

        // The listener has to exist before the adapter, because it is passed to the adapter's
        // constructor.
        mListener=new OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction() {
                TurnOnDelet();
            }
        };
        // Builds twelve sample messages alternating between a short one (first flag true) and a
        // long one (first flag false). The second flag starts false on every message.
        data=new ArrayList<>();
        data.add(new ChatMessage("Hello",true,false));
        data.add(new ChatMessage("But after importing it as a module, I get the following error. How can I fix it",false,false));
        data.add(new ChatMessage("Hello",true,false));
        data.add(new ChatMessage("But after importing it as a module, I get the following error. How can I fix it",false,false));
        data.add(new ChatMessage("Hello",true,false));
        data.add(new ChatMessage("But after importing it as a module, I get the following error. How can I fix it But after importing it as a module, I get the following error. How can I fix it",false,false));
        data.add(new ChatMessage("Hello",true,false));
        data.add(new ChatMessage("But after importing it as a module, I get the following error. How can I fix it",false,false));
        data.add(new ChatMessage("Hello",true,false));
        data.add(new ChatMessage("But after importing it as a module, I get the following error. How can I fix it",false,false));
        data.add(new ChatMessage("Hello",true,false));
        data.add(new ChatMessage("But after importing it as a module, I get the following error. How can I fix it But after importing it as a module, I get the following error. How can I fix it",false,false));
        // The adapter holds references to data and mListener, which is how the helpers below
        // affect what the list shows.
        mAdapter=new ChatMessageAdapter(getContext(), data, mListener);
        mListView.setAdapter(mAdapter);


        return view;
    }

    /**
     * Callback with no arguments that the adapter uses to signal a list interaction. Here it
     * always means "enter delete mode".
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction();
    }
    /**
     * Enters delete mode by showing the delete bar, hiding the send/call bar and telling the
     * adapter to show check boxes. notifyDataSetChanged makes the visible rows rebind with the new
     * setting.
     */
    private void TurnOnDelet(){
        lnDelete.setVisibility(View.VISIBLE);
        lnSendCall.setVisibility(View.GONE);
        mAdapter.setShowCheckBox(true);
        // All four helpers refresh while holding the monitor of the same mAdapter object.
        synchronized (mAdapter) {
            mAdapter.notifyDataSetChanged();
            mListView.refreshDrawableState();

        }
    }
    /**
     * Leaves delete mode by reversing each step of TurnOnDelet. Items' remove flags are left as
     * they are.
     */
    private void TurnOFFDelet(){
        lnDelete.setVisibility(View.GONE);
        lnSendCall.setVisibility(View.VISIBLE);
        mAdapter.setShowCheckBox(false);
        synchronized (mAdapter) {
            mAdapter.notifyDataSetChanged();
            mListView.refreshDrawableState();

        }
    }
    /**
     * Marks every message for removal. On an empty list the loop does nothing and only the refresh
     * runs.
     */
    private void ChooseAll(){
        for (int i=0;i<data.size();i++){
            data.get(i).setRemove(true);
        }
        synchronized (mAdapter) {
            mAdapter.notifyDataSetChanged();
            mListView.refreshDrawableState();

        }
    }
    /**
     * Clears the remove flag on every message, the inverse of ChooseAll, then refreshes the list.
     */
    private void UnChooseAll(){
        for (int i=0;i<data.size();i++){
            data.get(i).setRemove(false);
        }
        synchronized (mAdapter) {
            mAdapter.notifyDataSetChanged();
            mListView.refreshDrawableState();

        }
    }
}
