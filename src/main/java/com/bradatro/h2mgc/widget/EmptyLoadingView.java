package com.bradatro.h2mgc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Overlay shown while a page loads: a progress spinner, or once loading ends without data, an empty
 * text that asks the Refreshable to load again when tapped. It hides itself when data is there.
 */
public class EmptyLoadingView extends LinearLayout {

    private ProgressBar progressBar;
    private EmptyView emptyView;
    private Refreshable refreshable;

    public EmptyLoadingView(Context context) {
        super(context);
        init();
    }

    public EmptyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Builds the spinner and empty text once, and puts the view back in its first, hidden state. */
    public void init() {
        if (progressBar == null) {
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(getContext());
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            emptyView = new EmptyView(getContext());
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setOnClickListener(new RefreshClickListener(this));
            addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    public void setRefreshable(Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    /** hasData: the page already shows data, so the overlay stays hidden; showProgress: spin. */
    public void startLoading(boolean hasData, boolean showProgress) {
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    /** Without data the empty text shows; with data the overlay hides. */
    public void stopLoading(boolean hasData, boolean showProgress) {
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    public void stopLoading() {
        progressBar.setVisibility(View.GONE);
    }

    public void showLoading() {
        startLoading(false, true);
    }

    public void showEmpty() {
        stopLoading(false, false);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    void refresh() {
        if (refreshable != null) {
            refreshable.onRefresh();
        }
    }

    /** The text shown when loading ended without data. */
    public static class EmptyView extends TextView {

        public EmptyView(Context context) {
            super(context);
        }

        public void setEmptyText(String text) {
            setText(text);
        }
    }

    private static class RefreshClickListener implements View.OnClickListener {

        private final EmptyLoadingView view;

        RefreshClickListener(EmptyLoadingView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.refresh();
        }
    }
}
