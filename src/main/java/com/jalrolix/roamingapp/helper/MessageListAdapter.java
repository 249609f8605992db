/*
 * Adapter for the SMS thread list. getView reuses a recycled row when one is given and reaches its
 * four views through a ViewHolder stored as the row's tag. On every call it resets the text, the
 * date, the row alignment and the bubble background. The layout passed as resource must contain
 * sms_content_row, sms_content_bubble, sms_content_text and sms_content_date.
 */
package com.jalrolix.roamingapp.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.model.Message;

import java.util.List;

/**
 * Rows of the SMS thread in USSDSmsActivity: the text and the date of each message, in a bubble
 * on the right for a sent message and on the left for a received one.
 */
public class MessageListAdapter extends ArrayAdapter<Message> {

    private final int mResource;
    private final LayoutInflater mInflater;

    public MessageListAdapter(Context context, int resource, List<Message> messages) {
        super(context, resource, messages);
        mResource = resource;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled one; findViewById then runs once
        // per row, not once per bind.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
            holder = new ViewHolder();
            holder.row = (LinearLayout) convertView.findViewById(R.id.sms_content_row);
            holder.bubble = (LinearLayout) convertView.findViewById(R.id.sms_content_bubble);
            holder.txtContent = (TextView) convertView.findViewById(R.id.sms_content_text);
            holder.txtDate = (TextView) convertView.findViewById(R.id.sms_content_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = getItem(position);
        holder.txtContent.setText(message.getContent());
        holder.txtDate.setText(message.getDate());
        // Both branches set the alignment and the background every time. A recycled row may still
        // carry the other side's look from the message it showed before, so setting only one
        // branch would leave rows looking wrong.
        if (message.isSent()) {
            holder.row.setGravity(Gravity.RIGHT);
            holder.bubble.setBackgroundResource(R.drawable.bg_sms_sent);
        } else {
            holder.row.setGravity(Gravity.LEFT);
            holder.bubble.setBackgroundResource(R.drawable.bg_sms_received);
        }
        return convertView;
    }

    /**
     * Cache of a row's views, stored as the row's tag so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        LinearLayout row;
        LinearLayout bubble;
        TextView txtContent;
        TextView txtDate;
    }
}
