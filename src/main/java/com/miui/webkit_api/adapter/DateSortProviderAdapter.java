/*
 * Answers DateSortProvider from one platform DateSorter, built from the given Context in the
 * constructor. getIndex picks the bucket for a time, and getLabel and getBoundary describe a
 * bucket by that index.
 */
package com.miui.webkit_api.adapter;

import android.content.Context;
import android.webkit.DateSorter;

import com.miui.webkit_api.internal.DateSortProvider;

/**
 * Date buckets from the platform DateSorter.
 */
class DateSortProviderAdapter implements DateSortProvider {
    private DateSorter delegate;

    DateSortProviderAdapter(Context context) {
        delegate = new DateSorter(context);
    }

    @Override
    public int getIndex(long time) {
        return delegate.getIndex(time);
    }

    @Override
    public String getLabel(int index) {
        return delegate.getLabel(index);
    }

    @Override
    public long getBoundary(int index) {
        return delegate.getBoundary(index);
    }
}
