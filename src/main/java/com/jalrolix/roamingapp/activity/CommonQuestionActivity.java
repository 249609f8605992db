/*
 * Builds a frequently-asked-questions screen from seven question/answer pairs read from string
 * resources. The pairs are laid out in three groups: positions 0–1, 2–4 and 5–6, each in its own
 * LinearLayout. onCreate binds the layouts, then intData fills listDataHeader and adds one
 * QuestionItem per entry. The layouts, context, list and index are static so that the static
 * reFreshLayout can rebuild all three groups without an instance, which requires onCreate to have
 * run first. Setting index before calling reFreshLayout picks the single item drawn with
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
import com.jalrolix.roamingapp.model.Guide;
import com.jalrolix.roamingapp.model.QuestionItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CommonQuestionActivity extends AppCompatActivity{

    /**
     * Application context captured in onCreate; reFreshLayout builds its QuestionItems with it
     * because a static method has no activity of its own.
     */
    private static Context context;
	private static LinearLayout linear_question_one;
	private static LinearLayout linear_question_two;
	private static LinearLayout linear_question_four;
	
	/**
	 * The seven Guide entries in display order; reFreshLayout reads positions 0 through 6, so
	 * intData must already have added all seven.
	 */
	private static List<Guide> listDataHeader;
    /**
     * Position of the item that reFreshLayout draws with show(false); -1 matches no position, so
     * every item gets show(true). Example: index = 3 makes the second item of the middle group the
     * only one drawn with show(false).
     */
    public static int index=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Common Question Screen").build());
		setContentView(R.layout.activity_common_question);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        context = getApplicationContext();

		linear_question_one = (LinearLayout) findViewById(R.id.linear_question_one);
		linear_question_two = (LinearLayout) findViewById(R.id.linear_question_two);
		linear_question_four = (LinearLayout) findViewById(R.id.linear_question_four);
		
		// A new list on every create, so a recreated activity does not append a second set of
		// seven entries to the static list.
		listDataHeader = new ArrayList<Guide>();
		initActionBar();	
		intData();
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View actionBar = LayoutInflater.from(this).inflate(	R.layout.actionbar_detail_campaign, null);
		TextView tvActionBar = (TextView) actionBar.findViewById(R.id.title);
		tvActionBar.setText(getResources().getString(R.string.Genaral_headline_question));
		getSupportActionBar().setCustomView(actionBar);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected void onDestroy() {
		// Clears the static views only while they still belong to this instance; if a newer
		// instance has already replaced them, its views are left in place.
		if (linear_question_one != null && linear_question_one.getContext() == this) {
			linear_question_one = linear_question_two = linear_question_four = null;
		}
		super.onDestroy();
	}

	/**
	 * Discards and recreates every QuestionItem instead of updating them, so index is the only
	 * state carried between refreshes; it needs the layouts bound by onCreate, and they are null
	 * once onDestroy has cleared them.
	 */
	public static void reFreshLayout(){
		
		linear_question_one.removeAllViews();
		linear_question_two.removeAllViews();
		linear_question_four.removeAllViews();
		
		// Same ranges as intData, so each group keeps the same questions after a refresh.
		for (int i = 0; i < 2; i++) {
			QuestionItem item = new QuestionItem(context);
			item.setContent(listDataHeader.get(i),i);
			if(i == index)
			{
                item.show(false);
			}
			else{
				item.show(true);
			}
			linear_question_one.addView(item);
		}
		for (int i = 2; i < 5; i++) {
			QuestionItem item = new QuestionItem(context);
			item.setContent(listDataHeader.get(i),i);
			if(i == index)
			{
				item.show(false);
			}
			else{
				item.show(true);
			}
			linear_question_two.addView(item);
		}
		for (int i = 5; i < 7; i++) {
			QuestionItem item = new QuestionItem(context);
			item.setContent(listDataHeader.get(i),i);
			if(i == index)
			{
				item.show(false);
			}
			else{
				item.show(true);
			}
			linear_question_four.addView(item);
		}
		
	}

	private void intData() {
		String question = "";
		String answer = "";
		
		question = getApplicationContext().getResources().getString(R.string.title_question_one);
		answer = getApplicationContext().getResources().getString(R.string.text_question_one);
		listDataHeader.add(new Guide(question, answer));
		
		question = getApplicationContext().getResources().getString(R.string.title_question_two);
		answer = getApplicationContext().getResources().getString(R.string.text_question_two);
		listDataHeader.add(new Guide(question, answer));
		
		question = getApplicationContext().getResources().getString(R.string.title_question_three);
		answer = getApplicationContext().getResources().getString(R.string.text_question_three);
		listDataHeader.add(new Guide(question, answer));
		
		question = getApplicationContext().getResources().getString(R.string.title_question_four);
		answer = getApplicationContext().getResources().getString(R.string.text_question_four);
		listDataHeader.add(new Guide(question, answer));
		
		question = getApplicationContext().getResources().getString(R.string.title_question_five);
		answer = getApplicationContext().getResources().getString(R.string.text_question_five);
		listDataHeader.add(new Guide(question, answer));
		
		question = getApplicationContext().getResources().getString(R.string.title_question_six);
		answer = getApplicationContext().getResources().getString(R.string.text_question_six);
		listDataHeader.add(new Guide(question, answer));
		
		question = getApplicationContext().getResources().getString(R.string.title_question_seven);
		answer = getApplicationContext().getResources().getString(R.string.text_question_seven);
		listDataHeader.add(new Guide(question, answer));
		
		
		// First build of the groups: every item starts with show(true), which matches the default
		// index of -1.
		for (int i = 0; i < 2; i++) {
			QuestionItem item = new QuestionItem(getApplicationContext());
			item.setContent(listDataHeader.get(i),i);
			item.show(true);
			linear_question_one.addView(item);
		}
		for (int i = 2; i < 5; i++) {
			QuestionItem item = new QuestionItem(getApplicationContext());
			item.setContent(listDataHeader.get(i),i);
			item.show(true);
			linear_question_two.addView(item);
		}
		for (int i = 5; i < 7; i++) {
			QuestionItem item = new QuestionItem(getApplicationContext());
			item.setContent(listDataHeader.get(i),i);
			item.show(true);
			linear_question_four.addView(item);
		}
	}

}
