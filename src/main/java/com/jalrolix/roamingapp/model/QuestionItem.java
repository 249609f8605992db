/*
 * Expandable question row that inflates item_question into itself, shows a guide's title and
 * description, and toggles its content area when the title row is tapped. Before expanding, it
 * writes its index into CommonQuestionActivity's static index and calls that class's static
 * reFreshLayout. Only then does this item flip its own state, so its own change is applied last.
 */
package com.jalrolix.roamingapp.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.CommonQuestionActivity;

public class QuestionItem extends RelativeLayout implements View.OnClickListener {
	private TextView mTvTitle, mTvContent;
	private ImageView mIvTitle;
	private LinearLayout mLlContent;
	private RelativeLayout mRlTitle;
	/**
	 * True means the content is hidden. show(boolean) takes its argument with this same meaning.
	 */
	private boolean mIsCollapsed = true;
	private int index;

	public QuestionItem(Context context) {
		super(context);
		initLayout();
	}

	public QuestionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
		
	}

	public QuestionItem(Context context, AttributeSet attrs, int defStyle) {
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
	 * Passing true collapses the row: it hides the content, uses a normal title and shows the
	 * expand icon. Passing false shows the content with a bold title and the collapse icon.
	 */
	public void show(boolean show) {
		this.mIsCollapsed = show;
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
		// initLayout registers this listener only on the title row, and this check keeps every
		// other view from doing anything.
		if(view.equals(mRlTitle)) {
			if(mIsCollapsed)  {
				CommonQuestionActivity.index = index;
				CommonQuestionActivity.reFreshLayout();
			}
			show(!mIsCollapsed);
			return;
		}
		
	}
	private void initLayout() {
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.item_question, this);
		mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		mLlContent = (LinearLayout) findViewById(R.id.ll_content);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIvTitle = (ImageView) findViewById(R.id.iv_title);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mRlTitle.setClickable(true);
		mRlTitle.setOnClickListener(this);
	}

}
