/*
 * Lists roaming preference search results from three parallel string lists, one row per entry in
 * contents. Each row shows that entry parsed as HTML plus labelled country and network lines taken
 * from the same index. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.jalrolix.roamingapp.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

import java.util.List;

public class RoamingPrefSearchAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The row count comes from this list, so countries and networks must hold at least as many
     * entries or getView fails at List.get.
     */
    private List<String> contents;
    private List<String> countries;
    private List<String> networks;
    private LayoutInflater inflater;

    public RoamingPrefSearchAdapter(Context context, List<String> contents, List<String> countries, List<String> networks) {
        this.mContext = context;
        this.contents = contents;
        this.countries = countries;
        this.networks = networks;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object; getItemId returns the position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its text views looked up once; a recycled row reuses its
        // cached holder, so every field is set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.roaming_pref_search_item, null, false);
            holder = new ViewHolder();
            holder.txtPrefContent = (TextView) convertView.findViewById(R.id.txtPrefContent);
            holder.txtCountry = (TextView) convertView.findViewById(R.id.txtCountry);
            holder.txtNetwork = (TextView) convertView.findViewById(R.id.txtNetwork);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Html.fromHtml(String, int) exists only from API 24; older devices use the one-argument
        // form, and 0 as the flag selects the legacy parsing mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.txtPrefContent.setText(Html.fromHtml(contents.get(position), 0));
        } else {
            holder.txtPrefContent.setText(Html.fromHtml(contents.get(position)));
        }

        // Each label is the resource string followed by the value, e.g. country "Japan" becomes
        // the country label, a space, then "Japan"; the network line uses ": " as the joiner.
        holder.txtCountry.setText(mContext.getResources().getString(R.string.str_country) + " " + countries.get(position));
        holder.txtNetwork.setText(mContext.getResources().getString(R.string.network) + ": " + networks.get(position));
        holder.txtNetwork.setSelected(true);

        return convertView;
    }

    static class ViewHolder {
        private TextView txtPrefContent;
        private TextView txtCountry;
        private TextView txtNetwork;
    }

}
