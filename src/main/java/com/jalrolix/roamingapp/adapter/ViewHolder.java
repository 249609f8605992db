/*
 * Holds an index label view so a row need not look it up again.
 */
package com.jalrolix.roamingapp.adapter;

import android.widget.TextView;

class ViewHolder {

	TextView tvIndex;
}
