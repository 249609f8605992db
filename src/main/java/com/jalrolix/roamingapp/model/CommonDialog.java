/*
 * A borderless dialog that shows the common_dialog layout and closes when its single button is
 * tapped or the user touches outside it. All setup happens in the constructor, so it can be shown
 * right after being built.
 */
package com.jalrolix.roamingapp.model;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.jalrolix.roamingapp.R;

public class CommonDialog extends Dialog implements OnClickListener {

	private Button btnDongYAlert;

	public CommonDialog(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(true);
		init();
	}

	private void init() {
		this.setContentView(R.layout.common_dialog);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		btnDongYAlert = (Button) findViewById(R.id.btnDongYAlert);
		btnDongYAlert.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The dialog is its own listener, and only the button's id dismisses it; any other id is
		// ignored.
		switch (view.getId()) {
			case R.id.btnDongYAlert:
				this.dismiss();
				break;

			default:
				break;
		}
		
	}

}
