/*
 * Turns a list of description strings into rows of a layout chosen by the caller, writing each
 * string into the TextView whose id is passed in. The layout and view ids are fixed in the
 * constructor, so the same class can serve different row layouts.
 */
package com.jalrolix.roamingapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class BuyPackageDescListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final List<String> packageDescList;
    private int layoutResourceId;
    private int layoutIconResourceId;
    private int layoutDescResourceId;


    public BuyPackageDescListAdapter(Context context, List<String> values,
                                     int layoutResourceId, int layoutIconResourceId,
                                     int layoutDescResourceId) {
        super(context, layoutResourceId, values);
        this.context = context;
        this.packageDescList = values;
        this.layoutResourceId = layoutResourceId;
        this.layoutIconResourceId = layoutIconResourceId;
        this.layoutDescResourceId = layoutDescResourceId;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        if (packageDescList != null)
            return packageDescList.size();
        else
            return 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row from layoutResourceId without attaching it to a parent, and
        // convertView goes unused.
        View rowView = inflater.inflate(layoutResourceId, null, true);
        ImageView imgIcon = (ImageView) rowView.findViewById(layoutIconResourceId);
        TextView txtDesc = (TextView) rowView.findViewById(layoutDescResourceId);
        // position indexes packageDescList directly; getCount keeps it below the list size.
        txtDesc.setText(packageDescList.get(position));

        return rowView;
    }

}
