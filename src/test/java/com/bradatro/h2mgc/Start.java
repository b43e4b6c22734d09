package com.bradatro.h2mgc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.webkit.RefererManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (not a test): runs the app under Robolectric as Android starts it. The
 * manifest's Application is up first; the backend stand-in runs on a free loopback port with
 * h2mgc.server pointing at it; the activity answering MAIN/LAUNCHER is found through the
 * PackageManager and started, and each screen it leads to is followed: launch, privacy, agree,
 * home, then a tinygamecenter://opengame link. Each screen reached is printed and drawn to
 * target/screens/NN-Name.png.
 *
 *   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    static final String GAME_LINK =
            "tinygamecenter://opengame/https://static.games.example/game/1001/index.html?gameId=1001";

    @Rule
    public BackendServer backend = new BackendServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private int screens = 0;

    @Test
    public void start() throws Exception {
        say("application " + app.getClass().getName() + ", backend at " + System.getProperty("h2mgc.server"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity screen = open(launcher);
        while (screen != null) {
            Activity next = follow(screen);
            if (next == null && screen.getClass().getSimpleName().equals("PrivacyActivity")) {
                say("tap Agree");
                screen.findViewById(R.id.action).performClick();
                next = follow(screen);
            }
            if (next == null) {
                break;
            }
            screen = next;
        }
        say("open link " + GAME_LINK);
        waitFor(() -> RefererManager.getInstance().isTrustedUrl(GAME_LINK.substring(26)));
        // the player takes its orientation from the game info the backend sends
        Activity game = open(new Intent(Intent.ACTION_VIEW, Uri.parse(GAME_LINK)),
                a -> a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        say("  orientation " + (game.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait") + " (game info from the backend)");
    }

    /** Resolves the intent through the PackageManager and starts the activity that answers it. */
    private Activity open(Intent intent) throws Exception {
        return open(intent, a -> true);
    }

    /** Also waits (a while) for the screen to be settled before it is drawn. */
    private Activity open(Intent intent, Settled settled) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            say("no activity answers " + intent);
            return null;
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        Activity activity = controller.get();
        if (!activity.isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        say("screen " + type.getSimpleName() + (activity.isFinishing() ? " (passes on)" : ""));
        if (!activity.isFinishing()) {
            android.webkit.WebView web = findWebView(activity.getWindow().getDecorView());
            if (web != null) {
                waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
                say("  page " + shadowOf(web).getLastLoadedUrl());
            }
            waitFor(() -> settled.holds(activity));
            draw(activity);
        }
        return activity;
    }

    /** The activity the given one started, if any. */
    private Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next == null ? null : open(next);
    }

    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void draw(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        boolean land = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int w = land ? 1280 : 720;
        int h = land ? 720 : 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("  drawn to " + file.getPath());
    }

    interface Settled {
        boolean holds(Activity activity);
    }

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (background tasks answer meanwhile). */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
