package com.bradatro.h2mgc.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root view of a dialog's layout; whoever shows the dialog hands it over in {@link #dialog} so
 * the view can close its own dialog.
 */
public class BaseDialogView extends LinearLayout {

    public Dialog dialog;

    public BaseDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
