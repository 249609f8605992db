/*
 * Support menu screen where each of six rows opens one kind of help: the common-questions
 * activity, the handbook activity, a call popup, an SMS popup, a mail popup or the phone's network
 * settings. Opening the screen sends a screen-view hit to the app's analytics tracker. The call
 * popup's two buttons each dismiss it, ask for CALL_PHONE through PermissionsUtil and, once it is
 * granted, dial a different number given in the code. The mail and SMS options use the same popup
 * class, built with a different flag, and hand off to another app through an intent.
 */
package com.jalrolix.roamingapp.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.CommonQuestionActivity;
import com.jalrolix.roamingapp.activity.HeadBookUseActivity;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.model.PopupCSKHCall;
import com.jalrolix.roamingapp.model.PopupSendMail;
import com.jalrolix.roamingapp.permission.PermissionListener;
import com.jalrolix.roamingapp.permission.PermissionsUtil;

public class RoamingGuideFrament extends Fragment{
    /**
     * Set to the hosting activity in onCreateView and used for the intents and popups built later.
     */
    private Context context;
    private View mView;
    /**
     * Looked up in onCreateView; initOnClick reads these fields, so it has to run after the
     * lookups.
     */
    private RelativeLayout rl_call, rl_chat, rl_mail, rl_question, rl_netWork, rl_HandBook;

    public RoamingGuideFrament() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // [START screen_view_hit]
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder()
                .set("&cd", "Roaming Guid Screen")
                .build());
        // [END screen_view_hit]
        context = getActivity();
        // attachToRoot is false because the fragment manager attaches the view itself.
        mView = inflater.inflate(R.layout.fragment_roaming_guide, container, false);

        rl_question = (RelativeLayout) mView.findViewById(R.id.rl_question);
        rl_call = (RelativeLayout) mView.findViewById(R.id.rl_cskh);
        rl_chat = (RelativeLayout) mView.findViewById(R.id.rl_chatCSKH);
        rl_mail = (RelativeLayout) mView.findViewById(R.id.rl_questionmail);
        rl_netWork = (RelativeLayout) mView.findViewById(R.id.rl_questionnetwork);
        rl_HandBook = (RelativeLayout) mView.findViewById(R.id.rl_HandBook);

        initOnClick();
        return mView;
    }

    private void initOnClick() {
        rl_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, CommonQuestionActivity.class));
            }
        });


        rl_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupCskhCall();
            }
        });

        rl_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupSendSMS();
            }
        });

        rl_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupSendMail();
            }
        });

        rl_netWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(Intent.ACTION_MAIN);
                // Opens the phone app's network settings by explicit component name. Where that
                // component does not exist, the general settings screen opens instead.
                in.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
                try {
                    startActivity(in);
                } catch (ActivityNotFoundException e) {
                    // Falls back to the general settings screen when the phone app's network
                    // settings component cannot be found.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            }
        });

        rl_HandBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, HeadBookUseActivity.class));
            }
        });
    }


    private void showPopupCskhCall() {
        // The popup takes two click listeners, one for each button; the two differ only in the
        // number they dial.
        final PopupCSKHCall popup = new PopupCSKHCall(context);
        popup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        // Checks the permission again inside the grant callback and returns
                        // without calling if it is still not granted.
                        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // ACTION_CALL places the call directly, without opening the dialer for the
                        // user to confirm.
                        Intent i = new Intent(Intent.ACTION_CALL);
                        i.setData(Uri.parse("tel:+84000000001"));
                        startActivity(i);
                    }

                    // A denial does nothing: the popup is already closed and no call is made.
                    @Override
                    public void permissionDenied(@NonNull String[] permission) {
                    }
                }, new String[]{android.Manifest.permission.CALL_PHONE});

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();

                PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        Intent i = new Intent(Intent.ACTION_CALL);
                        i.setData(Uri.parse("tel:+84000000002"));
                        startActivity(i);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {
                    }
                }, new String[]{android.Manifest.permission.CALL_PHONE});
            }
        });

        popup.show();
    }

    private void showPopupSendMail() {
        // The same popup class is built with false here and with true in showPopupSendSMS.
        final PopupSendMail popup = new PopupSendMail(context, false);
        popup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The chooser lets the user pick a mail app each time, with the support address
                // already in the recipient field.
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@roaming.example"});
                startActivity(Intent.createChooser(intent, "Send mail..."));
            }
        });

        popup.show();
    }

    private void showPopupSendSMS() {
        final PopupSendMail popup = new PopupSendMail(context, true);
        popup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // Uri.fromParts builds the sms URI from the recipient given in the code, and
                // ACTION_VIEW opens a messaging app addressed to it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "000", null)));
            }
        });

        popup.show();
    }
}
