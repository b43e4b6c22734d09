/*
 * Checks the two caches' persistence under Robolectric's application context. ConfigCache is
 * tested through an explicit save and load cycle with a key prefix and with a different magic
 * string; DataCache is read straight after a repeat init with no load call. Both are then given a
 * file cut to three bytes and must come back empty instead of failing.
 */
package app.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.util.AppInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configCacheSurvivesSaveAndFreshLoadButNotAnotherMagic() {
        ConfigCache.init(context, "magic1", "cfg", 1, "key");
        ConfigCache.getInstance().setPrefix("tmp_");
        ConfigCache.getInstance().put("token", "abc");
        // This key starts with the prefix set above, and the assertNull after the reload expects
        // it not to survive save and load.
        ConfigCache.getInstance().put("tmp_session", "gone");
        ConfigCache.getInstance().save();

        // Repeats init with identical arguments so the following load reads what save wrote, as a
        // fresh start of the app would.
        ConfigCache.init(context, "magic1", "cfg", 1, "key");
        ConfigCache.getInstance().setPrefix("tmp_");
        ConfigCache.getInstance().load();
        assertEquals("abc", ConfigCache.getInstance().get("token"));
        assertNull(ConfigCache.getInstance().get("tmp_session"));

        // Same file, different magic: the data written under magic1 must read as empty.
        ConfigCache.init(context, "magic2", "cfg", 1, "key");
        ConfigCache.getInstance().setPrefix("tmp_");
        ConfigCache.getInstance().load();
        assertNull(ConfigCache.getInstance().get("token"));
    }

    // A write cut short after the first bytes of the magic.
    private static void truncate(File file) throws Exception {
        // Arrays.copyOf with length 3 keeps bytes 0 to 2; a file shorter than that would be padded
        // with zero bytes to three.
        Files.write(file.toPath(), Arrays.copyOf(Files.readAllBytes(file.toPath()), 3));
    }

    @Test
    public void dataCacheKeepsAValueOver32KAndBothCachesStartEmptyFromATruncatedFile() throws Exception {
        DataCache.init(context, "magic1", "data", 1, "key");
        // new char[40000] is all '\0', so replace yields 40000 'x' characters, 7232 more than
        // 32768.
        String icon = new String(new char[40000]).replace('\0', 'x');
        DataCache.getInstance().put("icon", icon);
        DataCache.getInstance().save();
        DataCache.init(context, "magic1", "data", 1, "key");
        assertEquals(icon, DataCache.getInstance().get("icon"));

        // DataCache's file is data/ followed by the app id under the files directory, while
        // ConfigCache's is the cfg file itself.
        truncate(new File(context.getFilesDir(), "data/" + AppInfo.getId()));
        DataCache.init(context, "magic1", "data", 1, "key");
        assertNull(DataCache.getInstance().get("icon"));

        ConfigCache.init(context, "magic1", "cfg", 1, "key");
        ConfigCache.getInstance().put("token", "abc");
        ConfigCache.getInstance().save();
        // The config file is cut after a successful save, so the following load must discard it
        // and leave the token unset.
        truncate(new File(context.getFilesDir(), "cfg"));
        ConfigCache.init(context, "magic1", "cfg", 1, "key");
        ConfigCache.getInstance().load();
        assertNull(ConfigCache.getInstance().get("token"));
    }
}
