/*
 * Drives the two video-ad screens under Robolectric against the BackendServer rule. play() builds
 * each screen from a VideoAdInfo extra, and the test reads results from the screen's views and
 * from the VideoPlayEvent posts it collects on the default EventBus. Time moves only when
 * seconds() idles the main looper, so each countdown assertion depends on how many simulated
 * seconds have passed so far. setUp registers this instance before any screen is built, and
 * tearDown unregisters it so that posts from one test don't reach another instance.
 */
package com.bradatro.h2mgc.ui.ad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.data.VideoAdInfo;
import com.bradatro.h2mgc.event.VideoPlayEvent;
import com.bradatro.h2mgc.server.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAdActivityTest {
    /**
     * setUp reads base from the h2mgc.server system property, so every URL that play() and the
     * tests build points at whatever that property names.
     */
    @Rule
    public BackendServer backend = new BackendServer();

    /**
     * Starts empty in each test because JUnit makes a fresh instance for every test method.
     */
    private final List<VideoPlayEvent> events = new ArrayList<>();
    private String base;

    /**
     * EventBus finds this handler through the annotation once setUp has registered the instance;
     * it is called with each posted VideoPlayEvent.
     */
    @Subscribe
    public void onEvent(VideoPlayEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        base = System.getProperty("h2mgc.server");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** The ad as the page hands it to play_video_ad, with the bridge's callback id. */
    private <T extends VideoAdActivity> T play(Class<T> screen, JSONObject param) throws Exception {
        // Fills in the shared icon, name, summary and ex fields, so each test only supplies
        // videoUrl, duration and its tap targets.
        param.put("iconUrl", base + "/files/ad_icon.png").put("name", "Tiny Ad").put("summary", "Play it").put("ex", "ex-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("video_player_info", new VideoAdInfo(param, "cb-ad"));
        // setup() runs create, start and resume, so the countdown is already running when play
        // returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void seconds(int n) {
        // Advances the paused main looper's clock by n seconds, running every delayed task that
        // falls due within that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pictureAdCountsDownOnceAndAnswersThePage() throws Exception {
        PortVideoActivity ad = play(PortVideoActivity.class,
                new JSONObject().put("videoUrl", base + "/files/ad_pic.png").put("duration", 3));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ad_pic).getVisibility());
        // Right after setup the label shows the full duration, before any tick has run.
        assertEquals("3s", text(ad, R.id.duration));
        seconds(1);
        // a screen-on while the countdown runs must not start a second ticker
        ad.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Two simulated seconds have passed, so 3 - 2 leaves "1s"; a second ticker started by the
        // screen-on broadcast would have pushed the label lower.
        seconds(1);
        assertEquals("1s", text(ad, R.id.duration));
        assertTrue(events.isEmpty());
        // The third second reaches zero, which must produce exactly one answer to the page, with
        // retCode 0.
        seconds(1);
        assertEquals(1, events.size());
        assertEquals("cb-ad", events.get(0).callbackId);
        assertEquals(0, events.get(0).retCode);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.replay).getVisibility());
        // the picture itself came from the backend through the image loader
        ImageView pic = ad.findViewById(R.id.ad_pic);
        // The image loader delivers off the main thread, so this polls up to 250 × 20 ms (5 s) and
        // idles the looper each time to let the result land.
        for (int i = 0; i < 250 && pic.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(pic.getDrawable());
    }

    @Test
    public void closingEarlyThroughTheDialogAnswersMinusOne() throws Exception {
        PortVideoActivity ad = play(PortVideoActivity.class,
                new JSONObject().put("videoUrl", base + "/files/ad_pic.png").put("duration", 15));
        // The close button starts CloseAdDlg for a result; the test builds that dialog itself from
        // the captured intent and feeds its result code back.
        ad.findViewById(R.id.close_video).performClick();
        Intent ask = shadowOf(ad).getNextStartedActivityForResult().intent;
        CloseAdDlg dialog = Robolectric.buildActivity(CloseAdDlg.class, ask).setup().get();
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(dialog.isFinishing());
        // receiveResult routes the dialog's result code into the ad's onActivityResult, which
        // answers the page with -1 and finishes.
        shadowOf(ad).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        assertEquals(1, events.size());
        assertEquals(-1, events.get(0).retCode);
        assertEquals("cb-ad", events.get(0).callbackId);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void pictureAdBackFromTheDialogResumesOnce() throws Exception {
        PortVideoActivity ad = play(PortVideoActivity.class,
                new JSONObject().put("videoUrl", base + "/files/ad_pic.png").put("duration", 15));
        ad.findViewById(R.id.close_video).performClick();
        // Pausing before the result arrives copies the order the framework uses when the dialog
        // covers the ad.
        ad.onPause();
        // the user keeps watching: onActivityResult, then onResume
        shadowOf(ad).receiveResult(shadowOf(ad).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ad.onResume();
        long resumes = 0;
        // The analytics log is written asynchronously, so this polls for up to 40 × 50 ms (2 s).
        // It stops early only if a second VIDEO_RESUME appears, so a duplicate resume fails the
        // assertion.
        for (int i = 0; i < 40 && resumes < 2; i++) {
            Thread.sleep(50);
            resumes = ShadowLog.getLogsForTag("AdAnalytics").stream().filter(l -> l.msg.contains("VIDEO_RESUME")).count();
        }
        assertEquals(1, resumes);
    }

    @Test
    public void adTapOpensItsLandingUrl() throws Exception {
        PortVideoActivity ad = play(PortVideoActivity.class, new JSONObject().put("videoUrl", base + "/files/ad_pic.png")
                .put("duration", 15).put("landingPageUrl", "https://ads.example/landing?id=7"));
        // With only landingPageUrl set, tapping the ad opens that URL as an ACTION_VIEW intent.
        ad.findViewById(R.id.ad_layout).performClick();
        Intent opened = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://ads.example/landing?id=7"), opened.getData());
    }

    @Test
    public void adTapOpensTheDeeplinkWhenTheAppIsMissing() throws Exception {
        PortVideoActivity ad = play(PortVideoActivity.class, new JSONObject().put("videoUrl", base + "/files/ad_pic.png")
                .put("duration", 15).put("packageName", "com.ads.example.game").put("deeplink", "adgame://open/7")
                .put("landingPageUrl", "https://ads.example/landing?id=7"));
        // The named package is not installed in Robolectric's package manager, so the deeplink
        // wins over the landing URL.
        ad.findViewById(R.id.ad_layout).performClick();
        assertEquals(Uri.parse("adgame://open/7"), shadowOf(ad).getNextStartedActivity().getData());
    }

    @Test
    public void videoAdPreparesItsPlayerFromTheServerUrl() throws Exception {
        String url = base + "/files/ad_video.mp4";
        LandVideoActivity ad = play(LandVideoActivity.class, new JSONObject().put("videoUrl", url).put("duration", 30));
        VideoView player = ad.findViewById(R.id.video_player);
        assertEquals(url, shadowOf(player).getVideoPath());
        // Registers a 5000 ms length for this URL with the shadow player, so prepare() succeeds
        // and the player reports that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepare();
        // Calls the listener the screen set on its VideoView directly, with the prepared player,
        // in place of the view preparing the media itself.
        shadowOf(player).getOnPreparedListener().onPrepared(mediaPlayer);
        seconds(1);
        // the player's own length (5 s) replaces the page's 30
        assertEquals("5s", text(ad, R.id.duration));
    }
}
