/*
 * Non-cancelable yes/no dialog from popup_confirm that shows a message, with an optional settings
 * mode that swaps both button labels for string resources. Views are looked up in onCreate and
 * kept in fields, so the text view and progress bar getters return null until the dialog has been
 * created. After that, a caller can change the visible message or the loading bar through them.
 * setDes after creation changes only the stored string, not the text on screen.
 */
package com.jalrolix.roamingapp.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

public class PopupConfirm extends Dialog {

	private String des;
	private View.OnClickListener okLis;
	private View.OnClickListener noLis;
	private ProgressBar pgbLoading;
	private TextView tvContentConfirm;
	private boolean isSettings;
	/**
	 * Set only by the three-argument constructor. It is read only when isSettings is true, and
	 * that same constructor is the only one that sets isSettings.
	 */
	private Context context;

	public void setClickListener(View.OnClickListener okLis, View.OnClickListener noLis) {
		this.okLis = okLis;
		this.noLis = noLis;
	}

	public PopupConfirm(Context context, String des) {
		super(context);
		this.des = des;
	}

	public PopupConfirm(Context context, String des, boolean isSettings) {
		super(context);
		this.des = des;
		this.isSettings = isSettings;
		this.context = context;
	}

	public PopupConfirm(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCancelable(false);
		setContentView(R.layout.popup_confirm);
		tvContentConfirm = (TextView) findViewById(R.id.popup_confirm_text);
		tvContentConfirm.setText(des);
		pgbLoading = (ProgressBar) findViewById(R.id.popup_confirm_pgb_loading);
		Button btn1 = (Button) findViewById(R.id.popup_confirm_button1);
		Button btn2 = (Button) findViewById(R.id.popup_confirm_button2);
		// In this mode the settings labels replace the layout's defaults; otherwise the buttons
		// keep whatever text the layout gives them.
		if (isSettings) {
			btn1.setText(context.getResources().getString(
					R.string.popup_confim_settings_yes));
			btn2.setText(context.getResources().getString(
					R.string.popup_confim_settings_no));
		}
		btn1.setOnClickListener(okLis);
		btn2.setOnClickListener(noLis);
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public ProgressBar getPgbLoading() {
		return pgbLoading;
	}

	public void setPgbLoading(ProgressBar pgbLoading) {
		this.pgbLoading = pgbLoading;
	}

	public TextView getTvContentConfirm() {
		return tvContentConfirm;
	}

	public void setTvContentConfirm(TextView tvContentConfirm) {
		this.tvContentConfirm = tvContentConfirm;
	}
}
