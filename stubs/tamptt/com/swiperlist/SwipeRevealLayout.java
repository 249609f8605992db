// Stand-in for SwipeRevealLayout (tamptt.com.swiperlist), not the real library: a row whose main view (last child) slides aside to reveal the back view (first child).
package tamptt.com.swiperlist;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The back view sits at the edge its android:layout_gravity names (start/left by default,
 * end/right to reveal it from the right); dragging the main view away from that edge reveals it.
 */
public class SwipeRevealLayout extends FrameLayout {
    public static final int STATE_CLOSE = 0;
    public static final int STATE_OPEN = 2;
    public static final int STATE_DRAGGING = 4;

    /** Told of each settled state (open or closed), e.g. by ViewBinderHelper. */
    interface DragStateChangeListener {
        void onDragStateChanged(int state);
    }

    private View mMainView;
    private View mSecondaryView;
    private final ViewDragHelper mDragHelper;
    private DragStateChangeListener mDragStateChangeListener;
    private int mState = STATE_CLOSE;
    /** Horizontal shift of the main view from its closed place. */
    private int mOffset = 0;
    private int mMainClosedLeft;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1.0f, mDragHelperCallback);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSecondaryView = getChildAt(0);
        mMainView = getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mMainClosedLeft = mMainView.getLeft();
        if (mState == STATE_OPEN) {
            mOffset = getOpenOffset();
        } else if (mState == STATE_CLOSE) {
            mOffset = 0;
        }
        mMainView.offsetLeftAndRight(mOffset);
    }

    /** Where the main view rests when open, relative to its closed place. */
    private int getOpenOffset() {
        LayoutParams lp = (LayoutParams) mSecondaryView.getLayoutParams();
        int gravity = Gravity.getAbsoluteGravity(lp.gravity, ViewCompat.getLayoutDirection(this));
        boolean fromRight = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
        return fromRight ? -mSecondaryView.getWidth() : mSecondaryView.getWidth();
    }

    public void open(boolean animation) {
        if (animation) {
            mState = STATE_OPEN;
            slideTo(getOpenOffset());
        } else {
            // abort() first: stopping a slide reports a settled state of its own.
            mDragHelper.abort();
            mState = STATE_OPEN;
            requestLayout();
            notifyState();
        }
    }

    public void close(boolean animation) {
        if (animation) {
            mState = STATE_CLOSE;
            slideTo(0);
        } else {
            mDragHelper.abort();
            mState = STATE_CLOSE;
            requestLayout();
            notifyState();
        }
    }

    public boolean isOpened() {
        return mState == STATE_OPEN;
    }

    public boolean isClosed() {
        return mState == STATE_CLOSE;
    }

    void setDragStateChangeListener(DragStateChangeListener listener) {
        mDragStateChangeListener = listener;
    }

    private void slideTo(int offset) {
        if (mDragHelper.smoothSlideViewTo(mMainView, mMainClosedLeft + offset, mMainView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            notifyState();
        }
    }

    private void notifyState() {
        if (mDragStateChangeListener != null) {
            mDragStateChangeListener.onDragStateChanged(mState);
        }
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        return true;
    }

    private final ViewDragHelper.Callback mDragHelperCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mMainView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return mSecondaryView.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int openOffset = getOpenOffset();
            int min = mMainClosedLeft + Math.min(0, openOffset);
            int max = mMainClosedLeft + Math.max(0, openOffset);
            return Math.max(min, Math.min(max, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mOffset = left - mMainClosedLeft;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int openOffset = getOpenOffset();
            float minVelocity = mDragHelper.getMinVelocity();
            boolean open;
            if (Math.abs(xvel) > minVelocity) {
                // A fling towards the open side opens, the other way closes.
                open = Math.signum(xvel) == Math.signum(openOffset);
            } else {
                open = Math.abs(mOffset) > Math.abs(openOffset) / 2;
            }
            mState = open ? STATE_OPEN : STATE_CLOSE;
            mDragHelper.settleCapturedViewAt(mMainClosedLeft + (open ? openOffset : 0), releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                mState = STATE_DRAGGING;
                // The list must not take the gesture over while the row is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (state == ViewDragHelper.STATE_IDLE) {
                mState = mOffset == 0 ? STATE_CLOSE : STATE_OPEN;
                notifyState();
            }
        }
    };
}
