/*
 * An expandable title-and-text row for one Guide, inflated from item_extrainfo. setContent fills
 * the texts and remembers the row's position. Tapping the title toggles the body through show.
 * When a collapsed row is opened, it first stores that position in GuideActivity's static index
 * and calls GuideActivity.reFreshLayout, so the activity can react to the newly opened row.
 */
package com.jalrolix.roamingapp.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.GuideActivity;

public class ContentTopic extends RelativeLayout implements OnClickListener{

	private RelativeLayout mRlTitle;
	private LinearLayout mLlContent;
	private TextView mTvTitle;
	private ImageView mIvTitle;
	private TextView mTvContent;
	/**
	 * The row starts collapsed in state only; the views keep whatever item_extrainfo declares
	 * until show is first called.
	 */
	private boolean mIsCollapsed = true;
	private int index;

	/**
	 * constructor
	 */
	public ContentTopic(Context context) {
		super(context);
		initLayout();
	}

	public ContentTopic(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public ContentTopic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	@SuppressLint("InflateParams")
	public void setContent(Guide guide, int index) {

		// Kept for onClick to report to the activity; every constructor runs initLayout first, so
		// the text views already exist here.
		this.index = index;

			mTvTitle.setText(guide.getTitle());
			mTvContent.setText(guide.getDescripstion());

	}

	/**
	 * Passing true collapses the row, with a normal title, the expand icon and the body GONE;
	 * false expands it with a bold title, the collapse icon and a visible body.
	 */
	public void show(boolean bl){
		
		mIsCollapsed = bl;
		if (mIsCollapsed) {
			mTvTitle.setTypeface(null, Typeface.NORMAL);
			mIvTitle.setImageResource(R.drawable.ico_expand);
			mLlContent.setVisibility(View.GONE);
		} else {
			mTvTitle.setTypeface(null, Typeface.BOLD);
			mIvTitle.setImageResource(R.drawable.ico_collapse);
			mLlContent.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onClick(View view) {

		if (view.equals(mRlTitle)) {
			// The activity is told only when the row expands; collapsing just flips this row.
			if (mIsCollapsed) {
				GuideActivity.index = index;
				GuideActivity.reFreshLayout();
			}
			show(!mIsCollapsed);
		}

	}

	/**
	 * init layout
	 */
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_extrainfo, this);
		mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		mLlContent = (LinearLayout) findViewById(R.id.ll_content);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIvTitle = (ImageView) findViewById(R.id.iv_title);
		mTvContent = (TextView) findViewById(R.id.tv_content);

		mRlTitle.setClickable(true);
		mRlTitle.setOnClickListener(this);
	}
}
