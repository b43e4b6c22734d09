// Stand-in for the KS3 Android SDK's client (renamed a.e.a.e.e): puts an object with one HTTP PUT of
// the file to https://<endpoint>/<key>, through the server setting (HttpClient.resolveUrl), signed
// with the authorization its provider returns, and answers the response handler with the status.
package a.e.a.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.net.http.HttpClient;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class e {
    private final b_2 authProvider;
    private final Context context;
    private String endpoint;
    private f config = f.b();

    public e(b_2 authProvider, Context context) {
        this.authProvider = authProvider;
        this.context = context;
    }

    /** The endpoint host (with the bucket as a subdomain, or bare). */
    public void a(String endpoint) {
        this.endpoint = endpoint;
    }

    public void a(f config) {
        this.config = config;
    }

    /** Puts the request's file; the handler hears the answer on the main thread. */
    public void a(a.e.a.e.b.d request, final a.e.a.e.a.b_2 handler) {
        // The upload below runs on the calling thread and blocks it until the reply arrives; only
        // the handler calls are posted to the main thread, whereas the KS3 SDK runs the request in
        // the background and returns at once.
        post(handler::i);
        int status = 0;
        Header[] headers = new Header[0];
        String response = "";
        Throwable cause = null;
        HttpURLConnection connection = null;
        try {
            String md5 = a.e.a.f.e.b(request.file);
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            String type = request.contentType == null ? "application/octet-stream" : request.contentType;
            String resource = "/" + (request.bucket == null || request.bucket.isEmpty() ? "" : request.bucket + "/") + request.key;
            c_2 credentials = authProvider.a(request.method.name(), md5, type, date, "x-kss-acl:" + request.acl.header, resource);
            URL url = new URL(HttpClient.resolveUrl("https://" + endpoint + "/" + request.key));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(config.connectTimeoutMs);
            connection.setReadTimeout(config.readTimeoutMs);
            connection.setRequestMethod(request.method.name());
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(request.file.length());
            connection.setRequestProperty("Content-Type", type);
            connection.setRequestProperty("Content-MD5", md5);
            connection.setRequestProperty("x-kss-acl", request.acl.header);
            if (credentials != null) {
                connection.setRequestProperty("Authorization", credentials.authorization);
                connection.setRequestProperty("Date", credentials.date == null || credentials.date.isEmpty() ? date : credentials.date);
            }
            try (InputStream in = new FileInputStream(request.file); OutputStream out = connection.getOutputStream()) {
                byte[] buff = new byte[8192];
                int n;
                while ((n = in.read(buff)) > 0) {
                    out.write(buff, 0, n);
                }
            }
            status = connection.getResponseCode();
            headers = headers(connection);
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = body == null ? "" : read(body);
        } catch (Exception ex) {
            cause = ex;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final int code = status;
        final Header[] replyHeaders = headers;
        final String reply = response;
        final Throwable error = cause;
        post(() -> {
            if (error == null && code >= 200 && code < 300) {
                // Progress is reported only once, at 100, and only after a success; the KS3 SDK
                // reports progress while the upload proceeds.
                handler.a(100.0);
                handler.a(code, replyHeaders, new StringBuffer(reply));
            } else {
                String message = error != null ? String.valueOf(error) : reply;
                handler.a(code, new a.e.a.c.b_2(code, message), replyHeaders, reply, error, new StringBuffer(reply));
            }
            handler.j();
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Header[] headers(HttpURLConnection connection) {
        List<Header> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    list.add(new BasicHeader(entry.getKey(), value));
                }
            }
        }
        return list.toArray(new Header[0]);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        int n;
        while ((n = in.read(buff)) > 0) {
            bytes.write(buff, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
