/*
 * Cancelable two-button dialog from popup_emergency on a transparent, untitled window. The first
 * button gets okLis and the second gets noLis, both supplied through setClickListener.
 */
package com.jalrolix.roamingapp.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jalrolix.roamingapp.R;

public class PopupEmergencyCall extends Dialog {
	private View.OnClickListener okLis;
	private View.OnClickListener noLis;

	public void setClickListener(View.OnClickListener okLis, View.OnClickListener noLis) {
		this.okLis = okLis;
		this.noLis = noLis;
	}

	public PopupEmergencyCall(Context context) {
		super(context);
	}

	public PopupEmergencyCall(Context context, String des, boolean isSettings) {
		super(context);
	}

	public PopupEmergencyCall(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCancelable(true);
		setContentView(R.layout.popup_emergency);
		// Buttons are bound only during creation, so listeners set after the first show are never
		// applied. A null listener leaves its button without a handler.
		Button btn1 = (Button) findViewById(R.id.popup_confirm_button1);
		Button btn2 = (Button) findViewById(R.id.popup_confirm_button2);
		btn1.setOnClickListener(okLis);
		btn2.setOnClickListener(noLis);
	}
}
