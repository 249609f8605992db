/*
 * Builds a dialog from popup_call_cskh on a transparent, untitled window that the user can dismiss
 * with back. It wires the two buttons to listeners that the caller passes in through
 * setClickListener.
 */
package com.jalrolix.roamingapp.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jalrolix.roamingapp.R;

/**
 * Cancelable two-button dialog built from popup_call_cskh: okLis goes to the first button and
 * noLis to the second.
 */
public class PopupCSKHCall extends Dialog {
	private View.OnClickListener okLis;
	private View.OnClickListener noLis;

	public void setClickListener(View.OnClickListener okLis, View.OnClickListener noLis) {
		this.okLis = okLis;
		this.noLis = noLis;
	}

	public PopupCSKHCall(Context context) {
		super(context);
	}

	public PopupCSKHCall(Context context, String des, boolean isSettings) {
		super(context);
	}

	public PopupCSKHCall(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCancelable(true);
		setContentView(R.layout.popup_call_cskh);
		// Listeners are copied onto the buttons only here, when the dialog is first created, so
		// setClickListener must be called before the first show. A null listener leaves that
		// button with no click handler.
		Button btn1 = (Button) findViewById(R.id.popup_confirm_button1);
		Button btn2 = (Button) findViewById(R.id.popup_confirm_button2);
		btn1.setOnClickListener(okLis);
		btn2.setOnClickListener(noLis);
	}
}
