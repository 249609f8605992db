// Stand-in for SortableTableView (de.codecrafters.tableview), not the real library: a table view showing the header its header adapter makes, columns sized by the column model.
package de.codecrafters.tableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

public class SortableTableView<T> extends LinearLayout {
    private final LinearLayout headerView;
    private SimpleTableHeaderAdapter headerAdapter;
    private TableColumnWeightModel columnModel;

    public SortableTableView(Context context) {
        this(context, null);
    }

    public SortableTableView(Context context, AttributeSet attributes) {
        super(context, attributes);
        setOrientation(VERTICAL);
        headerView = new LinearLayout(context);
        headerView.setOrientation(HORIZONTAL);
        headerView.setBackgroundColor(Color.rgb(224, 224, 224));
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderAdapter(SimpleTableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        renderHeaderViews();
    }

    public SimpleTableHeaderAdapter getHeaderAdapter() {
        return headerAdapter;
    }

    public void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
        renderHeaderViews();
    }

    public TableColumnWeightModel getColumnModel() {
        return columnModel;
    }

    /**
     * Only the header row is drawn here, whereas the real table also shows data rows from its data
     * adapter and can sort them by column.
     */
    private void renderHeaderViews() {
        headerView.removeAllViews();
        if (headerAdapter == null) {
            return;
        }
        int columnCount = columnModel != null ? columnModel.getColumnCount() : headerAdapter.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            int weight = columnModel != null ? columnModel.getColumnWeight(i) : 1;
            headerView.addView(headerAdapter.getHeaderView(i, headerView),
                    new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        }
    }
}
