/*
 * Group i is expandableListTitle.get(i), and its children are the list stored under that title in
 * the map. Every title must therefore be a key of the map. Group and child views are inflated from
 * list_group and list_item and are reused through convertView. The map is only looked up by key,
 * so the order of the groups comes from the title list alone.
 */
package com.jalrolix.roamingapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Expandable list of guide topics: each title is a group and its lines are the children.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListTitle;
    private LinkedHashMap<String, List<String>> expandableListDetail;

    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                       LinkedHashMap<String, List<String>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Two lookups: position to title, then title to that title's lines.
        return expandableListDetail.get(expandableListTitle.get(listPosition)).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are positions inside one group and repeat across groups, which matches hasStableIds
        // returning false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, int expandedListPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but not attaching gives the row the parent's layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        TextView expandedListTextView = (TextView) convertView.findViewById(R.id.expandedListItem);
        // Set on every bind, because a recycled row still holds the text of its previous child.
        expandedListTextView.setText((String) getChild(listPosition, expandedListPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return expandableListDetail.get(expandableListTitle.get(listPosition)).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        }
        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
        // Applied on every bind, so recycled rows stay bold whatever they showed before.
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText((String) getGroup(listPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
