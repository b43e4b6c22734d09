/*
 * Places a time in a numbered date bucket and gives each bucket's label and boundary.
 */
package com.miui.webkit_api.internal;

/**
 * The implementation behind com.miui.webkit_api.DateSorter.
 */
public interface DateSortProvider {
    int getIndex(long time);
    String getLabel(int index);
    long getBoundary(int index);
}
