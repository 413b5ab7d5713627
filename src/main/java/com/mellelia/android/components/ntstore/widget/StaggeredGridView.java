/*
 * Adapter changes reach dataChanged through mObserver; populate then keeps exactly one child per
 * adapter position, in order. onMeasure gives new positions a column and computes every child's
 * top, and onLayout places the children there and reports visibility. Every item stays a child,
 * and scrolling moves the whole content with scrollTo, so measuring walks all of the items. Touch
 * handling starts drags and flings that OverScroller and computeScroll advance, and state changes
 * go through setScrollState, so the listener hears each change only once.
 */
package com.mellelia.android.components.ntstore.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertically scrolling waterfall grid: the adapter's views stand in equal-width columns, each
 * item below the end of the column that is shortest when it is placed (the leftmost one on a
 * tie). An item keeps its column while the data only grows; the columns are laid out anew when
 * the data is replaced or the column count changes.
 * <p>
 * On a data change the grid goes back to the top, unless notClearState(true) was called: then it
 * keeps where it was scrolled to, as when a further page is appended.
 */
public class StaggeredGridView extends ViewGroup {

    /**
     * position is the child's index, which equals the adapter position because populate keeps one
     * child per item in order.
     */
    public interface OnItemClickListener {
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        /**
         * This receives one of the three constants above, and only when the state actually
         * changes.
         */
        void onScrollStateChanged(ViewGroup view, int scrollState);

        /**
         * firstVisibleItem + visibleItemCount == totalItemCount once the last item is on screen.
         */
        void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private ListAdapter mAdapter;
    /**
     * The count must stay at least 1, because getColumnWidth divides by it.
     */
    private int mColumnCount = 2;
    private boolean mNotClearState;
    private OnItemClickListener mOnItemClickListener;
    private OnScrollListener mOnScrollListener;

    /**
     * Column of each item placed so far, by position.
     */
    private List<Integer> mItemColumns = new ArrayList<Integer>();
    /**
     * Each child's top in content coordinates, rebuilt by every onMeasure; onLayout reads it
     * together with mItemColumns.
     */
    private int[] mItemTops = new int[0];
    /**
     * The bottom of the tallest column plus the vertical padding; getMaxScrollY measures the
     * scroll range against it.
     */
    private int mContentHeight;

    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private float mDownX;
    private float mDownY;
    /**
     * This holds the Y of the previous drag step, so each move scrolls only by how far the finger
     * went since then.
     */
    private float mLastY;
    private boolean mIsDragging;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Holds the first index, count and total last sent to onScroll; the -1 values make sure the
     * first layout reports.
     */
    private int[] mLastReport = new int[]{-1, -1, -1};

    /**
     * Both callbacks are handled alike: a data change and an invalidation each run dataChanged.
     */
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering here stops changes in the old adapter from repopulating this grid.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // the old adapter's views are no use to the new one
        removeAllViews();
        // Columns chosen for the old adapter's items must not carry over to the new ones.
        clearState();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    public void setColumnCount(int columnCount) {
        if (columnCount != mColumnCount) {
            mColumnCount = columnCount;
            // The old column choices could exceed the new count, and mItemColumns.get(i) would
            // then index past columnBottoms in onMeasure.
            clearState();
            requestLayout();
        }
    }

