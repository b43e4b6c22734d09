/*
 * Exercises push handling by broadcasting intents to the app's own receivers and reading what
 * Robolectric recorded. It covers registration and alias setting after privacy consent,
 * notification clicks that open a URL or run the update check, and a permission request that opens
 * PermissionActivity. aliasesSet counts set-alias commands among the broadcasts the app sent. The
 * consent test also reads the ConfigCache entry kept for each alias.
 */
package com.bradatro.h2mgc.mipush;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import app.net.http.ConfigCache;

import com.bradatro.h2mgc.TinyGameApp;
import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.util.DeviceInfo;
import com.xiaomi.mipush.sdk.Q;
import com.xiaomi.mipush.sdk.S;
import com.xiaomi.mipush.sdk.ja;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public BackendServer backend = new BackendServer();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Setting the package limits delivery to the app's own receivers. Idling the main looper then
     * runs them before the caller asserts.
     */
    private void deliver(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Wraps the content in a clicked-message intent under the given alias and game-1. The upgrade
     * test passes a null alias.
     */
    private void deliverClick(String alias, String content) {
        deliver(new Intent(ja.ACTION_RECEIVE_MESSAGE).putExtra(ja.EXTRA_MESSAGE, new S(alias, content, "game-1"))
                .putExtra(ja.EXTRA_TYPE, ja.TYPE_CLICKED));
    }

    /**
     * Counts set-alias commands found in the broadcasts the app has sent, one entry per command,
     * so a repeated alias shows up as a longer list.
     */
    private List<String> aliasesSet() {
        List<String> aliases = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            Q command = (Q) sent.getSerializableExtra(ja.EXTRA_COMMAND);
            if (command != null && "set-alias".equals(command.b())) {
                aliases.add(command.c().get(0));
            }
        }
        return aliases;
    }

    @Test
    public void consentRegistersAndSetsBothAliasesOnce() {
        ConfigCache.getInstance().put("huyu_uuid", "uuid-1");
        DeviceInfo.imei = null; // as in a new process (the ids are static)
        ((TinyGameApp) app).onPrivacyAgreed();
        shadowOf(getMainLooper()).idle();
        // regStatus is private, so it is read by reflection.
        assertEquals(PushManager.RegStatus.Succ, ReflectionHelpers.getField(PushManager.getInstance(), "regStatus"));
        // the device alias is the random "noimei_..." id here, which holds a "_" itself
        assertTrue(ConfigCache.getInstance().get("alias_day_" + DeviceInfo.imeiMd5).startsWith(DeviceInfo.imeiMd5 + "_"));
        // The account alias entry likewise begins with its id followed by an underscore.
        assertTrue(ConfigCache.getInstance().get("alias_day_uuid-1").startsWith("uuid-1_"));
        // This count is the baseline that the second start must not raise.
        int sent = aliasesSet().size();

        // a later start (a new process: the ids read again) keeps the device id and registers again;
        // both aliases were set within 14 days, so neither is set again
        String deviceId = DeviceInfo.imeiMd5;
        DeviceInfo.imei = null;
        DeviceInfo.imeiMd5 = null;
        // Reloading after clearing both fields must give the same hash, so the device id survives
        // a restart.
        DeviceInfo.loadDeviceIds(app);
        assertEquals(deviceId, DeviceInfo.imeiMd5);
        PushManager.init(app, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        shadowOf(getMainLooper()).idle();
        // Equal counts mean the second init sent no further set-alias command.
        assertEquals(sent, aliasesSet().size());
    }

    @Test
    public void notificationClickOpensItsUrlUnlessAddressedToSomeoneElse() {
        ConfigCache.getInstance().put("huyu_uuid", "uuid-1");
        // The stored uuid is uuid-1, so a click addressed to uuid-2 starts no activity.
        deliverClick("uuid-2", "{\"url\":\"https://pages.example/event.html\",\"pushId\":7}");
        assertNull(shadowOf(app).getNextStartedActivity());

        deliverClick("uuid-1", "{\"url\":\"https://pages.example/event.html\",\"pushId\":7}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://pages.example/event.html", opened.getDataString());
        // The opened intent carries the from-push value under the from-app key.
        assertEquals("com.bradatro.h2mgc.rprt_from_push", opened.getStringExtra("com.bradatro.h2mgc.rprt_from_app"));
    }

    @Test
    public void upgradeMessageRunsTheUpdateCheck() throws Exception {
        deliverClick(null, "{\"url\":\"tinygamecenter://upgrade\"}");
        Intent market = null;
        // Polls for up to 10 seconds, 20 ms apart, draining the main looper each time, because the
        // market intent only comes once the update check has answered.
        for (long end = System.currentTimeMillis() + 10000; market == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            market = shadowOf(app).getNextStartedActivity();
        }
        // the update service offers 1.1.30 (data/app_updates.json), newer than the installed build
        assertEquals("market://details?id=com.bradatro.h2mgc", market.getDataString());
    }

    @Test
    public void permissionRequestOpensPermissionActivity() {
        String[] wanted = {Manifest.permission.READ_PHONE_STATE};
        deliver(new Intent(ja.ACTION_RECEIVE_MESSAGE).putExtra(ja.EXTRA_PERMISSIONS, wanted));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());

        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).create().get();
        assertArrayEquals(wanted, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Request code 1 with result -1 (PackageManager.PERMISSION_DENIED) still finishes the
        // screen.
        screen.onRequestPermissionsResult(1, wanted, new int[]{-1});
        assertTrue(screen.isFinishing());
    }
}
