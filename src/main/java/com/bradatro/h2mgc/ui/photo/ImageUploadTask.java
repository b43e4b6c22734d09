/*
 * Requests upload authorisation for a local image file on a background thread and hands the raw
 * response to the callback on the main thread. The request is sent only when the network is up,
 * the path is non-empty and the file exists. Every failed check, a throw while computing
 * contentMd5, or a non-OK result yields null, which onTokenReceived treats as failure.
 */
package com.bradatro.h2mgc.ui.photo;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.util.AppContext;
import app.util.NetworkUtils;
import app.net.http.ConfigCache;
import app.net.http.HttpClient;

import com.bradatro.h2mgc.util.BitmapUtils;

import java.io.File;

public class ImageUploadTask extends AsyncTask<Void, Void, String> {
	private UploadCallback callback;
	private String filePath;

	public ImageUploadTask(String filePath, UploadCallback callback) {
		this.filePath = filePath;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... voids) {
		if (!NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
			return null;
		}
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		String md5;
		try {
			// Its result is sent as contentMd5. If it throws, the task ends with null.
			md5 = a.e.a.f.e.b(file);
		} catch (Exception e) {
			return null;
		}
		HttpClient httpClient = new HttpClient("https://upload.service.example/stat/file/uploadHead");
		httpClient.setUseGet(false);
		String token = ConfigCache.getInstance().get("tg_service_token");
		httpClient.addParam("serviceToken", token);
		httpClient.addParam("fromApp", "tiny_game");
		httpClient.addParam("authType", "1");
		httpClient.addParam("httpVerb", "PUT");
		httpClient.addParam("date", "");
		httpClient.addParam("canonicalizedHeaders", "");
		httpClient.addParam("suffix", "jpg");
		httpClient.addParam("contentMd5", md5);
		httpClient.addParam("contentType", BitmapUtils.getMimeType(2, file.getPath()));
		if (HttpClient.ResultCode.OK != httpClient.requestWithParams()) {
			return null;
		}
		return httpClient.getResponse();
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		if (callback == null) {
			return;
		}
		// The file path is passed back so that the receiver can upload or delete the file.
		callback.onTokenReceived(filePath, response);
	}
}
