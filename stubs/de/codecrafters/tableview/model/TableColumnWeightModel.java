// Stand-in for SortableTableView (de.codecrafters.tableview), not the real library: the number of table columns and their relative widths.
package de.codecrafters.tableview.model;

import android.util.SparseIntArray;

public class TableColumnWeightModel {
    private static final int DEFAULT_COLUMN_WEIGHT = 1;

    private final SparseIntArray columnWeights = new SparseIntArray();
    private final int columnCount;

    public TableColumnWeightModel(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setColumnWeight(int columnIndex, int columnWeight) {
        columnWeights.put(columnIndex, columnWeight);
    }

    public int getColumnWeight(int columnIndex) {
        return columnWeights.get(columnIndex, DEFAULT_COLUMN_WEIGHT);
    }

    public int getColumnCount() {
        return columnCount;
    }
}
