package com.bradatro.h2mgc.widget;

/**
 * Reloads a page's data when the user asks again, e.g. by tapping EmptyLoadingView's empty text.
 */
public interface Refreshable {
    void onRefresh();
}
