package app.net.http;

import static org.junit.Assert.assertEquals;

import com.bradatro.h2mgc.server.BackendServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    @Rule
    public BackendServer server = new BackendServer();

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    // HttpClient refuses the main thread, so each call runs on a worker.
    private static <T> T offMain(Callable<T> call) throws Exception {
        return WORKER.submit(call).get(10, TimeUnit.SECONDS);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void getAndPostReachTheLoopbackServer() throws Exception {
        HttpClient post = new HttpClient("https://api.gamehub.example/stat/user/getBaseUserInfo");
        post.addParam("serviceToken", "token bob&co=1");
        assertEquals(HttpClient.ResultCode.OK, offMain(post::requestWithParams));
        assertEquals(200, new JSONObject(post.getResponse()).getInt("code"));

        final File page = File.createTempFile("page", ".json");
        final HttpClient get = new HttpClient("http://app.gamecenter.example/contentapi/page/json/data/8371");
        assertEquals(HttpClient.ResultCode.OK, offMain(() -> get.download(page, null)));
        assertEquals(new JSONObject(read(new File("stubs/server/data/whitelist.json"))).toString(), read(page));

        HttpClient missing = new HttpClient("https://api.games.example/stat/no/such/page");
        missing.setUseGet(true);
        assertEquals(HttpClient.ResultCode.NETWORK_ERROR, offMain(missing::requestWithParams));
    }
}
