/*
 * Covers the web-engine upgrade path end to end. WebkitUpgradeChecker reads the server's offer and
 * starts UpgradeWebkitActivity when the app's versionCode is below the offered version (1 opens
 * it, 2 does not), passing the URL, size, target path and version as extras. Confirming there
 * downloads the zip, unpacks it under the target directory, records the path and version in
 * ConfigCache, deletes the cached zip and starts RestartAppDlg. That dialog's positive button
 * relaunches JointActivity in a cleared task and kills the process. A broken zip must stop before
 * any of that state is written.
 */
package com.bradatro.h2mgc.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import app.net.http.ConfigCache;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.ui.TinyHomeWebKitActivity;
import com.bradatro.h2mgc.ui.miuiwebkit.RestartAppDlg;
import com.bradatro.h2mgc.ui.miuiwebkit.UpgradeWebkitActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WebkitUpgradeTest {
    @Rule
    public BackendServer backend = new BackendServer();

    /**
     * The application is read per test instance, after Robolectric has created it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File target;

    @Before
    public void setUp() {
        ConfigCache.getInstance().put("prvcy_agree", "20240101");
        // The directory under filesDir where the engine is unpacked; the checker receives it and
        // the tests find it again in the intent and in ConfigCache.
        target = new File(app.getFilesDir(), "miui_webkit");
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; the final assertTrue makes a timeout
        // fail here rather than at a later, less clear assertion.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private Intent runChecker(int appVersionCode) throws InterruptedException {
        // Changing the mutable package info sets the versionCode the app reports for itself, which
        // the checker compares with the offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = appVersionCode;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebkitUpgradeChecker checker = new WebkitUpgradeChecker(host, "web engine", target.getPath());
        checker.execute();
        // An AsyncTask becomes FINISHED only after onPostExecute has returned, so any start of the
        // upgrade screen has happened by then.
        waitFor(() -> checker.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void checkerOpensUpgradeScreenOnlyForANewerVersion() throws Exception {
        // The server's setting (webkit.json) offers version 2.
        Intent upgrade = runChecker(1);
        assertEquals(UpgradeWebkitActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(2, upgrade.getIntExtra("miui_webkit_version", 0));
        assertTrue(upgrade.getStringExtra("miui_webkit_url").endsWith("/files/miui_webkit.zip"));
        // The size extra is the zip's byte length followed by B; for example, a 289-byte file
        // gives "289B".
        assertEquals(new File("stubs/server/data/files/miui_webkit.zip").length() + "B",
                upgrade.getStringExtra("miui_webkit_size"));
        assertEquals(target.getPath(), upgrade.getStringExtra("miui_webkit_target_path"));

        // With versionCode 2, equal to the offer, nothing is started and the helper returns null.
        assertNull(runChecker(2));
    }

    @Test
    public void homeRunsTheCheckWhenItIsCreated() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        // EXTRA_NO_SPLASH keeps the splash from being started, so the next started activity is the
        // one from the check.
        TinyHomeWebKitActivity home = Robolectric.buildActivity(TinyHomeWebKitActivity.class,
                new Intent().putExtra("EXTRA_NO_SPLASH", true)).setup().get();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent upgrade = shadowOf(home).getNextStartedActivity();
        assertEquals(UpgradeWebkitActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(target.getPath(), upgrade.getStringExtra("miui_webkit_target_path"));
    }

    private UpgradeWebkitActivity openUpgrade(String zipName) {
        Intent intent = new Intent(app, UpgradeWebkitActivity.class)
                .putExtra("miui_webkit_url", "https://app.gamesettings.example/files/" + zipName)
                .putExtra("miui_webkit_size", "289B")
                .putExtra("miui_webkit_target_path", target.getPath())
                .putExtra("miui_webkit_version", 2);
        UpgradeWebkitActivity page = Robolectric.buildActivity(UpgradeWebkitActivity.class, intent).setup().get();
        // The size line is the apk_file_size format filled with the size extra exactly as passed.
        assertEquals(app.getString(R.string.apk_file_size, "289B"),
                ((android.widget.TextView) page.findViewById(R.id.apk_size)).getText().toString());
        return page;
    }

    @Test
    public void okDownloadsUnzipsAndRestartRelaunchesTheApp() throws Exception {
        UpgradeWebkitActivity page = openUpgrade("miui_webkit.zip");
        page.findViewById(R.id.ok).performClick();
        // The page finishes right away; the download and unpack continue in the background and end
        // by starting RestartAppDlg through the application.
        assertTrue(page.isFinishing());

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(RestartAppDlg.class.getName(), restart.getComponent().getClassName());
        // version.txt in the unpacked webkit folder holds the offered version followed by a
        // newline.
        assertEquals("2\n", new String(Files.readAllBytes(new File(target, "webkit/version.txt").toPath()), "UTF-8"));
        assertEquals(target.getPath(), ConfigCache.getInstance().get("miui_webkit_target_path"));
        assertEquals("2", ConfigCache.getInstance().get("miui_webkit_version"));
        // The downloaded zip in cacheDir is removed once unpacking succeeds.
        assertFalse(new File(app.getCacheDir(), "miui_webkit.zip").exists());

        RestartAppDlg dlg = Robolectric.buildActivity(RestartAppDlg.class, restart).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets anything the click posted run before the relaunch intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent relaunch = shadowOf(dlg).getNextStartedActivity();
        assertEquals("com.bradatro.h2mgc.ui.JointActivity", relaunch.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the relaunch start from an empty task instead of stacking
        // on the old screens.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // ShadowProcess only records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aBrokenZipEndsInUnzipFail() throws Exception {
        openUpgrade("miui_webkit_broken.zip").findViewById(R.id.ok).performClick();
        // The failure is reported only by a toast, so the wait keys on any toast appearing.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.unzip_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Neither the restart dialog nor the target path is recorded, so a failed unzip leaves
        // ConfigCache as it was.
        assertNull(ConfigCache.getInstance().get("miui_webkit_target_path"));
    }
}
