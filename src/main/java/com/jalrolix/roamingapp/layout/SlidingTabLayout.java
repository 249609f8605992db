/*
 * Tab strip that scrolls sideways and follows a ViewPager. setViewPager builds one TextView tab
 * per adapter page inside TabStrip, a LinearLayout, and registers InternalViewPagerListener on the
 * pager. That listener moves the underline and the scroll position as pages move, then passes each
 * event on to the optional outside listener. A tab tap calls setCurrentItem; the pager then
 * reports the change back through the same listener, so taps and swipes update the strip the same
 * way.
 */
package com.jalrolix.roamingapp.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

/**
 * Tab strip for a ViewPager: one tab per page titled by the adapter's getPageTitle, with a line
 * under the selected tab. A tap on a tab selects its page; the pager's page events are passed on
 * to the listener set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Sizes in dp or sp, turned into pixels at run time. The text size goes through
     * COMPLEX_UNIT_SP, while the padding and line thickness go through dipsToPixels.
     */
    private static final int TAB_PADDING_DIPS = 12;
    private static final int TAB_TEXT_SIZE_SP = 14;
    private static final int INDICATOR_THICKNESS_DIPS = 3;

    private ViewPager viewPager;
    /**
     * Optional and may be null. Every forwarding call checks it first, so no listener at all is
     * fine.
     */
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * The only child of this scroll view; it holds the tab views and draws the underline.
     */
    private final TabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The tabs share the full width when they fit
        setFillViewport(true);
        // The strip spans the full width, so with fillViewport the weighted tabs share that width.
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The listener that gets the pager's page events (scrolled, selected, scroll state).
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager's page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears the tabs of an earlier pager first. Passing null leaves an empty strip that
        // ignores all page events.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // An adapter that is missing when this runs gives no tabs, and none are added later
        // because nothing rebuilds the strip.
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int padding = dipsToPixels(TAB_PADDING_DIPS);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setText(adapter.getPageTitle(i));
            // The loop variable is copied to a final local so each click listener keeps the index
            // of its own tab.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab the same share of the strip, whatever its
            // title length.
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Marks and underlines the pager's current page as soon as the tabs exist, before any page
        // event has arrived.
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    /**
     * Scrolls so the left edge of the current tab, moved by the drag fraction of its width, sits
     * at the left of the view. For example, a tab at left 200 and width 100 with offset 0.5 gives
     * a scroll of 250. No child at tabIndex means no scroll.
     */
    private void scrollToTab(int tabIndex, float positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + Math.round(positionOffset * selectedChild.getWidth());
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * dp to pixels, rounded to the nearest pixel. At density 2.0, 12 dp gives 24 px; at density
     * 1.5, 3 dp gives 4.5, which rounds to 5.
     */
    private int dipsToPixels(int dips) {
        return Math.round(dips * getResources().getDisplayMetrics().density);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions outside the built tabs do not change the strip, but the outside listener
            // still receives the event.
            if (position >= 0 && position < tabStrip.getChildCount()) {
                tabStrip.onViewPagerPageChanged(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Offset 0 snaps the underline and the scroll onto the chosen tab. This covers a
            // tap-driven setCurrentItem, which may arrive without intermediate scroll offsets.
            tabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0f);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Row of tabs that draws the selection line under the selected tab (between two tabs while the
     * pager scrolls).
     */
    private class TabStrip extends LinearLayout {
        /**
         * selectedPosition is the page at the left of a drag, and selectionOffset is how far, from
         * 0 to below 1, the drag has moved toward the next page.
         */
        private final Paint indicatorPaint;
        private final int indicatorThickness;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout with no background skips onDraw; this turns drawing back on so the
            // underline appears.
            setWillNotDraw(false);
            indicatorThickness = dipsToPixels(INDICATOR_THICKNESS_DIPS);
            indicatorPaint = new Paint();
            indicatorPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        }

        /**
         * Stores the drag state, sets the selected state on exactly one tab (on none if position
         * is out of range), and asks for a redraw so onDraw uses the new values.
         */
        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // With no tabs, or a stored position past the last tab, nothing is drawn. This also
            // covers a stale position after the tabs were rebuilt with fewer pages.
            if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
                return;
            }
            View selectedTab = getChildAt(selectedPosition);
            float left = selectedTab.getLeft();
            float right = selectedTab.getRight();
            // The last tab has no next tab to blend toward, so its underline stays fixed even when
            // the offset is above 0.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View nextTab = getChildAt(selectedPosition + 1);
                // Blends linearly toward the next tab. For a tab spanning 0 to 100 and a next tab
                // spanning 100 to 200, offset 0.25 gives left 0.25*100 + 0.75*0 = 25 and right
                // 0.25*200 + 0.75*100 = 125.
                left = selectionOffset * nextTab.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * nextTab.getRight() + (1f - selectionOffset) * right;
            }
            // The line lies along the bottom edge of the strip, indicatorThickness pixels tall.
            canvas.drawRect(left, getHeight() - indicatorThickness, right, getHeight(), indicatorPaint);
        }
    }
}
