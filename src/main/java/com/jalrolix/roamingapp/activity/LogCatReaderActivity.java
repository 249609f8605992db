/*
 * Shows captured log output in a text view, but only while READ_LOGS is granted. onCreate sets the
 * layout and calls initWindow, which initialises LogReader with "SuperLog" and gets a capture for
 * "main". initWindow also wires the refresh button and shows the first capture if permission
 * already exists. Otherwise onCreate asks for the permission, and the answer triggers another
 * display.
 */
package com.jalrolix.roamingapp.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.utils.LogReader;

public class LogCatReaderActivity extends AppCompatActivity {
    private static final int INIT_REQUEST = 101;
    private TextView tvLogContent;
    private Button btnRefresh;
    private LogReader.LogCapture logReader;
    private static final String[] INIT_PERMS = {
            Manifest.permission.READ_LOGS
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_cat_reader);
        initWindow();
        if (!canReadLog()) {
            // On API 23 and newer the activity makes the runtime request itself; older versions go
            // through ActivityCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermissions(INIT_PERMS, INIT_REQUEST);
            } else {
                ActivityCompat.requestPermissions(this.getParent(), INIT_PERMS, INIT_REQUEST);
            }
        }

    }

    private boolean canReadLog() {
        return (hasPermission(Manifest.permission.READ_LOGS));
    }

    private boolean hasPermission(String perm) {
        return(PackageManager.PERMISSION_GRANTED==
                ActivityCompat.checkSelfPermission(this, perm));
    }

    private void initWindow() {
        // Any failure here is only printed and may leave the fields unset; displayLog catches the
        // resulting exceptions the same way.
        try {
            tvLogContent = (TextView) findViewById(R.id.tvLogContent);
            btnRefresh = (Button) findViewById(R.id.btnRefresh);
            LogReader.initLogReader("SuperLog");
            logReader = LogReader.getLogCat("main");
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (canReadLog()) {
                        displayLog();
                    }
                }
            });
            if (canReadLog()) {
                displayLog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayLog() {
        try {
            // Replaces the whole text with the string form of what getNextCapture returns, so
            // earlier output is not kept.
            tvLogContent.setText(logReader.getNextCapture().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Calls displayLog whenever the answer to INIT_REQUEST arrives, without checking
        // grantResults, whereas the refresh button checks canReadLog first.
        if (requestCode == INIT_REQUEST) {
            displayLog();
        }
    }
}
