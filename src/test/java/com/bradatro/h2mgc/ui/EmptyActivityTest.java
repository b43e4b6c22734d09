/*
 * Checks that EmptyActivity finishes during onCreate once privacy consent is stored in
 * ConfigCache; only create() is run, so the finish must come from creation alone.
 */
package com.bradatro.h2mgc.ui;

import static org.junit.Assert.assertTrue;

import app.net.http.ConfigCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {
    @Test
    public void closesAtOnce() {
        ConfigCache.getInstance().put("prvcy_agree", "20240101");
        assertTrue(Robolectric.buildActivity(EmptyActivity.class).create().get().isFinishing());
    }
}
