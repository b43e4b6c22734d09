/*
 * Drives the page's game_shortcut notify through HomePage, which sends bridge calls and reads each
 * answer by its callback id. Results are checked in ShortcutManager's pinned shortcuts, the
 * retCode answers, ConfigCache keys and the dialogs shown. Non-direct requests start ShortcutDlg,
 * which the test builds itself from the captured intent; direct requests pin without it. closeHome
 * closes the HomePage after each test that created one.
 */
package com.bradatro.h2mgc.webkit;

import static com.bradatro.h2mgc.webkit.HomePage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.text.TextUtils;

import app.net.http.ConfigCache;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.receiver.ShortcutReceiver;
import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.ui.ShortcutDlg;
import com.bradatro.h2mgc.util.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameShortcutTaskTest {
    @Rule
    public BackendServer backend = new BackendServer();

    private HomePage home;

    @After
    public void closeHome() {
        if (home != null) {
            home.close();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);

    /** The page's game_shortcut notify for a game; the icon comes from the backend's files. */
    static JSONObject request(String gameId, boolean direct) throws Exception {
        // The game URL contains gameId, so each pinned shortcut's intent data can be traced back
        // to its game.
        return new JSONObject().put("param", new JSONObject().put("name", "game_shortcut")
                .put("gameName", "Game " + gameId).put("gameId", gameId).put("direct", direct)
                .put("gameIcon", "https://img.gamehub.example/files/game_icon.png")
                .put("gameUrl", "https://static.games.example/game/" + gameId + "/index.html"));
    }

    private ShortcutDlg openDialog(String callbackId, String gameId) throws Exception {
        home.send("get_native_notify", callbackId, request(gameId, false));
        // peekNextStartedActivity leaves the intent queued, so the next line still gets it from
        // getNextStartedActivity.
        waitFor(() -> shadowOf(home.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(ShortcutDlg.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShortcutDlg.class, intent).setup().get();
    }

    @Test
    public void dialogOkPinsTheGameThePageGetsZeroAndTheReceiverRecordsIt() throws Exception {
        home = new HomePage();
        openDialog("cb1", "1001").findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The shortcut id is the package name followed by the game id, here "1001".
        assertEquals(app.getPackageName() + "1001", pinned.get(0).getId());
        assertEquals("Game 1001", pinned.get(0).getShortLabel().toString());
        assertEquals("tinygamecenter://opengame/https://static.games.example/game/1001/index.html",
                pinned.get(0).getIntent().getDataString());
        assertEquals(0, home.callback("cb1").getInt("retCode"));

        // The launcher confirms through the callback the pin request carried.
        Intent confirm = new Intent(app, ShortcutReceiver.class).setAction("com.bradatro.h2mgc.receive_shortcut");
        // FLAG_NO_CREATE returns only a PendingIntent that already exists for request code
        // "1001".hashCode() and this intent, so this line depends on the pin request having
        // created one.
        PendingIntent.getBroadcast(app, "1001".hashCode(), confirm, PendingIntent.FLAG_NO_CREATE).send();
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver leaves a non-empty value under the game's gm_shrtct_prfx_ key.
        assertFalse(TextUtils.isEmpty(ConfigCache.getInstance().get("gm_shrtct_prfx_1001")));
    }

    @Test
    public void aSecondRequestForAPinnedGameIsRefused() throws Exception {
        home = new HomePage();
        // direct=true pins without ShortcutDlg; waitFor holds until the page has been answered.
        home.send("get_native_notify", "cb1", request("1002", true));
        waitFor(() -> home.repliedTo("cb1"));
        assertEquals(0, home.callback("cb1").getInt("retCode"));
        assertEquals(1, shortcuts.getPinnedShortcuts().size());

        // A second request for a game that is already pinned gets -1, and no second shortcut is
        // added.
        home.send("get_native_notify", "cb2", request("1002", true));
        waitFor(() -> home.repliedTo("cb2"));
        assertEquals(-1, home.callback("cb2").getInt("retCode"));
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
    }

    @Test
    public void ignoreTodayRefusesTheNextRequestTheSameDay() throws Exception {
        home = new HomePage();
        // With pinning unsupported, the OK click cannot pin, and after ignore the page gets -1.
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(false);
        ShortcutDlg dlg = openDialog("cb1", "1003");
        dlg.findViewById(R.id.shortcut_ignore_btn).performClick();
        dlg.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, home.callback("cb1").getInt("retCode"));

        // A second request for the same game gets -1 without opening ShortcutDlg.
        home.send("get_native_notify", "cb2", request("1003", false));
        assertEquals(-1, home.callback("cb2").getInt("retCode"));
    }

    @Test
    public void secondTryOnMiuiShowsThePermissionHint() throws Exception {
        home = new HomePage();
        // A static flag, reset in finally so later tests don't see it.
        DeviceInfo.isMiui = true;
        try {
            // A stored try count of 2 must become 3 after this request, one more per attempt.
            ConfigCache.getInstance().put("mini_game_shrtct_try_tm_1004", "2");
            home.send("get_native_notify", "cb1", request("1004", false));
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            DeviceInfo.isMiui = false;
        }
        assertEquals("miui.intent.action.APP_PERM_EDITOR_PRIVATE", shadowOf(home.activity).getNextStartedActivity().getAction());
        assertEquals(3, ConfigCache.getInstance().getInt("mini_game_shrtct_try_tm_1004", 0));
        assertEquals(-1, home.callback("cb1").getInt("retCode"));
    }
}
