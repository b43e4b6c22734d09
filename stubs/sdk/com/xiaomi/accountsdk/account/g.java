package com.xiaomi.accountsdk.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import app.net.http.HttpClient;

/**
 * Stand-in for the account SDK's renamed captcha loader: a(url) fetches the captcha image
 * (through the h2mgc.server setting) and answers it with the "ick" cookie the server set, which
 * identifies the captcha when the answer is sent back; null when the fetch or the decode fails.
 */
public class g {
    public static Pair<Bitmap, String> a(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(HttpClient.resolveUrl(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String ick = null;
            Map<String, List<String>> headers = connection.getHeaderFields();
            List<String> cookies = headers == null ? null : headers.get("Set-Cookie");
            if (cookies != null) {
                for (String header : cookies) {
                    for (HttpCookie cookie : HttpCookie.parse(header)) {
                        if ("ick".equals(cookie.getName())) {
                            ick = cookie.getValue();
                        }
                    }
                }
            }
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap == null ? null : new Pair<>(bitmap, ick);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
