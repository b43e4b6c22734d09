package app.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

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
        ConfigCache.getInstance().put("tmp_session", "gone");
        ConfigCache.getInstance().save();

        ConfigCache.init(context, "magic1", "cfg", 1, "key");
        ConfigCache.getInstance().setPrefix("tmp_");
        ConfigCache.getInstance().load();
        assertEquals("abc", ConfigCache.getInstance().get("token"));
        assertNull(ConfigCache.getInstance().get("tmp_session"));

        ConfigCache.init(context, "magic2", "cfg", 1, "key");
        ConfigCache.getInstance().setPrefix("tmp_");
        ConfigCache.getInstance().load();
        assertNull(ConfigCache.getInstance().get("token"));
    }
}
