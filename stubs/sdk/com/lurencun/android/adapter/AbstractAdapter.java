package com.lurencun.android.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lurencun Android adapter library, which no package registry serves: a list
 * adapter over its own list of items. Changes show after notifyDataSetChanged().
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    protected List<T> mData = new ArrayList<T>();

    public void clear() {
        mData.clear();
    }

    /**
     * Appends the items at the end.
     */
    public void add(List<T> items) {
        mData.addAll(items);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
