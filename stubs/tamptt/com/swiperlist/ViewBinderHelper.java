// Stand-in for SwipeRevealLayout (tamptt.com.swiperlist), not the real library: remembers, per row id, whether its SwipeRevealLayout is open, and restores that on bind.
package tamptt.com.swiperlist;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {
    private static final String BUNDLE_MAP_KEY = "ViewBinderHelper_Bundle_Map_Key";

    private final Map<String, Integer> mapStates = Collections.synchronizedMap(new HashMap<String, Integer>());

    /** Shows the layout in the state last recorded for id, and records its changes under id. */
    public void bind(SwipeRevealLayout swipeLayout, final String id) {
        swipeLayout.setDragStateChangeListener(new SwipeRevealLayout.DragStateChangeListener() {
            @Override
            public void onDragStateChanged(int state) {
                mapStates.put(id, state);
            }
        });
        Integer state = mapStates.get(id);
        if (state != null && state == SwipeRevealLayout.STATE_OPEN) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
    }

    public void saveStates(Bundle outState) {
        Bundle statesBundle = new Bundle();
        synchronized (mapStates) {
            for (Map.Entry<String, Integer> entry : mapStates.entrySet()) {
                statesBundle.putInt(entry.getKey(), entry.getValue());
            }
        }
        outState.putBundle(BUNDLE_MAP_KEY, statesBundle);
    }

    public void restoreStates(Bundle inState) {
        Bundle statesBundle = inState.getBundle(BUNDLE_MAP_KEY);
        if (statesBundle != null) {
            for (String id : statesBundle.keySet()) {
                mapStates.put(id, statesBundle.getInt(id));
            }
        }
    }
}