    /**
     * true: the next data changes keep the scroll position and the items' columns (for appending);
     * false: they start again from the top.
     */
    public void notClearState(boolean notClear) {
        mNotClearState = notClear;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    private void clearState() {
        // This stops a running fling, which would otherwise keep scrolling after the reset.
        mScroller.forceFinished(true);
        mItemColumns.clear();
        scrollTo(0, 0);
    }

    private void dataChanged() {
        // When clearing is skipped, mItemColumns keeps its earlier choices, so only the appended
        // positions pick a column in the next measure.
        if (!mNotClearState) {
            clearState();
        }
        populate();
    }

    /**
     * Binds every item to a view, handing the adapter the view it gave for that position before.
     */
    private void populate() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child already at this index is offered to the adapter as the view to reuse.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = mAdapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                // The new view is put in at the same index, so the child index keeps matching the
                // adapter position.
                addView(child, i);
            }
        }
        if (getChildCount() > count) {
            // When the data shrank, the children past the new count go; onMeasure then trims
            // mItemColumns to match.
            removeViews(count, getChildCount() - count);
        }
        requestLayout();
        invalidate();
    }

    private int getColumnWidth(int width) {
        // For example, a width of 720 with 10 px of padding on each side and 2 columns gives 350;
        // any remainder from the division stays empty on the right.
        return (width - getPaddingLeft() - getPaddingRight()) / mColumnCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columnWidth = getColumnWidth(width);
        int count = getChildCount();
        while (mItemColumns.size() > count) {
            mItemColumns.remove(mItemColumns.size() - 1);
        }
        // This is rebuilt on every measure, so tops follow changes in item height even when the
        // columns stay fixed.
        mItemTops = new int[count];
        int[] columnBottoms = new int[mColumnCount];
        for (int c = 0; c < mColumnCount; c++) {
            columnBottoms[c] = getPaddingTop();
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A fixed height is used exactly; wrap_content and match_parent are negative, so the
            // child is measured unconstrained and sets its own height.
            int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), heightSpec);

            // Only a position not yet placed picks a column; an earlier one keeps its own even if
            // another column has since become shorter. With bottoms of [300, 200], the new item
            // goes to column 1 at top 200.
            if (i == mItemColumns.size()) {
                mItemColumns.add(getShortestColumn(columnBottoms));
            }
            int column = mItemColumns.get(i);
            mItemTops[i] = columnBottoms[column];
            columnBottoms[column] += child.getMeasuredHeight();
        }
        mContentHeight = getPaddingTop();
        for (int bottom : columnBottoms) {
            mContentHeight = Math.max(mContentHeight, bottom);
        }
        mContentHeight += getPaddingBottom();

        // Under UNSPECIFIED the grid takes its whole content height; otherwise it takes the size
        // it is given and scrolls within it.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? mContentHeight
                : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private static int getShortestColumn(int[] columnBottoms) {
        int shortest = 0;
        for (int c = 1; c < columnBottoms.length; c++) {
            // The strict < keeps the lower index on a tie, so the leftmost column wins.
            if (columnBottoms[c] < columnBottoms[shortest]) {
                shortest = c;
            }
        }
        return shortest;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columnWidth = getColumnWidth(r - l);
        // The min skips children added after the last measure, which have no top yet.
        for (int i = 0; i < Math.min(getChildCount(), mItemTops.length); i++) {
            View child = getChildAt(i);
            // For example, column 1 with a column width of 350 and a left padding of 10 starts at
            // 360.
            int left = getPaddingLeft() + mItemColumns.get(i) * columnWidth;
            child.layout(left, mItemTops[i], left + child.getMeasuredWidth(), mItemTops[i] + child.getMeasuredHeight());
        }
        // When the content got shorter, the scroll is pulled back so no empty space shows below
        // it.
        if (getScrollY() > getMaxScrollY()) {
            scrollTo(0, getMaxScrollY());
        }
        // false means the listener hears from a layout only when the visible range differs from
        // the last report.
        reportScroll(false);
    }

    private int getMaxScrollY() {
        // For example, content 2000 px tall in an 800 px view gives 1200; content shorter than the
        // view gives 0.
        return Math.max(0, mContentHeight - getHeight());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportScroll(true);
    }

    /**
     * Tells the scroll listener which items are on screen; after a layout only when that changed.
     */
    private void reportScroll(boolean always) {
        if (mOnScrollListener == null) {
            return;
        }
        int first = -1;
        int last = -1;
        int top = getScrollY();
        int bottom = top + getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are laid out in content coordinates, so they are compared against the
            // scrolled window from scrollY to scrollY plus the height.
            if (child.getBottom() > top && child.getTop() < bottom) {
                if (first == -1) {
                    first = i;
                }
                last = i;
            }
        }
        // When no child is visible, including when there are none, the report is 0 items from
        // index 0.
        int[] report = first == -1 ? new int[]{0, 0, getChildCount()}
                : new int[]{first, last - first + 1, getChildCount()};
        // onScrollChanged passes always = true, so every scroll step is reported even when the
        // range is unchanged.
        if (always || report[0] != mLastReport[0] || report[1] != mLastReport[1] || report[2] != mLastReport[2]) {
            mLastReport = report;
            mOnScrollListener.onScroll(this, report[0], report[1], report[2]);
        }
    }

    private void setScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    private void scrollToClamped(int y) {
        // For example, with a maximum of 1200, a request for 1300 lands at 1200 and a request for
        // -40 lands at 0.
        scrollTo(0, Math.max(0, Math.min(y, getMaxScrollY())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = ev.getY();
                // a touch during a fling stops it and keeps the gesture for scrolling
                mIsDragging = !mScroller.isFinished();
                if (mIsDragging) {
                    mScroller.forceFinished(true);
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical movement beyond the slop starts a drag; returning true from then
                // on takes the gesture away from the child that had it.
                if (!mIsDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    mLastY = ev.getY();
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            // The tracker is obtained lazily and is recycled in endTouch at the end of each
            // gesture.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent has seen this down already and set the touch up
                break;
            case MotionEvent.ACTION_MOVE:
                // This is reached when no child took the down, so interception never saw this
                // move.
                if (!mIsDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (mIsDragging) {
                    // When the finger moves up, content scrolls down; for example, mLastY 500 and
                    // y 480 scroll by +20.
                    scrollToClamped(getScrollY() + (int) (mLastY - ev.getY()));
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    // This gives pixels per second, capped at the system's maximum fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The velocity is negated because a downward finger speed scrolls toward
                        // the top; the fling is bounded between 0 and the maximum scroll.
                        mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, getMaxScrollY());
                        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                        // This schedules computeScroll, which moves the fling along frame by
                        // frame.
                        postInvalidateOnAnimation();
                    } else {
                        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else if (Math.abs(ev.getX() - mDownX) <= mTouchSlop && Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
                    // A touch that stayed within the slop on both axes is a click; adding the
                    // scroll turns its screen Y into content coordinates.
                    performItemClick(ev.getX(), ev.getY() + getScrollY());
                }
                // Both UP and CANCEL end here, so the next gesture starts with no drag and a fresh
                // tracker.
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
                endTouch();
                break;
        }
        return true;
    }

    private void endTouch() {
        mIsDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void performItemClick(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the first child that contains the point gets the click.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                if (mOnItemClickListener != null) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    mOnItemClickListener.onItemClick(this, child, i, mAdapter.getItemId(i));
                }
                return;
            }
        }
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame moves the scroll and asks for the next one; once it is
        // over, the state returns to idle.
        if (mScroller.computeScrollOffset()) {
            scrollToClamped(mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The width given here makes no difference, because onMeasure always forces the column
        // width; WRAP_CONTENT gives the unconstrained height measurement.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
