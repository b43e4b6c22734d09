package com.miui.webkit_api;

import android.content.Context;

import com.miui.webkit_api.internal.DateSortProvider;

/**
 * Utility class to produce strings indicating how long ago something occurred.
 */
public class DateSorter {
    /**
     * All sorting and labelling comes from this provider object; this class adds no logic of its
     * own.
     */
    private DateSortProvider delegate;

    /**
     * Number of date boundaries.
     */
    public static final int DAY_COUNT = 5;

    /**
     * Creates a new date sorter backed by the factory's implementation.
     */
    public DateSorter(Context context) {
        // Each sorter gets its own delegate, created from the context given here.
        delegate = WebViewFactoryRoot.getProvider().createDateSortProvider(context);
    }

    /**
     * Returns the index for the given time.
     */
    public int getIndex(long time) {
        return delegate.getIndex(time);
    }

    /**
     * Returns a label string appropriate for the index.
     */
    public String getLabel(int index) {
        return delegate.getLabel(index);
    }

    /**
     * Get a boundary time by index.
     */
    public long getBoundary(int index) {
        return delegate.getBoundary(index);
    }
}
