/*
 * Runs PhotoTypeActivity's gallery pick, crop and upload flow against BackendServer and records
 * the TaskEvent posts on EventBus. pickAndCrop writes a 40x30 red PNG and returns it as the pick
 * result. It then copies the same bytes into the crop's output Uri and reports the crop as done.
 * The tests vary tg_service_token in ConfigCache to reach an upload, a missing-token exit and
 * refused credentials. That work runs off the main thread, so waitFor polls while idling the main
 * looper.
 */
package com.bradatro.h2mgc.ui.photo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.net.http.ConfigCache;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.event.TaskEvent;
import com.bradatro.h2mgc.server.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTypeActivityTest {
    @Rule
    public BackendServer backend = new BackendServer();

    /**
     * CopyOnWriteArrayList lets events arrive from a background thread while the test thread reads
     * the list.
     */
    private final List<TaskEvent> events = new CopyOnWriteArrayList<>();
    private PhotoTypeActivity activity;

    @Subscribe
    public void onEvent(TaskEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache that outlives each test's own storage dirs
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        EventBus.getDefault().register(this);
        // The webview_callback_id extra comes back as the label of each TaskEvent.
        activity = Robolectric.buildActivity(PhotoTypeActivity.class,
                new Intent().putExtra("webview_callback_id", "cb-photo")).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 × 20 ms (10 s) and does not fail by itself if the condition never
        // holds; callers assert afterwards. The final idle runs anything posted after the last
        // check.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The next activity the page started for a result with this action (skipping the permission request). */
    private Intent started(String action) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Drains the started-activity queue and drops every intent with another action, such
            // as the permission request, until one matches. Dropped intents cannot be read again.
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        // The action is the failure message, so the report names which start never happened.
        assertNotNull(action, found[0]);
        return found[0];
    }

    /** Picks a 40x30 image from the gallery, and the cropper keeps all of it. */
    private void pickAndCrop() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.picture).performClick();
        Intent pick = started(Intent.ACTION_PICK);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent crop = started("com.android.camera.action.CROP");
        assertEquals(Uri.fromFile(image), crop.getData());
        // The activity supplies the Uri the cropper should write to; writing the whole PNG there
        // is what "keeps all of it" means.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(image.toPath()));
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void pickedImageIsUploadedAndThePageHearsItsRid() throws Exception {
        ConfigCache.getInstance().put("tg_service_token", "token-alice");
        pickAndCrop();
        waitFor(() -> !events.isEmpty());
        assertEquals(1, events.size());
        assertEquals("cb-photo", events.get(0).label);
        assertEquals(0, events.get(0).priority);
        // All three fields are checked on the single event: the callback id as label, 0 as
        // priority and 1 as timestamp.
        assertEquals(1, events.get(0).timestamp);
        // kept only because its bytes have the MD5 the credentials were issued for: the saved JPEG
        byte[] stored = backend.uploads().get("head/1.jpg");
        assertNotNull(stored);
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        // Decoding the stored bytes shows that a whole image was uploaded, not just the two
        // leading bytes.
        assertNotNull(BitmapFactory.decodeByteArray(stored, 0, stored.length));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAServiceTokenThePageAsksForLoginAgain() throws Exception {
        // With the token removed, the flow ends with the retry_login toast and nothing reaches the
        // backend.
        ConfigCache.getInstance().remove("tg_service_token");
        pickAndCrop();
        // Idling runs the toast and finish that were posted to the main looper.
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.retry_login), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(backend.uploads().isEmpty());
    }

    @Test
    public void refusedCredentialsAnswerThePageWithFailure() throws Exception {
        // A token the backend does not recognise gets the credential request refused, so the page
        // hears priority -1 and the verify_fail toast shows.
        ConfigCache.getInstance().put("tg_service_token", "token-unknown");
        pickAndCrop();
        waitFor(() -> !events.isEmpty());
        assertEquals(-1, events.get(0).priority);
        assertEquals("cb-photo", events.get(0).label);
        assertEquals(activity.getString(R.string.verify_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
