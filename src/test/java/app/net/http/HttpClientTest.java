/*
 * Drives HttpClient against local servers. BackendServer, a JUnit rule, answers the example hosts
 * for a POST, a download to a file and a path it does not have. A JDK HttpServer on a free
 * loopback port records raw query strings to show that a GET client used twice sends the same
 * query both times; the SERVER_SETTING system property points the client at it.
 */
package app.net.http;

import static org.junit.Assert.assertEquals;

import com.bradatro.h2mgc.server.BackendServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    @Rule
    public BackendServer server = new BackendServer();

    /**
     * A single worker thread keeps calls in submission order, so two requests from one test never
     * overlap.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    // HttpClient refuses the main thread, so each call runs on a worker.
    private static <T> T offMain(Callable<T> call) throws Exception {
        // The ten-second limit turns a hung request into a TimeoutException instead of a stalled
        // test; an exception thrown inside the call arrives wrapped in ExecutionException.
        return WORKER.submit(call).get(10, TimeUnit.SECONDS);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void getAndPostReachTheLoopbackServer() throws Exception {
        HttpClient post = new HttpClient("https://api.gamehub.example/stat/user/getBaseUserInfo");
        // The value contains a space, an ampersand and an equals sign, all of which have meaning
        // in a form body.
        post.addParam("serviceToken", "token bob&co=1");
        assertEquals(HttpClient.ResultCode.OK, offMain(post::requestWithParams));
        assertEquals(200, new JSONObject(post.getResponse()).getInt("code"));

        final File page = File.createTempFile("page", ".json");
        final HttpClient get = new HttpClient("http://app.gamecenter.example/contentapi/page/json/data/8371");
        assertEquals(HttpClient.ResultCode.OK, offMain(() -> get.download(page, null)));
        // The stub file is parsed and serialised again, so the downloaded page must equal its
        // compact JSON form, not its exact file bytes.
        assertEquals(new JSONObject(read(new File("stubs/server/data/whitelist.json"))).toString(), read(page));

        HttpClient missing = new HttpClient("https://api.games.example/stat/no/such/page");
        missing.setUseGet(true);
        // A path the backend does not serve is reported as NETWORK_ERROR, not as a distinct result
        // code.
        assertEquals(HttpClient.ResultCode.NETWORK_ERROR, offMain(missing::requestWithParams));
    }

    @Test
    public void aGetClientSendsItsQueryOnceEachTime() throws Exception {
        List<String> queries = new ArrayList<>();
        // Port 0 lets the system choose a free port, and backlog 0 means the system default.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            // A length of -1 tells the server to send no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        echo.start();
        System.setProperty(HttpClient.SERVER_SETTING, "http://127.0.0.1:" + echo.getAddress().getPort());
        try {
            HttpClient get = new HttpClient("https://api.games.example/game/list?page=1");
            get.setUseGet(true);
            get.addParam("size", "20");
            offMain(get::requestWithParams);
            offMain(get::requestWithParams);
            // Both calls must send page=1&size=20; a client that appended its params to a stored
            // URL would send page=1&size=20&size=20 the second time.
            assertEquals(Arrays.asList("page=1&size=20", "page=1&size=20"), queries);
        } finally {
            echo.stop(0);
        }
    }
}
