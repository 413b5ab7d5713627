package com.mellelia.android.components.ntstore;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CommodityListTest extends ScreenTest {

    /** Taps the grid's first item. */
    static void tap(ViewGroup grid) {
        View first = grid.getChildAt(0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, first.getLeft() + 2, first.getTop() + 2 - grid.getScrollY(), 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
