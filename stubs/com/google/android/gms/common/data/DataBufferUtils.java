// Stand-in for Google Play services (maps/places/common): not the real library; copies results out of a buffer.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    /** Copies every entry into a list that outlives the buffer, then releases the buffer. */
    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> frozen = new ArrayList<>(buffer.getCount());
        for (int i = 0; i < buffer.getCount(); i++) {
            // Adds items as they are; Play services adds each one's frozen copy.
            frozen.add(buffer.get(i));
        }
        buffer.release();
        return frozen;
    }
}
