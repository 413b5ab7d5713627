package com.lurencun.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the lurencun Android adapter library, which no package registry serves: an
 * AbstractAdapter whose views come from a ViewBuilder. A view handed back for reuse is bound to
 * the new item; otherwise the builder makes a new one.
 */
public class CommonAdapter<T> extends AbstractAdapter<T> {

    private LayoutInflater mInflater;
    private ViewBuilder<T> mBuilder;

    public CommonAdapter(LayoutInflater inflater, ViewBuilder<T> builder) {
        mInflater = inflater;
        mBuilder = builder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        if (convertView == null) {
            return mBuilder.createView(mInflater, position, item);
        }
        mBuilder.updateView(convertView, position, item);
        return convertView;
    }
}
