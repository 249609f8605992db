/*
 * Renders PackageItem rows that show the name, the description and a buy button labelled with the
 * formatted price and the default currency string. The row layout must inflate to a
 * PackageItemView, which holds the click listener; the buy button forwards clicks to its doOnClick
 * with the row's item. When no network is connected, the button gets the disabled color and no
 * click handler, and a toast is shown.
 */
package com.jalrolix.roamingapp.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.common.PackageItemView;
import com.jalrolix.roamingapp.model.PackageItem;
import com.jalrolix.roamingapp.utils.StringUtil;

import java.util.List;

public class BuyPackageListAdapter extends ArrayAdapter<PackageItem> {

    private final Context context;
    private final List<PackageItem> packageList;
    /**
     * The root view of this layout must be a PackageItemView, or the cast in getView fails.
     */
    private int layoutId;


    public BuyPackageListAdapter(Context context, List<PackageItem> values, int layoutId) {
        // The superclass gets item_buy_package_item, while getView inflates layoutId instead.
        super(context, R.layout.item_buy_package_item, values);
        this.context = context;
        this.packageList = values;
        this.layoutId = layoutId;
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        if(packageList != null)
            return packageList.size();
        else
            return 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final PackageItemView rowView = (PackageItemView)inflater.inflate(layoutId, null, true);
        TextView txtPackageName = (TextView) rowView.findViewById(R.id.txtPackageName);
        TextView txtPackageDetail = (TextView) rowView.findViewById(R.id.txtPackageDetail);
        Button btnBuy = (Button) rowView.findViewById(R.id.btnBuy);

        final PackageItem packageItem = packageList.get(position);
        txtPackageName.setText(packageItem.getPackageName());
        txtPackageDetail.setText(packageItem.getDescription());
        // The label is formatNumber(price), then a space, then the currency string from resources.
        btnBuy.setText(StringUtil.formatNumber(packageItem.getPrice()) + " " + context.getString(R.string.common_default_currency));

        // Connectivity is checked for each row, so while offline the toast appears once per row
        // that is drawn.
        if (isConnectingToInternet()) {
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks do nothing until a listener has been set on the row view.
                    if(rowView.getOnPackageItemClickListener() != null){
                        rowView.doOnClick(rowView, packageItem);
                    }
                }
            });
        } else {
            btnBuy.setBackgroundColor(context.getResources().getColor(R.color.disible));
            Toast.makeText(context, ""+context.getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }

        return rowView;
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo reports CONNECTED; a missing
     * service or a null array gives false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
