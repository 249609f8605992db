/*
 * Input dialog from popup_edit with a title, a hint, optional prefilled text and an optional
 * password mode. The caller reads the typed value back with getText.
 */
package com.jalrolix.roamingapp.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

public class PopupEdit extends Dialog {

	private View.OnClickListener okLis;
	private View.OnClickListener noLis;
	private EditText editText;
	private String title;
	private String hint;
	private boolean isPasswordMode;
	private String txtPhone;

	public void setClickListener(View.OnClickListener okLis, View.OnClickListener noLis) {
		this.okLis = okLis;
		this.noLis = noLis;
	}

	public PopupEdit(Context context, String title, String hint,
			boolean isPasswordMode) {
		super(context);
		this.title = title;
		this.hint = hint;
		this.isPasswordMode = isPasswordMode;
	}

	public PopupEdit(Context context, String title, String hint,
			boolean isPasswordMode, String txtPhone) {
		super(context);
		this.title = title;
		this.hint = hint;
		this.isPasswordMode = isPasswordMode;
		this.txtPhone = txtPhone;
	}

	public PopupEdit(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.popup_edit);
		editText = (EditText) findViewById(R.id.popup_edit_edittext);
		// The field is prefilled first, and then the cursor moves after the last character; for
		// "abc" the selection index is 3. The null check matters because txtPhone stays null
		// unless the five-argument constructor was used.
		editText.setText(txtPhone);
		if (txtPhone != null) {
			editText.setSelection(txtPhone.length());
		}
		editText.setHint(hint);
		// Password mode overrides the layout's input type with plain text plus password masking;
		// otherwise the layout's own type stays.
		if (isPasswordMode) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// okLis is bound to popup_edit_button2 and noLis to popup_edit_button1.
		Button btn1 = (Button) findViewById(R.id.popup_edit_button2);
		Button btn2 = (Button) findViewById(R.id.popup_edit_button1);
		btn1.setOnClickListener(okLis);
		btn2.setOnClickListener(noLis);
		TextView tvTitle = (TextView) findViewById(R.id.popup_edit_title);
		tvTitle.setText(title);
	}

	/**
	 * Valid only after onCreate, since editText is null until the dialog has been created.
	 */
	public String getText() {
		return editText.getText().toString();
	}
}
