/*
 * Owns a Volley request queue built over a TLS socket factory and sends form POSTs through it.
 * init must run before post or any cancel, because only the constructor sets the static queue.
 * post starts the callback, drops null fields, routes the URL and then queues the request.
 */
package com.belsanex.pay.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {
	private static volatile HttpClient instance;
	private static Context appContext;
	public static RequestQueue requestQueue;

	public HttpClient(Context context) {
		appContext = context;
		requestQueue = Volley.newRequestQueue(appContext,
				new HurlStack(null, createSslSocketFactory()));
	}

	/**
	 * Returns null if TLS is unavailable or its setup throws; the exceptions are only printed.
	 */
	private static SSLSocketFactory createSslSocketFactory() {
		SSLSocketFactory socketFactory = null;
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// null trust managers use the platform's default certificate checks
			sc.init(null, null, new SecureRandom());
			socketFactory = sc.getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		return socketFactory;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new HttpClient(context);
		}
	}

	public static void post(String url, Map<String, String> params,
			RequestCallback callback) {

		// The map is edited in place below, so callers must pass a mutable one and will find its
		// null entries gone afterwards.
		callback.onStart();
		// A null value (say, no session yet) cannot be form-encoded: the parameter is left out.
		params.values().removeAll(java.util.Collections.singleton(null));

		// The server setting (see app.net.http.HttpClient.resolveUrl) may point the call elsewhere.
		url = app.net.http.HttpClient.resolveUrl(url);
		Request<String> request = new FormStringRequest(Request.Method.POST,
				url, new SuccessListener(callback), new FailureListener(
						callback), params);
		// A 12.5 second timeout per attempt, with Volley's default retry count and backoff
		// multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(12500,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Every request shares this tag, so cancelAll with it drops all pending posts from any
		// caller at once.
		request.setTag(HttpClient.class);
		requestQueue.add(request);
	}
}
