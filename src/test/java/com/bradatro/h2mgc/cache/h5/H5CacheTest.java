/*
 * Robolectric tests for the offline H5 package flow, run against the BackendServer rule. They
 * cover a silent update check that downloads and registers a newer package, a forced update that
 * is handed to the listener instead, and a download whose md5 check fails. Each test reads the
 * package list from the H5CacheManager singleton. Each test also polls with waitFor, which sleeps
 * and drains the main looper so background work and its main-thread callbacks both finish. The
 * first test then opens the home activity and asks its WebView client to serve the home URL from
 * the registered package.
 */
package com.bradatro.h2mgc.cache.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;

import app.util.AsyncTaskRunner;

import app.net.http.ConfigCache;

import com.belsanex.common.h5cache.H5CacheManager;
import com.belsanex.common.h5cache.H5CachePackage;
import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.ui.TinyHomeWebKitActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/** J5: the H5 offline packages, checked, downloaded silently, registered and served to the page. */
@RunWith(RobolectricTestRunner.class)
public class H5CacheTest {
    private static final String HOME = "https://static.gamecenter.example/game/platform/index.html?t=tiny";

    @Rule
    public BackendServer backend = new BackendServer();

    @Before
    public void privacyAgreed() {
        // The prvcy_agree entry is present before every test, so the update checks and the page
        // load below run with it set.
        ConfigCache.getInstance().put("prvcy_agree", "20240101");
    }

    /**
     * Polls the condition up to 600 times, 50 ms apart (about 30 seconds), idling the main looper
     * after each sleep so callbacks posted there run. The final assert fails the test if the
     * condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static H5CacheManager registry() {
        return H5CacheManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Depth-first search of the view tree for the first platform WebView. The loop condition also
     * stops at leaves that are not ViewGroups, and null comes back when nothing matches.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Copies the stream through a 1 KB buffer until read returns -1 at the end, then decodes the
     * collected bytes as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        for (int n; (n = in.read(buff)) > 0; ) {
            out.write(buff, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void newerPackageIsDownloadedRegisteredAndServedToThePage() throws Exception {
        // Before any check, the first registered package is the one shipped in assets, at version
        // 1.
        H5CachePackage shipped = registry().getPackages().get(0);
        assertTrue(shipped.isAsset());
        assertEquals(1, shipped.getVersion());

        // Starts as true, so the later assertFalse proves that onCheckFinished was actually
        // called, and with false.
        boolean[] noUpdate = {true};
        H5CacheUpdateScheduler.checkAllPackages(new H5CacheUpdateCallback() {
            @Override
            public void onCheckFinished(boolean none) {
                noUpdate[0] = none;
            }

            @Override
            public void onUpdateAvailable(int status, H5CachePackage cache, H5CacheUpdateInfo info) {
                throw new AssertionError("a silent update reached the listener");
            }
        });
        // The silent path gives no callback for the download itself, so the test waits until the
        // registry lists version 2.
        waitFor(() -> registry().getPackages().get(0).getVersion() == 2);
        assertFalse(noUpdate[0]);
        H5CachePackage pkg = registry().getPackages().get(0);
        assertFalse(pkg.isAsset());
        assertEquals("game_platform_v2.zip", pkg.getFileName());
        assertEquals(1, registry().getPackages().size()); // the shipped one is replaced

        // The home page's load installs the package on its client, which then answers from it.
        Intent intent = new Intent().putExtra("EXTRA_NO_SPLASH", true).putExtra("web_kit", HOME);
        // The web_kit extra gives the URL the activity loads, which the wait below confirms. setup
        // runs the activity through create, start and resume.
        TinyHomeWebKitActivity home = Robolectric.buildActivity(TinyHomeWebKitActivity.class, intent).setup().get();
        android.webkit.WebView platform = findWebView(home.getWindow().getDecorView());
        waitFor(() -> HOME.equals(shadowOf(platform).getLastLoadedUrl()));
        // Calling the client's shouldInterceptRequest directly shows what the page would receive.
        // A non-null HTML response holding the v2 text means it was served from the downloaded
        // package.
        WebResourceResponse page = shadowOf(platform).getWebViewClient().shouldInterceptRequest(platform, HOME);
        assertNotNull(page);
        assertEquals("text/html", page.getMimeType());
        assertTrue(read(page.getData()).contains("Tiny Game home v2"));
    }

    @Test
    public void forcedUpdateAfterAnEarlierCheckIsTheDailyOneAndWaitsForTheListener() throws Exception {
        // A stored value under the check key for game_platform marks an earlier check, the case
        // the test name calls the daily one.
        ConfigCache.getInstance().put("last_h5_update_checkgame_platform", "1");
        backend.forceH5Update("game_platform");
        // -9 is a sentinel that the listener's status overwrites; waitFor ends as soon as
        // onUpdateAvailable has run.
        int[] status = {-9};
        H5CacheUpdateScheduler.checkAllPackages(new H5CacheUpdateCallback() {
            @Override
            public void onCheckFinished(boolean none) {
                throw new AssertionError("a forced update went the silent way");
            }

            @Override
            public void onUpdateAvailable(int type, H5CachePackage cache, H5CacheUpdateInfo info) {
                status[0] = type;
                assertEquals(2, info.getVersion());
            }
        });
        waitFor(() -> status[0] != -9);
        assertEquals(2, status[0]); // forced, one version ahead, checked before
        assertEquals(1, registry().getPackages().get(0).getVersion()); // nothing downloaded yet
    }

    @Test
    public void packageWithWrongMd5IsDeletedAndNotRegistered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        H5CachePackage shipped = registry().getPackages().get(0);
        // A hand-made version 2 offer whose md5 the test name calls wrong. The downloader is run
        // directly with it, not through the scheduler.
        JSONObject offer = new JSONObject().put("update_type", 1).put("version", 2)
                .put("url", "https://h5pkg.example/files/game_platform_v2.zip").put("md5", "00000000000000000000000000000000");
        boolean[] failed = new boolean[1];
        boolean[] done = new boolean[1];
        // onFinished writes failed before done, so once waitFor sees done the failure flag is
        // already set.
        AsyncTaskRunner.executeOnPrimarySafely(new H5CachePackageDownloader(shipped, new H5CacheDownloadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinished(boolean succeeded) {
                failed[0] = !succeeded;
                done[0] = true;
            }
        }, new H5CacheUpdateInfo(offer)));
        waitFor(() -> done[0]);
        assertTrue(failed[0]);
        assertEquals(1, registry().getPackages().get(0).getVersion());
        // Listing the cache directory shows that the failed download left no version 2 file
        // behind.
        String[] left = new java.io.File(H5CachePackage.getCacheDirPath(context)).list();
        assertFalse(java.util.Arrays.asList(left).toString().contains("game_platform_v2"));
    }
}
