/*
 * Lists Wi-Fi scan results as rows with the network name, a signal icon picked from the reported
 * strength, and a mark on the one result set as selected. Selection is a single field compared by
 * reference while rows are drawn, and clear empties the list and the selection together.
 */
package com.jalrolix.roamingapp.adapter;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

import java.util.List;

public class WifiListAdapter extends ArrayAdapter<ScanResult> {
    private final Activity context;
    /**
     * Compared with ==, so only the same ScanResult object shows the mark, not an equal result
     * from a later scan.
     */
    private ScanResult selectedItem = null;

    public WifiListAdapter(Activity context) {
        super(context, R.layout.item_wifi_item);
        this.context = context;
    }

    public WifiListAdapter(Activity context, List<ScanResult> list) {
        super(context, R.layout.item_wifi_item, list);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Each call inflates a new row; the view passed in for reuse is not read.
        View rowView = inflater.inflate(R.layout.item_wifi_item, null, true);

        TextView ssidNameTextView = (TextView) rowView.findViewById(R.id.txtSsidName);
        ImageView signalIconImageView = (ImageView) rowView.findViewById(R.id.imgIconSignal);
        ImageView selectedIconImageView = (ImageView) rowView.findViewById(R.id.imgIconSelected);

        ScanResult item = getItem(position);

        // --- SSID Name & Icon Signal --- //
        ssidNameTextView.setText(item.SSID);

        // item.level is the RSSI in dBm reported by the scan.
        int signalIconResourceId = getSignalIconResource(item.level);
        signalIconImageView.setImageResource(signalIconResourceId);

        if (item == selectedItem) {
            selectedIconImageView.setVisibility(View.VISIBLE);
        } else {
            selectedIconImageView.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }


    /**
     * Return signal's icon
     * @param rssi of hosted ap
     * @return drawable resource id
     */
    public int getSignalIconResource(int rssi){
        // An RSSI of exactly 0 gets the weakest icon without calling calculateSignalLevel.
        if (rssi == 0) return R.drawable.ic_wifi_level_1;
        // With 6 levels the result is 0 to 5; levels 1 and 2 share one icon, and so do 4 and 5. For example, -100
        // dBm or lower gives level 0.
        switch (WifiManager.calculateSignalLevel(rssi, 6)){
            case 0:
                return R.drawable.ic_wifi_level_1;

            case 1:
                return R.drawable.ic_wifi_level_2;

            case 2:
                return R.drawable.ic_wifi_level_2;

            case 3:
                return R.drawable.ic_wifi_level_3;

            case 4:
            case 5:
                return R.drawable.ic_wifi_level_4;

            // Any other level falls back to the weakest icon.
            default:
                return R.drawable.ic_wifi_level_1;

        }
    }

    @Override
    public void clear() {
        super.clear();
        // Dropping the selection with the items keeps a removed result from being matched later.
        selectedItem = null;
    }

    public void setSelectedItem(ScanResult selectedItem) {
        // Pass null to clear the mark; rows show the change when next drawn.
        this.selectedItem = selectedItem;
    }
}
