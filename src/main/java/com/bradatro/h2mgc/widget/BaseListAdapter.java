/*
 * Supplies rows to an AdapterView from an array given through setData, which also tells observers
 * to redraw. getView reuses a recycled row when one is passed and calls newView only otherwise, so
 * bindView must set every part of a row that a reused row might still show.
 */
package com.bradatro.h2mgc.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter over an array: subclasses create a row with newView and fill it with bindView;
 * rows are reused.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Context context;
    private T[] data;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public abstract View newView(Context context, T data, ViewGroup parent);

    public abstract void bindView(View view, int position, T data);

    public void setData(T[] data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before the first setData, or after setData(null), the list is empty rather than failing.
        return data == null ? 0 : data.length;
    }

    @Override
    public T getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not items, so the item behind an id changes after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View view = convertView != null ? convertView : newView(context, item, parent);
        bindView(view, position, item);
        return view;
    }
}
