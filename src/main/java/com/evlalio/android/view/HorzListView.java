/*
 * Lays adapter items side by side in one strip. onMeasure measures every item once and records
 * where each one starts. Each layout pass turns the scroll offset into the range of positions in
 * sight, then attaches, recycles and places only those children. Drags change mNextX, and flings
 * drive a Scroller; both just request a layout, which is where the offset is read, clamped and
 * applied. While a fling runs, each layout posts another layout request, and that chain produces
 * the animation frames. Adapter changes mark the measurements stale, so the next measure and
 * layout rebuild everything from position 0.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.evlalio.util.Utils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays the adapter's views out side by side and scrolls horizontally (drag and fling).
 * Only the views in sight are attached; views scrolled out are recycled. A tap on an item is
 * reported through performItemClick, so an OnItemClickListener receives it.
 */
public class HorzListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Views taken out of the strip wait here and are handed back to the adapter as convertView.
	 * One queue serves every item.
	 */
	private final Queue<View> mRecycled = new LinkedList<View>();
	/**
	 * Drives flings only. Its current x is read in onLayout, never in a scroll callback.
	 */
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	/** mItemLefts[i] is the x of item i in the strip; mItemLefts[count] is the strip's width. */
	private int[] mItemLefts = new int[1];
	/**
	 * Height of the tallest item found by measureItems, used for this view's measured height.
	 */
	private int mItemHeight;
	/**
	 * Together with mMeasuredHeightSpec this decides whether onMeasure must measure all items
	 * again. It goes false on any data change.
	 */
	private boolean mItemsMeasured;
	private int mMeasuredHeightSpec;

	/** Adapter position of the first attached child. */
	private int mFirstPosition;
	/**
	 * Offset applied by the last layout, which positionItems subtracts from each item's strip x.
	 */
	private int mCurrentX;
	/**
	 * Offset wanted at the next layout. Drags, setSelection and the scroller change it, and
	 * onLayout clamps it to [0, mMaxX].
	 */
	private int mNextX;
	/**
	 * Largest offset: strip width minus visible width, never below 0. For example, a strip of 1000
	 * in a 400-wide view gives 600.
	 */
	private int mMaxX;
	/**
	 * Tells the next layout to drop every child and restart at position 0, because the attached
	 * views may no longer match their positions.
	 */
	private boolean mDataChanged;
	private int mSelectedPosition = INVALID_POSITION;
	private boolean mScrollToSelection;

	/**
	 * Marks both the item offsets and the children as stale. The work happens later in onMeasure
	 * and onLayout, not here.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			mItemsMeasured = false;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set is handled the same as a changed one.
			onChanged();
		}
	};

	public HorzListView(Context context) {
		this(context, null);
	}

	public HorzListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mGestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Stops the old adapter from notifying this list once it is replaced.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Recycled views came from the old adapter, so they are dropped instead of being offered
		// to the new one.
		mRecycled.clear();
		removeAllViewsInLayout();
		mCurrentX = 0;
		mNextX = 0;
		// Ends any fling so it cannot carry the old offset into the new data.
		mScroller.forceFinished(true);
		// Reuses the change path so the new adapter is measured and laid out on the next pass.
		mDataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		int index = mSelectedPosition - mFirstPosition;
		// A selection whose view is scrolled out of sight, or not yet attached, returns null.
		if (mSelectedPosition == INVALID_POSITION || index < 0 || index >= getChildCount()) {
			return null;
		}
		return getChildAt(index);
	}

	/**
	 * Scrolls so that the item at position starts at the left edge, or as near as the strip
	 * allows. Takes effect at the next layout, so it may be called before the items are laid out.
	 */
	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
		mScrollToSelection = true;
		requestLayout();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		// With no children this returns mFirstPosition - 1.
		return mFirstPosition + getChildCount() - 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring every item is costly, so it is repeated only when the data changed or the
		// parent offers a different height spec.
		if (!mItemsMeasured || heightMeasureSpec != mMeasuredHeightSpec) {
			measureItems(heightMeasureSpec);
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Asks for the whole strip width; resolveSize then cuts it to the parent's limit. For
		// example, a 1000-wide strip under AT_MOST 480 gets 480.
		int width = mItemLefts[count] + getPaddingLeft() + getPaddingRight();
		int height = mItemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	/** Measures every item once to know where each one starts in the strip. */
	private void measureItems(int heightMeasureSpec) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		mItemLefts = new int[count + 1];
		mItemHeight = 0;
		// One scrap view is reused for every position, so measuring never inflates more than one
		// view per call.
		View scrap = mRecycled.poll();
		for (int i = 0; i < count; i++) {
			scrap = mAdapter.getView(i, scrap, this);
			LayoutParams lp = getItemLayoutParams(scrap);
			// An UNSPECIFIED width lets each item report its natural width. The height follows the
			// parent's spec less the vertical padding.
			scrap.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			// Running sum of widths. Widths 100, 150 and 80 give [0, 100, 250, 330], and 330 is
			// the strip width.
			mItemLefts[i + 1] = mItemLefts[i] + scrap.getMeasuredWidth();
			mItemHeight = Math.max(mItemHeight, scrap.getMeasuredHeight());
		}
		// The scrap goes back to the recycle queue. With no items the polled view is returned
		// unused.
		if (scrap != null) {
			mRecycled.offer(scrap);
		}
		mMeasuredHeightSpec = heightMeasureSpec;
		mItemsMeasured = true;
	}

	private LayoutParams getItemLayoutParams(View child) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			// Items without params get full height, and the params are stored on the view so
			// addViewInLayout reuses them.
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		return lp;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		// All children go to the recycle queue; fillVisibleItems then rebuilds from the current
		// offset.
		if (mDataChanged) {
			for (int i = 0; i < getChildCount(); i++) {
				mRecycled.offer(getChildAt(i));
			}
			removeAllViewsInLayout();
			mFirstPosition = 0;
			mDataChanged = false;
		}

		int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		mMaxX = Math.max(0, mItemLefts[count] - visibleWidth);

		// A pending selection overrides any fling. The position is clamped, so selecting 99 in a
		// list of 5 scrolls to item 4; the offset is then clamped to mMaxX below.
		if (mScrollToSelection) {
			mScroller.forceFinished(true);
			mNextX = count == 0 ? 0 : mItemLefts[Utils.between(0, count - 1, mSelectedPosition)];
			mScrollToSelection = false;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Out-of-range offsets are clamped, and hitting an edge ends the fling. For example, -30
		// becomes 0.
		if (mNextX < 0 || mNextX > mMaxX) {
			mNextX = Utils.between(0, mMaxX, mNextX);
			mScroller.forceFinished(true);
		}
		mCurrentX = mNextX;

		fillVisibleItems(count, visibleWidth);
		positionItems();

		// The scroller advances only when onLayout reads it, so each pass schedules the next until
		// the fling ends.
		if (!mScroller.isFinished()) {
			post(mRequestLayoutRunnable);
		}
	}

	/** Attaches the items in sight and recycles the children scrolled out of sight. */
	private void fillVisibleItems(int count, int visibleWidth) {
		if (count == 0) {
			for (int i = 0; i < getChildCount(); i++) {
				mRecycled.offer(getChildAt(i));
			}
			removeAllViewsInLayout();
			mFirstPosition = 0;
			return;
		}
		int first = positionAt(mCurrentX, count);
		// Using at least 1 keeps last no smaller than first when the view has no width yet.
		// Example: offsets [0, 100, 250, 330], x 120 and width 150 give first 1 and last
		// positionAt(269) = 2.
		int last = positionAt(mCurrentX + Math.max(visibleWidth, 1) - 1, count);

		// Children left of the first position in sight, then right of the last.
		while (getChildCount() > 0 && mFirstPosition < first) {
			View child = getChildAt(0);
			removeViewInLayout(child);
			mRecycled.offer(child);
			mFirstPosition++;
		}
		while (getChildCount() > 0 && mFirstPosition + getChildCount() - 1 > last) {
			View child = getChildAt(getChildCount() - 1);
			removeViewInLayout(child);
			mRecycled.offer(child);
		}
		// When nothing was kept, the run restarts at first, so the loops below fill forward from
		// there.
		if (getChildCount() == 0) {
			mFirstPosition = first;
		}
		while (mFirstPosition > first) {
			mFirstPosition--;
			// New left items go in at index 0 so child order matches position order.
			addItem(mFirstPosition, 0);
		}
		while (mFirstPosition + getChildCount() - 1 < last) {
			// Index -1 appends after the last child.
			addItem(mFirstPosition + getChildCount(), -1);
		}
	}

	/** The item that covers strip x (clamped to the first and last item). */
	private int positionAt(int x, int count) {
		int low = 0;
		int high = count - 1;
		while (low < high) {
			// Returns the largest i in [0, count-1] with mItemLefts[i] <= x. Rounding mid up lets
			// low = mid always make progress, and >>> keeps the sum from going negative. Tracing x
			// = 269 over [0, 100, 250, 330]: mid 1 gives low 1, then mid 2 gives low 2.
			int mid = (low + high + 1) >>> 1;
			if (mItemLefts[mid] <= x) {
				low = mid;
			} else {
				high = mid - 1;
			}
		}
		return low;
	}

	private void addItem(int position, int index) {
		// The adapter may reuse the recycled view or ignore it.
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams lp = getItemLayoutParams(child);
		// Adding in layout does not request another layout, so filling cannot loop.
		addViewInLayout(child, index, lp, true);
		// The width is forced to the width recorded by measureItems, so positions computed from
		// mItemLefts line up with the views.
		child.measure(MeasureSpec.makeMeasureSpec(mItemLefts[position + 1] - mItemLefts[position], MeasureSpec.EXACTLY),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
						getPaddingTop() + getPaddingBottom(), lp.height));
	}

	private void positionItems() {
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: item 1 starts at 100, the offset is 120 and there is no padding, so it is
			// placed at -20, partly cut off on the left.
			int childLeft = getPaddingLeft() + mItemLefts[mFirstPosition + i] - mCurrentX;
			child.layout(childLeft, top, childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	private final Runnable mRequestLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event, even ones a child consumed, so a drag that starts on a
		// clickable item still scrolls the list.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private final GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling. Returning true keeps the rest of the gesture coming
			// to this view.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				// A sideways drag belongs to this list, not to a scrolling parent.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is positive when the finger moves left, which raises the offset and moves
			// the content left. Overshoot is clamped at the next layout.
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a finger moving right must lower the offset.
			// Scroller bounds of 0..mMaxX keep the fling inside the strip.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Event coordinates and child bounds are both in this view's coordinates, so a
				// direct comparison finds the tapped child.
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
						&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
					int position = mFirstPosition + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					return true;
				}
			}
			// A tap on padding or past the last item reports no click.
			return false;
		}
	};
}
