/*
 * An expandable row for one Guide, built from item_extrainfo, whose title toggles the description
 * below it. setContent sets the texts and keeps the row's position. When a tap expands a collapsed
 * row, onClick stores the position in UserGuideFragment's static index and calls
 * UserGuideFragment.reFreshLayout before expanding. A collapsing tap calls only show.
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
import com.jalrolix.roamingapp.fragment.UserGuideFragment;

public class GuideItem extends RelativeLayout implements OnClickListener{

	private RelativeLayout mRlTitle;
	private LinearLayout mLlContent;
	private TextView mTvTitle;
	private ImageView mIvTitle;
	private TextView mTvContent;
	private boolean mIsCollapsed = true;
	/**
	 * Position in the hosting list, set by setContent and passed to the fragment on expand.
	 */
	private int index;

	/**
	 * constructor
	 */
	public GuideItem(Context context) {
		super(context);
		initLayout();
	}

	public GuideItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public GuideItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	@SuppressLint("InflateParams")
	public void setContent(Guide guide, int index) {

		this.index = index;

			mTvTitle.setText(guide.getTitle());
			mTvContent.setText(guide.getDescripstion());

	}

	/**
	 * True hides the body, with a normal title and the expand icon; false shows it, with a bold
	 * title and the collapse icon.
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
			// Checked before toggling, so this branch is the collapsed-to-expanded case.
			if (mIsCollapsed) {
				UserGuideFragment.index = index;
				UserGuideFragment.reFreshLayout();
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
		// Inflated straight into this RelativeLayout, so the views found next are this row's own
		// children.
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
