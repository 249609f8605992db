/*
 * Routes error text to the user: a message starting with one fixed text, compared
 * case-insensitively, opens a login confirmation popup through the shared instance, and any other
 * text is shown as a long toast. The instance flag shownLoginDialog stops a second popup from
 * opening while one is up, and either button clears it. Confirming wipes the login preferences
 * file, starts the login screen and finishes the current activity.
 */
package com.jalrolix.roamingapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.LoginActivity;
import com.jalrolix.roamingapp.model.PopupConfirm;

public class AM {
    private static AM instance;
    private boolean shownLoginDialog = false;

    /**
     * Created lazily on the first call and kept for the process, so every caller shares one
     * shownLoginDialog flag.
     */
    public static AM getInstance() {
        if (instance == null) {
            instance = new AM();
        }
        return instance;
    }

    public static void showErrorDetail(Context context, Exception e) {
        // A null exception message reaches the null check below, and nothing is shown.
        showErrorDetail(context, e.getMessage());
    }

    public static void showErrorDetail(Context context, String err) {
        if (context != null && err != null) {
            if (err.toLowerCase().startsWith("Thuê bao đã đăng nhập ở thiết bị khác".toLowerCase())) {
                AM.getInstance().showPopupConfirmLogin(context);
            } else
                Toast.makeText(context, err, Toast.LENGTH_LONG).show();
        }
    }

    private void showPopupConfirmLogin(final Context context) {
        if (shownLoginDialog)
            return;
        final PopupConfirm popupConfirm = new PopupConfirm(context, context.getString(R.string.common_login_verification_failed), true);
        popupConfirm.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupConfirm.dismiss();
                doLogout(context);
                shownLoginDialog = false;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupConfirm.dismiss();
                shownLoginDialog = false;
            }
        });
        popupConfirm.show();
        // Set only after show() returns, so a popup that throws while showing leaves the guard
        // clear.
        shownLoginDialog = true;
    }

    private void doLogout(Context context) {
        // Clears every entry in the private preferences file whose name comes from the
        // login_share_private string resource, and commits synchronously before navigating.
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(
                        context.getApplicationContext().getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();

        final Intent i = new Intent(context, LoginActivity.class);
        // CLEAR_TOP brings an existing LoginActivity in the task forward and removes the
        // activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
        // Only an Activity context can be finished; any other context makes the cast throw, and
        // that exception is printed and ignored.
        try {
            ((Activity) context).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
