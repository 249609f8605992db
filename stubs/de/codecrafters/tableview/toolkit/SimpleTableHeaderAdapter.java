// Stand-in for SortableTableView (de.codecrafters.tableview), not the real library: makes one header text cell per column from the given titles.
package de.codecrafters.tableview.toolkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SimpleTableHeaderAdapter {
    private final Context context;
    private final String[] headers;
    private int textSize = 18;

    public SimpleTableHeaderAdapter(Context context, String... headers) {
        this.context = context;
        this.headers = headers;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getColumnCount() {
        return headers.length;
    }

    /** A cell for the column; columns beyond the titles get an empty cell. */
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        TextView textView = new TextView(context);
        if (columnIndex < headers.length) {
            textView.setText(headers[columnIndex]);
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTextColor(Color.rgb(33, 33, 33));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }
}
