/*
 * A borderless list dialog showing a title and one row per string in items, built in onCreate when
 * the dialog is first shown. The constructors only store values, so setClickListener must be
 * called before show for its listener to reach the list.
 */
package com.jalrolix.roamingapp.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomPopupChoice extends Dialog {
	
	private Context context;
	private String title;
	private String[] items;
	private ListView listview;
	/**
	 * Null until setClickListener is called; with a null listener the rows do nothing on tap.
	 */
	private OnItemClickListener listener;
	
	public CustomPopupChoice(Context _context, String _title, String[] _items) {
        super(_context);        
        context = _context;
        title = _title;
        items = _items;
	}
	
	public void setClickListener(OnItemClickListener clickListener){
    	this.listener = clickListener;
    }
	
	public CustomPopupChoice(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // With this constructor the title stays null and the list is empty.
        this.items = new String[0];
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView; requesting a window feature afterwards throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setContentView(R.layout.popup_choice);
        
        TextView txtTitle = (TextView) findViewById(R.id.popup_choice_title);
        txtTitle.setText(title);
        
        listview = (ListView)findViewById(R.id.popup_choice_list);
        List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
        
        // Example: items {"A","B"} gives two maps, {item=A} and {item=B}, each shown through
        // popup_choice_ele_text.
        for(int i = 0; i < items.length; i++){
        	HashMap<String, String> hm = new HashMap<String, String>();
        	hm.put("item", items[i]);
        	aList.add(hm);
        }
        
        String[]from = {"item"};
        int[] to = {R.id.popup_choice_ele_text};
        
        SimpleAdapter adapter = new SimpleAdapter(context, aList,
        		R.layout.popup_choice_ele, from, to);
        listview.setAdapter(adapter);
        // The listener receives the tapped position, which is also the index into items.
        listview.setOnItemClickListener(listener);
    }

}
