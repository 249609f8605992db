/*
 * Shows a fixed handbook of ten title-and-text pairs from string resources as a vertical list of
 * ExtraInfoItem views. onCreate records a screen view with the app's analytics tracker, sets up
 * the action bar and builds the list. The layout, the Guide list, an application context and index
 * are static. This lets the static reFreshLayout rebuild the list with the entry at index drawn by
 * show(false).
 */
package com.jalrolix.roamingapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.model.ExtraInfoItem;
import com.jalrolix.roamingapp.model.Guide;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class HeadBookUseActivity extends AppCompatActivity{
	
	/**
	 * Static so reFreshLayout can reach the layout, the entries and the context without an
	 * instance.
	 */
	private static LinearLayout linear_guide;
	private static List<Guide> listDataHeader;
	/**
	 * Position of the entry reFreshLayout draws with show(false); -1 matches no entry.
	 */
	public static int index = -1;
	private static Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends a screen view hit whose screen name "Head Book Use" is set through the "&cd"
		// parameter, before the layout is inflated.
		MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Head Book Use").build());
		setContentView(R.layout.activity_headbook_guide);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Stores the application context rather than the activity; reFreshLayout builds its items
		// with it.
		context=getApplicationContext();
		initActionBar();
		initView();
	}
	
	private void initActionBar() {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.actionbar_detail_campaign, null);
		TextView tvTitle = ((TextView) v.findViewById(R.id.title));
		tvTitle.setText(getResources().getString(R.string.item_select_HandBook));
		getSupportActionBar().setCustomView(v);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
        default:
            return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static layout only when it belongs to this instance, so a newer
		// HeadBookUseActivity keeps its own layout.
		if (linear_guide != null && linear_guide.getContext() == this) {
			linear_guide = null;
		}
		super.onDestroy();
	}
	
	private void initView() {
		linear_guide=(LinearLayout) findViewById(R.id.linear_guide);
		prepareDataBasicGuide();
	}
	
	/**
	 * Replaces the static list with ten Guide entries built from paired title and text string
	 * resources, in display order. It then adds one ExtraInfoItem per entry to linear_guide, each
	 * with show(true), passing list indexes 0 to 9 as positions.
	 */
	private void prepareDataBasicGuide() {
		listDataHeader = new ArrayList<Guide>();
		Guide headerInfo1 = new Guide(getApplicationContext().getResources().getString(R.string.title_call_away),
				getApplicationContext().getResources().getString(R.string.text_call_away));
		listDataHeader.add(headerInfo1);
		
		Guide headerInfo2 = new Guide(getApplicationContext().getResources().getString(R.string.title_sms_away),
				getApplicationContext().getResources().getString(R.string.text_sms_away));
		listDataHeader.add(headerInfo2);
		
		Guide headerInfo3 = new Guide(getApplicationContext().getResources().getString(R.string.title_prepaid),
				getApplicationContext().getResources().getString(R.string.text_prepaid));
		listDataHeader.add(headerInfo3);
		
		Guide headerInfo4 = new Guide(getApplicationContext().getResources().getString(R.string.title_check_preaccount),
				getApplicationContext().getResources().getString(R.string.text_check_preaccount));
		listDataHeader.add(headerInfo4);
		
		Guide headerInfo5 = new Guide(getApplicationContext().getResources().getString(R.string.title_check_promotion_account),
				getApplicationContext().getResources().getString(R.string.text_check_promotion_account));
		listDataHeader.add(headerInfo5);
		
		Guide headerInfo6 = new Guide(getApplicationContext().getResources().getString(R.string.title_roaming_noservice),
				getApplicationContext().getResources().getString(R.string.text_roaming_noservice));
		listDataHeader.add(headerInfo6);
		
		Guide headerInfo7 = new Guide(getApplicationContext().getResources().getString(R.string.title_call_error),
				getApplicationContext().getResources().getString(R.string.text_call_error));
		listDataHeader.add(headerInfo7);
		
		Guide headerInfo8 = new Guide(getApplicationContext().getResources().getString(R.string.title_answer_call_error),
				getApplicationContext().getResources().getString(R.string.text_answer_call_error));
		listDataHeader.add(headerInfo8);
		
		Guide headerInfo9 = new Guide(getApplicationContext().getResources().getString(R.string.title_send_message_fail),
				getApplicationContext().getResources().getString(R.string.text_send_message_fail));
		listDataHeader.add(headerInfo9);
		
		Guide headerInfo10 = new Guide(getApplicationContext().getResources().getString(R.string.title_roaming_service_error),
				getApplicationContext().getResources().getString(R.string.text_roaming_service_error));
		listDataHeader.add(headerInfo10);
		
		for (int i = 0; i < listDataHeader.size(); i++) {
			ExtraInfoItem contentTopic = new ExtraInfoItem(getApplicationContext()) ;
			contentTopic.setContent(listDataHeader.get(i) ,i);
			contentTopic.show(true);
			linear_guide.addView(contentTopic);
		}
	}
	
	/**
	 * Removes all items and rebuilds them from listDataHeader, so onCreate must have run and
	 * linear_guide must still be set. The entry whose position equals index gets show(false): with
	 * index 3 the fourth entry is drawn that way and the other nine with show(true).
	 */
	public static void reFreshLayout() {
		linear_guide.removeAllViews();
		for (int i = 0; i < listDataHeader.size(); i++) {
			ExtraInfoItem contentTopic = new ExtraInfoItem(context);
			contentTopic.setContent(listDataHeader.get(i),i);
			if(i == index) {
				contentTopic.show(false);
			} else {
				contentTopic.show(true);
			}
			linear_guide.addView(contentTopic);
		}
	}
}
