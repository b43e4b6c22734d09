package com.bradatro.h2mgc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import app.net.http.ConfigCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Page extends BaseActivity {
        int lastWhat = -1;

        @Override
        protected void handleMessage(Message msg) {
            lastWhat = msg.what;
        }
    }

    @Test
    public void pageOpenedBeforeConsentGoesToPrivacy() {
        Page page = Robolectric.buildActivity(Page.class).create().get();
        assertTrue(page.isFinishing());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.bradatro.h2mgc.ui.PrivacyActivity", next.getComponent().getClassName());
    }

    @Test
    public void afterConsentPageReadsExtrasAndGetsMessages() {
        ConfigCache.getInstance().put("prvcy_agree", "20240101");
        Intent intent = new Intent()
                .putExtra("com.bradatro.h2mgc.rprt_from_app", "joint")
                .putExtra("tiny_game_visitor_serivice_token", "vt");
        Page page = Robolectric.buildActivity(Page.class, intent).create().get();
        assertFalse(page.isFinishing());
        assertEquals("joint", page.reportFrom);
        assertTrue(page.hasVisitorToken);
        page.handler.sendEmptyMessage(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, page.lastWhat);
    }
}
