/*
 * Lists page index labels and highlights the selected one by colouring the start of its label
 * blue. updateUI stores the selected position, and getView compares each row with it. The list is
 * only redrawn when the caller refreshes it.
 */
package com.jalrolix.roamingapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.model.IndexPage;

import java.util.List;

public class PageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<IndexPage> listIndex;
    /**
     * Selected position; it is 0 until updateUI is called, so the first row starts out
     * highlighted.
     */
    private int index;

    public PageAdapter(Context context, List<IndexPage> listIndex) {
        this.inflater = LayoutInflater.from(context);
        this.listIndex = listIndex;
    }

    public void updateUI(int index) {
        this.index = index;

    }

    @Override
    public int getCount() {
        return listIndex.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the IndexPage at it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_index_page, null);
            holder = new ViewHolder();
            view.setTag(holder);
            holder.tvIndex = (TextView) view.findViewById(R.id.index);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String page = listIndex.get(i).getIndex();
        // For positions 0 to 8 only the first character is coloured; from 9 on, the first two are.
        // For example, position 9 colours two characters, so its label must be at least two long
        // or setSpan throws.
        if (i == index) {
            Spannable WordtoSpan = new SpannableString(page);
            if(i<9) {
                WordtoSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {
                WordtoSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.tvIndex.setText(WordtoSpan);
        } else {
            // Setting plain text also clears a span left by a recycled row that was highlighted
            // before.
            holder.tvIndex.setText(listIndex.get(i).getIndex());
        }
        return view;
    }

    private static class ViewHolder {

        private TextView tvIndex;
    }
}
