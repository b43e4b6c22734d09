/*
 * Exercises the share sheet from PrivacyDialogs.showShareDialog against packages faked in the
 * shadow package manager. setUp builds a host activity and mounts external storage for the saved
 * image. Each tap opens a fresh sheet, clicks one button and pumps the main looper until the sheet
 * closes, since closing ends every share path, including any download. install registers a package
 * with or without a signature, and started() drains the application's started intents into launch
 * order. The tests check the saved image and the request for the share_wx target, the toasts when
 * the targets are missing, and the intents sent when they are present.
 */
package com.bradatro.h2mgc.share;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.sina.WBShareActivity;
import com.bradatro.h2mgc.dialog.PrivacyDialogs;
import com.bradatro.h2mgc.server.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    /** The signing certificate the OpenSDK checks WeChat's package against. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * The backend rule serves the share image that is downloaded; the saved bytes are compared
     * with stubs/server/data/files/share_image.png.
     */
    @Rule
    public BackendServer backend = new BackendServer();

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // External storage is set as mounted before any tap, because the share_wx test reads the
        // image back from getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The activities started, in order (Robolectric hands out the latest first). */
    private List<Intent> started() {
        List<Intent> intents = new ArrayList<Intent>();
        // Each pop is inserted at the front, so pops of B and then A end as [A, B], the order they
        // were started in; the loop stops when nothing is left.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            intents.add(0, next);
        }
        return intents;
    }

    private Dialog openSheet() throws Exception {
        // The title, desc, link and img_url keys feed ShareInfo; link and img_url come back later
        // as the actionUrl and imageUrl extras.
        JSONObject json = new JSONObject().put("title", "Tiny").put("desc", "Play now")
                .put("link", "https://pages.example/game.html").put("img_url", "https://img.share.example/files/share_image.png");
        Dialog dialog = PrivacyDialogs.showShareDialog(activity, new ShareInfo(json), "game-1");
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps a button and waits for the sheet to close, which ends every tap (after any download). */
    private void tap(int id) throws Exception {
        Dialog dialog = openSheet();
        dialog.findViewById(id).performClick();
        // Clicks can finish asynchronously, so the sheet's closing rather than the click's return
        // marks when the results may be read.
        waitFor(() -> !dialog.isShowing());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time; between 20 ms sleeps the looper is idled
        // so work posted back from other threads gets to run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs whatever was posted just as the condition turned true, and it runs even
        // after a timeout; nothing is asserted here, so a timeout shows up in the caller's checks.
        shadowOf(getMainLooper()).idle();
    }

    private void install(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A null signature leaves signatures null, which is how the share_qq and share_wb targets
        // are installed; only share_wx gets the certificate.
        info.signatures = signature == null ? null : new Signature[]{signature};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void weChatTapDownloadsTheImageAndHandsARequestToWeChat() throws Exception {
        install("com.tencent.mm", new Signature(WECHAT_CERT));
        tap(R.id.share_wx);
        // Names starting with a dot are skipped so only real files count; exactly one saved image
        // is expected under share/shareImage.
        File[] saved = new File(app.getExternalFilesDir("share"), "shareImage").listFiles(f -> !f.getName().startsWith("."));
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/share_image.png").toPath()),
                Files.readAllBytes(saved[0].toPath()));
        // Once the sheet has closed, the latest started activity is the request addressed to the
        // installed share_wx package.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
    }

    @Test
    public void withoutTheirAppsQqAndWeiboEndInNotInstalled() throws Exception {
        // No packages are installed here, so each tap ends in a toast instead of a started
        // activity: share_unknown for share_qq and install_weibo for share_wb.
        tap(R.id.share_qq);
        assertEquals(app.getString(R.string.share_unknown), ShadowToast.getTextOfLatestToast());
        tap(R.id.share_wb);
        assertEquals(app.getString(R.string.install_weibo), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withTheirAppsQqAndWeiboSend() throws Exception {
        install("com.tencent.mobileqq", null);
        install("com.sina.weibo", null);
        // share_qzone goes through the share_qq package, with cflag 1 and the original img_url as
        // the imageUrl extra.
        tap(R.id.share_qzone);
        Intent qq = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("https://img.share.example/files/share_image.png", qq.getStringExtra("imageUrl"));
        assertEquals(1, qq.getIntExtra("cflag", 0));

        // This tap starts two activities, first WBShareActivity and then the intent for the target
        // package; the share_qzone intent was already popped above, so started() holds only these
        // two.
        tap(R.id.share_wb);
        List<Intent> intents = started();
        assertEquals(2, intents.size());
        assertEquals(WBShareActivity.class.getName(), intents.get(0).getComponent().getClassName());
        Intent weibo = intents.get(1);
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals("https://pages.example/game.html", weibo.getStringExtra("actionUrl"));
        // The thumbnail travels as bytes in the intent, not as an address.
        assertNotNull(weibo.getByteArrayExtra("thumbData"));
        // No toast means neither tap took the not-installed path.
        assertFalse(ShadowToast.shownToastCount() > 0);
    }
}
