/*
 * A value pairing a day string with a call duration. Both are set only in the constructor and only
 * read afterwards.
 */
package com.jalrolix.roamingapp.chart;

/**
 * One call from the call log: its day ("yyyy-MM-dd", from ChartUtils.convertLongToString) and
 * its duration in minutes.
 */
public class HistoryCall {

    private String date;
    private float duration;

    public HistoryCall(String date, float duration) {
        this.date = date;
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public float getDuration() {
        return duration;
    }
}
