/*
 * Reuses the parent's inflation, recycling and lookup of the child string. It then replaces the
 * plain text the parent set with the same string rendered from HTML. Group rows are unchanged.
 */
package com.jalrolix.roamingapp.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Same expandable guide list, but each child line is HTML and shown formatted.
 */
public class CustomHtmlExpandListAdapter extends CustomExpandableListAdapter {

    public CustomHtmlExpandListAdapter(Context context, List<String> expandableListTitle,
                                       LinkedHashMap<String, List<String>> expandableListDetail) {
        super(context, expandableListTitle, expandableListDetail);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getChildView(int listPosition, int expandedListPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // The parent first sets the raw string; it is overwritten just below.
        View view = super.getChildView(listPosition, expandedListPosition, isLastChild, convertView, parent);
        TextView expandedListTextView = (TextView) view.findViewById(R.id.expandedListItem);
        String html = (String) getChild(listPosition, expandedListPosition);
        // From API 24 fromHtml takes a flags argument, and 0 is the legacy mode. Older versions
        // only have the one-argument form, deprecated later, hence the suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            expandedListTextView.setText(Html.fromHtml(html, 0));
        } else {
            expandedListTextView.setText(Html.fromHtml(html));
        }
        return view;
    }
}
