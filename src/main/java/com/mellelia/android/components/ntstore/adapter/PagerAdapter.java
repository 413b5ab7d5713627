/*
 * Adapter for a ViewPager over a list of views; each page's key object is the view itself.
 */
package com.mellelia.android.components.ntstore.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a list of ready views, one page per view. The list is the caller's own: views it adds
 * show up after notifyDataSetChanged().
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {
    private List<View> mViews;

    public PagerAdapter(List<View> views) {
        mViews = views;
    }

    public View getView(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view can have only one parent, so a view in the list must not already be attached
        // elsewhere, or addView throws.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returned the view itself as the page's key.
        return view == object;
    }
}
