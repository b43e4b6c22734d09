/*
 * Uploads a local file to object storage with a PUT request. It uses the bucket, object key and
 * ACL from StorageInfo, and the authorization and date from the earlier authorisation response.
 * onPreExecute creates the response handler on the main thread before doInBackground builds the
 * client, sets the host and submits the put. The handler then reports through callback with rid
 * and filePath. The package-visible fields are read by UploadCredentialProvider and
 * UploadResponseHandler.
 */
package com.bradatro.h2mgc.ui.photo;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.util.AppContext;

import com.bradatro.h2mgc.data.StorageInfo;
import com.bradatro.h2mgc.util.BitmapUtils;

import java.io.File;

public class KsyunUploadTask extends AsyncTask<Void, Void, Boolean> {

	String filePath;
	long rid;
	UploadCallback callback;
	String authorization;
	String date;
	private StorageInfo fileInfo;
	private int retryCount = 1;
	private a.e.a.e.a.b_2 responseHandler;
	private a.e.a.e.e client;

	public KsyunUploadTask(long rid, String filePath, StorageInfo fileInfo, String authorization, String date, UploadCallback callback) {
		this.rid = rid;
		this.filePath = filePath;
		this.fileInfo = fileInfo;
		this.authorization = authorization;
		this.date = date;
		this.callback = callback;
	}

	/**
	 * Compares the ACL text without regard to case. "private" and "public-read-write" map to their
	 * own values, while null, empty or any other text becomes public read.
	 */
	private a.e.a.d.a.c_2 parseAcl(String acl) {
		if (TextUtils.isEmpty(acl)) {
			return a.e.a.d.a.c_2.PublicRead;
		}
		if (acl.equalsIgnoreCase("private")) {
			return a.e.a.d.a.c_2.Private;
		}
		if (acl.equalsIgnoreCase("public-read-write")) {
			return a.e.a.d.a.c_2.PublicReadWrite;
		}
		return a.e.a.d.a.c_2.PublicRead;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		client = new a.e.a.e.e(new UploadCredentialProvider(this), AppContext.getAppContext());
		// An empty bucket uses the bare host. Otherwise the bucket becomes a subdomain, so a
		// bucket "img" yields "img." followed by the host.
		if (TextUtils.isEmpty(fileInfo.bucket)) {
			client.a("ks3-cn-beijing.ksyun.com");
		} else {
			client.a(fileInfo.bucket + ".ks3-cn-beijing.ksyun.com");
		}
		client.a(a.e.a.e.f.b());
		File file = new File(filePath);
		a.e.a.e.b.d putObject = new a.e.a.e.b.d(fileInfo.bucket, fileInfo.objectKey, file);
		putObject.a(parseAcl(fileInfo.acl));
		putObject.a(a.e.a.d.c_2.PUT);
		putObject.c(BitmapUtils.getMimeType(2, file.getPath()));
		client.a(putObject, responseHandler);
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		responseHandler = new UploadResponseHandler(this);
	}
}
