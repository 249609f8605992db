/*
 * A borderless list dialog with a title, a tappable setting label and one row per string in items.
 * The constructors and setters only store values. onCreate runs when the dialog is first shown,
 * builds the views and attaches both listeners. So setClickListenerfirst and setClickListener must
 * be called before show for their listeners to take effect.
 */
package com.jalrolix.roamingapp.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomPopupCallChoice extends Dialog {

	private Context context;
	private String title;
	private String[] items;
	private ListView listview;
	private OnItemClickListener listener;
	private TextView titleClickSetting;
	private View.OnClickListener okLis;

	public CustomPopupCallChoice(Context _context, String _title,
			String[] _items) {
		super(_context);
		context = _context;
		title = _title;
		items = _items;
	}
	
	public void setClickListenerfirst(View.OnClickListener onClickListener) {
        this.okLis = onClickListener;
    }

	public void setClickListener(OnItemClickListener clickListener) {
		this.listener = clickListener;
	}

	public CustomPopupCallChoice(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		// With this constructor the title stays null and the item list is empty, so the dialog
		// shows no rows.
		this.items = new String[0];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		this.setContentView(R.layout.popup_callchoice);

		TextView txtTitle = (TextView) findViewById(R.id.popup_choice_title);
		txtTitle.setText(title);

		titleClickSetting = (TextView) findViewById(R.id.popup_title_click_setting);
		titleClickSetting.setOnClickListener(okLis);
		
		listview = (ListView) findViewById(R.id.popup_choice_list);
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

		// Each item becomes a one-entry map under the key "item", which SimpleAdapter binds to
		// popup_choice_ele_text in its row; items {"A","B"} give two rows.
		for (int i = 0; i < items.length; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("item", items[i]);
			aList.add(hm);
		}

		String[] from = { "item" };
		int[] to = { R.id.popup_choice_ele_text };

		SimpleAdapter adapter = new SimpleAdapter(context, aList,
				R.layout.popup_choice_ele, from, to);
		listview.setAdapter(adapter);
		// The tapped position matches the index into items, because rows are added in array order.
		listview.setOnItemClickListener(listener);

	}

}
