/*
 * onInterceptTouchEvent claims every gesture, so each event goes to onTouchEvent. That method
 * checks whether the finger stayed within touch slop of the down point and then always hands the
 * event on to ViewPager, so swiping still pages.
 */
package com.mellelia.android.components.ntstore.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that keeps every touch for itself and reports a single tap (a touch that ends near
 * where it began) through OnSingleTouchListener, so the pages themselves get no clicks.
 */
public class CustomViewPager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    private OnSingleTouchListener mOnSingleTouchListener;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mIsTap;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the system's drag threshold in pixels, scaled for the screen.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        mOnSingleTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming the gesture from the down event onward means the child pages never see any of
        // it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a move leaves the slop, the gesture stays a swipe even if the finger comes
                // back.
                mIsTap = mIsTap && isNearDown(ev);
                break;
            case MotionEvent.ACTION_UP:
                // mIsTap covers the path of the finger and isNearDown covers where it lifted; both
                // must hold to count as a tap.
                if (mIsTap && isNearDown(ev) && mOnSingleTouchListener != null) {
                    mOnSingleTouchListener.onSingleTouch();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsTap = false;
                break;
        }
        // This runs after the tap check, so ViewPager still scrolls and settles pages; returning
        // true keeps the rest of the gesture here.
        super.onTouchEvent(ev);
        return true;
    }

    private boolean isNearDown(MotionEvent ev) {
        // With a slop of 16, a lift 10 px across and 12 px down from the down point still counts
        // as near.
        return Math.abs(ev.getX() - mDownX) <= mTouchSlop && Math.abs(ev.getY() - mDownY) <= mTouchSlop;
    }
}
