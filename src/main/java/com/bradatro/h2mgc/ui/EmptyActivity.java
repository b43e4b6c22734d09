/*
 * Activity that logs an error and finishes in onCreate without showing anything, and whose
 * getPageName returns null.
 */
package com.bradatro.h2mgc.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.base.util.log.Logger;

public class EmptyActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.error("EmptyActivity");
        finish();
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
