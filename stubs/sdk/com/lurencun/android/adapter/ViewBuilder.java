package com.lurencun.android.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for the lurencun Android adapter library, which no package registry serves: makes the
 * view for one item of a CommonAdapter and binds an item to a view made before.
 */
public abstract class ViewBuilder<T> {

    public abstract View createView(LayoutInflater inflater, int position, T item);

    public abstract void updateView(View view, int position, T item);
}
