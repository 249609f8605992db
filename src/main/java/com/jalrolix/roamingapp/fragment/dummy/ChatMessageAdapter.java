/*
 * Turns a list of chat messages into list rows, using one layout for the user's own messages and
 * another for everyone else's. Each row has a checkbox that marks its message for removal.
 * setShowCheckBox switches that checkbox on or off for every row drawn afterwards, and
 * removeAllPening drops the marked messages and refreshes the list. A long press on a row notifies
 * the listener. The data field is the same list passed to the ArrayAdapter superclass, so removing
 * from it also changes what getItem returns.
 */
package com.jalrolix.roamingapp.fragment.dummy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.fragment.ChatFragment;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends ArrayAdapter<ChatMessage> {

    /**
     * getViewTypeCount returns 4, so every type returned by getItemViewType must stay within 0 to
     * 3.
     */
    private static final int MY_MESSAGE = 0;
    private static final int OTHER_MESSAGE = 1;
    private static final int MY_IMAGE = 2;
    private static final int OTHER_IMAGE = 3;

    protected ArrayList<ChatMessage> data;
    ChatFragment.OnListFragmentInteractionListener mListener;
    boolean showCheckBox;

    public void setShowCheckBox(boolean b) {
        this.showCheckBox = b;
    }

    public ChatMessageAdapter(Context context, List<ChatMessage> data,
                              ChatFragment.OnListFragmentInteractionListener listener) {
        super(context, R.layout.item_mine_message, data);
        // The caller must pass an ArrayList; any other List implementation makes this cast throw
        // ClassCastException.
        this.data = (ArrayList<ChatMessage>) data;
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The two flags pick one of four types. For example, isMine true and isImage true gives
        // MY_IMAGE (2), while isMine false and isImage true falls through to OTHER_IMAGE (3).
        ChatMessage message = getItem(position);
        if (message.isMine() && !message.isImage()) {
            return MY_MESSAGE;
        }

        if (!message.isMine() && !message.isImage()) {
            return OTHER_MESSAGE;
        }

        if (message.isMine() && message.isImage()) {
            return MY_IMAGE;
        }

        return OTHER_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the number of distinct values getItemViewType can return.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        final ChatMessage item = data.get(position);

        // convertView is always replaced by a newly inflated layout, so recycled rows are never
        // reused. Image types share the text layouts, so an image message shows its content as
        // text.
        if (type == MY_MESSAGE || type == MY_IMAGE) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_mine_message, parent, false);

            final TextView txtSMS = (TextView) convertView
                    .findViewById(R.id.text);
            txtSMS.setText(data.get(position).getContent());
        } else if (type == OTHER_MESSAGE || type == OTHER_IMAGE) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_other_message, parent, false);
            final TextView txtSMS = (TextView) convertView
                    .findViewById(R.id.text);
            txtSMS.setText(data.get(position).getContent());
        }

        final ViewHolder tempHolder = new ViewHolder(convertView);
        // The listener writes the checked state back into this row's own message, so the mark
        // survives after the row is redrawn.
        tempHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setRemove(isChecked);
            }
        });

        tempHolder.txtSMS.setText(data.get(position).getContent());
        if (showCheckBox) {
            tempHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            tempHolder.checkBox.setVisibility(View.GONE);
        }

        convertView.findViewById(R.id.chatMessageView).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mListener.onListFragmentInteraction();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // This runs after the listener is attached, so it calls setRemove with the value the
        // message already holds, which leaves it unchanged.
        tempHolder.checkBox.setChecked(item.isRemove());
        return convertView;
    }

    /**
     * Marked messages are collected first and removed afterwards, which avoids changing the list
     * while the index loop walks it.
     */
    public void removeAllPening() {
        if (data != null && !data.isEmpty()) {
            final List<ChatMessage> removeData = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isRemove()) removeData.add(data.get(i));
            }
            data.removeAll(removeData);
            notifyDataSetChanged();
        }

    }

    /**
     * A new holder is built on every getView call just to look up the text view and checkbox.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtSMS;
        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            txtSMS = view.findViewById(R.id.text);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
