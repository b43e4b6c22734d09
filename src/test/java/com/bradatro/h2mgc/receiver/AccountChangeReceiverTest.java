/*
 * Checks how the app reacts to the system's account-change broadcast. broadcastRemoval stores a
 * service token, sends the broadcast with an update type and an account extra, and idles the main
 * looper so the receiver runs before any assertion. With a saved session, the token and the stored
 * account info are both expected to be gone. After switchToLocal the token must survive, so the
 * receiver is expected to ignore app-local logins.
 */
package com.bradatro.h2mgc.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.net.http.ConfigCache;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.TinyAccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountChangeReceiverTest {
    private static void broadcastRemoval() {
        Context context = RuntimeEnvironment.getApplication();
        // The token is written before every broadcast, so both tests start from the same value and
        // only the receiver can remove it.
        ConfigCache.getInstance().put("tg_service_token", "st-1");
        // the system's account-change broadcast, with the extras it carries
        context.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED")
                .putExtra("extra_update_type", 1)
                .putExtra("extra_account", new Account("10001", "com.xiaomi")));
        // The broadcast is delivered through the paused main looper, so without this idle the
        // receiver would not have run when the cache is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removingTheSystemAccountClearsTheSavedSession() {
        LoginManager.getInstance().saveAccountInfo(new TinyAccountInfo("10001", "st-1"));
        broadcastRemoval();
        assertNull(ConfigCache.getInstance().get("tg_service_token"));
        // the account the page's cookie sync reads goes too
        assertNull(LoginManager.getInstance().getAccountInfo());
    }

    @Test
    public void anAppLocalLoginIgnoresTheSystemAccount() {
        LoginManager.getInstance().switchToLocal();
        broadcastRemoval();
        assertEquals("st-1", ConfigCache.getInstance().get("tg_service_token"));
    }
}
