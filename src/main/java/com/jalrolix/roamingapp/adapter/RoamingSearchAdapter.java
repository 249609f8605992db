/*
 * Lists roaming price entries, one row per RoamingPrice, showing zone, country, network and a set
 * of call, SMS and data prices under a heading built from the current type string. Prices arrive
 * as strings: the exact string "0" shows the free label, any other value goes through formatPrice
 * and then gets a per-minute, per-SMS or per-MB suffix. updateType changes the heading for rows
 * bound afterwards, and rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.jalrolix.roamingapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.model.RoamingPrice;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("InflateParams")
public class RoamingSearchAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<RoamingPrice> listCompaign;
    private LayoutInflater inflater;
    /**
     * Appended to the price label in every row heading; replaced through updateType.
     */
    private String type;
    private DecimalFormat df;
    private DecimalFormat df2;

    /**
     * df writes prices with ',' as decimal and '.' as grouping, e.g. 1234567.891 becomes
     * "1.234.567,89". df2 uses '.' as decimal and ',' as grouping and is only used for parsing.
     */
    public RoamingSearchAdapter(Context context, ArrayList<RoamingPrice> listCompaign, String type) {
        // Any exception during setup is printed and swallowed, and the fields after the failing
        // step stay unset.
        try {
            this.mContext = context;
            this.listCompaign = listCompaign;
            inflater = LayoutInflater.from(mContext);
            this.type = type;
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(); // Default locale
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
            df = new DecimalFormat("#,###.##", otherSymbols);

            df2 = new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.US));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // The row count is the list size, so the list passed to the constructor must not be null.
        return listCompaign.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Lookups run once per inflated row and are cached in the holder; recycled rows skip them,
        // so every text field is set again further down.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.roaming_search_item, null, false);
            holder = new ViewHolder();
            holder.txtType = (TextView) convertView.findViewById(R.id.txtType);
            holder.txtType = (TextView) convertView.findViewById(R.id.txtType);

            holder.txtZone = (TextView) convertView.findViewById(R.id.txtZone);
            holder.txtCountry = (TextView) convertView.findViewById(R.id.txtCountry);
            holder.txtNetwork = (TextView) convertView.findViewById(R.id.txtNetwork);

            holder.txtVoiceBlock = (TextView) convertView.findViewById(R.id.txtVoiceBlock);
            holder.txtPriceZone = (TextView) convertView.findViewById(R.id.txtVoiceZone);
            holder.txtPriceToVN = (TextView) convertView.findViewById(R.id.txtVoiceToVietNam);
            holder.txtPriceToOversea = (TextView) convertView.findViewById(R.id.txtVoiceOverSea);
            holder.txtPriceReceiveCall = (TextView) convertView.findViewById(R.id.txtReceiveCall);

            holder.txtPriceSendSMS = (TextView) convertView.findViewById(R.id.txtSentSMS);
            holder.txtPriceReceiveSMS = (TextView) convertView.findViewById(R.id.txtReceiveSMS);

            holder.txtDataBlock = (TextView) convertView.findViewById(R.id.txtDataBlock);
            holder.txtPrice3G = (TextView) convertView.findViewById(R.id.txtDataGPRS);

            holder.txtCallUSSD = (TextView) convertView.findViewById(R.id.txtCallUSSD);
            holder.txtPriceSMSTrip = (TextView) convertView.findViewById(R.id.txtSMSTrip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row's data is read fresh on each call, since the same view may have shown another
        // entry before.
        RoamingPrice object = listCompaign.get(position);

        holder.txtZone.setText(mContext.getResources().getString(R.string.str_zone) + " " + object.getStrZone());

        holder.txtCountry.setText(mContext.getResources().getString(R.string.str_country) + " " + object.getCountryName());
        holder.txtNetwork.setText(mContext.getResources().getString(R.string.network) + ": " + object.getNetworkName());
        holder.txtNetwork.setSelected(true);

        holder.txtType.setText(mContext.getResources().getString(R.string.price) + " " + type);

        // Three substring variants in the voice block are each replaced with the localized minute
        // string, so those variants in the source data read the same on screen.
        holder.txtVoiceBlock.setText(mContext.getResources().getString(R.string.block) + " "
                + object.getVoiceBlock().replaceAll("ph\u00fat", mContext.getResources().getString(R.string.minute_str_replace)).replaceAll("1ph\ufffdt", mContext.getResources().getString(R.string.minute_str_replace)).replaceAll("ph\u009ct", mContext.getResources().getString(R.string.minute_str_replace)));

        // Only the exact string "0" counts as free; "0.0" is not equal to it, goes through
        // formatPrice and shows as "0" followed by the unit suffix.
        holder.txtPriceZone.setText(object.getPriceZone().equals("0") ? mContext.getResources().getString(R.string.price_free) : formatPrice(object.getPriceZone()) + " " + mContext.getResources().getString(R.string.str_dong_per_minute));

        holder.txtPriceToVN.setText(object.getPriceToVN().equals("0") ? mContext.getResources().getString(R.string.price_free) : formatPrice(object.getPriceToVN()) + " " + mContext.getResources().getString(R.string.str_dong_per_minute));

        holder.txtPriceToOversea.setText(object.getPriceToOversea().equals("0") ? mContext.getResources().getString(R.string.price_free) : formatPrice(object.getPriceToOversea()) + " " + mContext.getResources().getString(R.string.str_dong_per_minute));

        holder.txtPriceReceiveCall.setText(object.getPriceReceiveCall().equals("0") ? mContext.getResources().getString(R.string.price_free) : formatPrice(object.getPriceReceiveCall()) + " " + mContext.getResources().getString(R.string.str_dong_per_minute));

        holder.txtPriceSendSMS.setText(object.getPriceSendSMS().equals("0") ? mContext.getResources().getString(R.string.price_free) : formatPrice(object.getPriceSendSMS()) + " " + mContext.getResources().getString(R.string.str_dong_per_sms));

        holder.txtPriceReceiveSMS.setText(object.getPriceReceiveSMS().equals("0") ? mContext.getResources().getString(R.string.price_free) : formatPrice(object.getPriceReceiveSMS()) + " " + mContext.getResources().getString(R.string.str_dong_per_sms));

        // The data block is shown as stored, with no price formatting.
        holder.txtDataBlock.setText(mContext.getResources().getString(R.string.block) + " " + object.getDataBlock());

        holder.txtPrice3G.setText(object.getPrice3G().equals("0") ? mContext.getResources().getString(R.string.price_free) : formatPrice(object.getPrice3G()) + " " + mContext.getResources().getString(R.string.str_dong_per_mb));

        holder.txtCallUSSD.setText(object.getPriceUssdCallback().equals("0") ? mContext.getResources().getString(R.string.price_free) : formatPrice(object.getPriceUssdCallback()) + " " + mContext.getResources().getString(R.string.str_dong_per_minute));

        // A missing or empty SMS trip price shows the not-updated text instead of a price.
        if (object.getPriceSendSMSTrip() == null || "".equals(object.getPriceSendSMSTrip())) {
            holder.txtPriceSMSTrip.setText(mContext.getResources().getString(R.string.common_not_update_yet_lower));
        } else {
            // Same free-or-formatted rule as the other prices, with the per-minute suffix.
            holder.txtPriceSMSTrip.setText(object.getPriceSendSMSTrip().equals("0") ? mContext.getResources().getString(R.string.price_free) : formatPrice(object.getPriceSendSMSTrip()) + " " + mContext.getResources().getString(R.string.str_dong_per_minute));
        }

        return convertView;
    }

    static class ViewHolder {
        private TextView txtType;
        private TextView txtZone;
        private TextView txtNetwork;
        private TextView txtCountry;
        private TextView txtVoiceBlock;
        private TextView txtPriceZone;
        private TextView txtPriceToVN;
        private TextView txtPriceToOversea;
        private TextView txtPriceReceiveCall;
        private TextView txtPriceSendSMS;
        private TextView txtPriceReceiveSMS;
        private TextView txtDataBlock;
        private TextView txtPrice3G;
        private TextView txtCallUSSD;
        private TextView txtPriceSMSTrip;
    }

    /**
     * Rows already on screen keep the old heading until they are bound again, for example after
     * notifyDataSetChanged.
     */
    public void updateType(String type) {
        this.type = type;
    }

    /**
     * Commas are stripped before df2 parses, so "1,500.5" becomes "1500.5", parses to 1500.5 and
     * df writes it as "1.500,5". parse stops at the first character it cannot read, so "12abc"
     * gives "12"; input with no leading number, such as "abc", throws, and the original string is
     * returned.
     */
    public String formatPrice(String price) {
        try {
            Number number = df2.parse(price.replaceAll(",", ""));
            return df.format(number);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return price;
    }

}
