/*
 * Builds one StaggeredGridView by hand and checks how it places items, scrolls, keeps its state on
 * an append and reports taps. The adapter reads each item's height from the heights list, so
 * adding to that list and notifying appends an item. Every check reads positions or listener
 * values only after layout() or touch() has run.
 */
package com.mellelia.android.components.ntstore.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StaggeredGridViewTest {

    private StaggeredGridView grid;
    /**
     * The latest onScroll arguments as {first visible, visible count, total}; null until a layout
     * reports.
     */
    private int[] lastScroll;
    /**
     * Stays -1 until onItemClick runs, so a drag can be shown to report no tap.
     */
    private int clicked = -1;

    /**
     * Items of the given heights in two columns of 100 px, a screen 100 px high: each item goes
     * below the shortest column, dragging to the end reports the last item seen (the fragments'
     * load-more rule), an appended page keeps the scroll position and the columns, a new list
     * starts from the top, and a tap reports its item.
     */
    @Test
    public void placesItemsInShortestColumnAndKeepsPositionWhileAppending() {
        List<Integer> heights = new ArrayList<Integer>(Arrays.asList(100, 50, 30, 40, 60));
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(RuntimeEnvironment.getApplication(), 0, heights) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = new View(getContext());
                // The height is the item's value in the list, and MATCH_PARENT lets the grid give
                // it the full 100 px column width.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItem(position)));
                return view;
            }
        };
        grid = new StaggeredGridView(RuntimeEnvironment.getApplication());
        grid.setColumnCount(2);
        grid.setOnScrollListener(new StaggeredGridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ViewGroup view, int scrollState) {
            }

            @Override
            public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastScroll = new int[]{firstVisibleItem, visibleItemCount, totalItemCount};
            }
        });
        grid.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
            @Override
            public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                clicked = position;
            }
        });
        grid.setAdapter(adapter);
        layout();

        // columns end at 100|0, 100|50, 100|80, 100|120, then 160|120
        assertPlace(0, 0, 0);
        assertPlace(1, 100, 0);
        assertPlace(2, 100, 50);
        assertPlace(3, 100, 80);
        assertPlace(4, 0, 100);
        // Item 4 begins at top 100, the bottom edge of the 100 px screen, so 4 of the 5 items
        // count as visible.
        assertArrayEquals(new int[]{0, 4, 5}, lastScroll);

        // a drag of 80 px stops at the end of the content (160 - 100)
        touch(MotionEvent.ACTION_DOWN, 0, 90);
        touch(MotionEvent.ACTION_MOVE, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 100, 10);
        touch(MotionEvent.ACTION_UP, 1000, 10);
        assertEquals(60, grid.getScrollY());
        // At scrollY 60 the window spans 60..160, so item 4 (100..160) shows and all 5 are
        // visible; a drag of that length is not a tap, so clicked stays -1.
        assertArrayEquals(new int[]{0, 5, 5}, lastScroll);
        assertEquals(-1, clicked);

        // With the flag set, the data change keeps the scroll offset and the column ends 160|120,
        // so the new 10 px item goes to column 1 at 120. getChildAt(position) still matches
        // adapter positions because every item overlaps the 60..160 window.
        grid.notClearState(true);
        heights.add(10);
        adapter.notifyDataSetChanged();
        layout();
        assertEquals(60, grid.getScrollY());
        assertPlace(4, 0, 100);
        assertPlace(5, 100, 120);

        // With the flag cleared, the same data is laid out as a new list, from the top.
        grid.notClearState(false);
        adapter.notifyDataSetChanged();
        layout();
        assertEquals(0, grid.getScrollY());

        // At scrollY 0, x 150 and y 10 fall in column 1 inside item 1 (0..50); a down and an up
        // with no movement report that item.
        touch(MotionEvent.ACTION_DOWN, 0, 10);
        touch(MotionEvent.ACTION_UP, 50, 10);
        assertEquals(1, clicked);
    }

    /**
     * Exact specs of 200x100 give two 100 px columns and a 100 px screen; children get their
     * places, and onScroll is reported, only through this pass.
     */
    private void layout() {
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 200, 100);
    }

    private void assertPlace(int position, int left, int top) {
        View child = grid.getChildAt(position);
        assertEquals("left of " + position, left, child.getLeft());
        assertEquals("top of " + position, top, child.getTop());
    }

    /**
     * Every touch lands at x 150, in column 1. The down time is 0, so time is each event's offset
     * from the down. The event is recycled only after the grid has handled it synchronously.
     */
    private void touch(int action, long time, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, 150, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }
}
