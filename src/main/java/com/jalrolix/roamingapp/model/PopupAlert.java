/*
 * Non-cancelable single-button dialog that shows a message in the popup_alert layout on a
 * transparent, untitled window. The message comes from the two-argument constructor, and the
 * button's listener comes from setClickListener.
 */
package com.jalrolix.roamingapp.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

public class PopupAlert extends Dialog {

	private String des;
	private View.OnClickListener okLis;

	public void setClickListener(View.OnClickListener okLis) {
		this.okLis = okLis;
	}

	public PopupAlert(Context context, String des) {
		super(context);
		this.des = des;
	}

	public PopupAlert(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set. The text and listener are read only here, so both must be set before the
		// dialog is first shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCancelable(false);
		setContentView(R.layout.popup_alert);
		TextView tvContentConfirm = (TextView) findViewById(R.id.popup_text);
		tvContentConfirm.setText(des);
		Button btn2 = (Button) findViewById(R.id.popup_alert_button);
		btn2.setOnClickListener(okLis);
	}
}
