// Stand-in for Google Analytics (com.google.android.gms.analytics), not the real library: keeps and logs the hits it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public void send(Map<String, String> hit) {
        hits.add(hit);
        Log.d("Tracker", String.valueOf(hit));
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
