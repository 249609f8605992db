// Stand-in for Google Play services (maps/places/common): not the real library; a list of results that is released once read.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public class DataBuffer<T> {
    private List<T> items;

    protected DataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    /** A released buffer holds nothing. */
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T get(int position) {
        if (items == null) {
            throw new IllegalStateException("Buffer already released");
        }
        return items.get(position);
    }

    public void release() {
        items = null;
    }
}
