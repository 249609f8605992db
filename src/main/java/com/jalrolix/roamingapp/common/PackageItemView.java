/*
 * A LinearLayout holding one optional click listener. The code binding a row calls doOnClick with
 * its package, and the view forwards the call. Setting a listener replaces the previous one, and
 * null turns reporting off.
 */
package com.jalrolix.roamingapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrolix.roamingapp.model.PackageItem;

/**
 * Row view of one package (root of item_buy_package_item and item_buy_additional_package_item).
 * The adapter binds the texts and passes a click on the buy button to the listener set here.
 */
public class PackageItemView extends LinearLayout {

    private OnPackageItemClickListener onPackageItemClickListener;

    public PackageItemView(Context context) {
        super(context);
    }

    public PackageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PackageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnPackageItemClickListener getOnPackageItemClickListener() {
        return onPackageItemClickListener;
    }

    public void setOnPackageItemClickListener(OnPackageItemClickListener onPackageItemClickListener) {
        this.onPackageItemClickListener = onPackageItemClickListener;
    }

    /**
     * Reports a click on the row's package to the listener, if one is set.
     */
    public void doOnClick(View view, PackageItem packageItem) {
        // With no listener set, the click is dropped.
        if (onPackageItemClickListener != null) {
            onPackageItemClickListener.onClick(view, packageItem);
        }
    }

    public interface OnPackageItemClickListener {
        void onClick(View view, PackageItem packageItem);
    }
}
