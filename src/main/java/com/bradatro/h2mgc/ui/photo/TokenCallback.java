/*
 * Takes the path saved by FetchTokenTask and starts ImageUploadTask with it. The activity receives
 * the authorisation response in onTokenReceived.
 */
package com.bradatro.h2mgc.ui.photo;

import app.util.AsyncTaskRunner;
import app.util.Task;

class TokenCallback implements Task.Callback<String> {

	final PhotoTypeActivity activity;

	TokenCallback(PhotoTypeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String savedPath) {
		AsyncTaskRunner.executeOnPrimarySafely(new ImageUploadTask(savedPath, activity), new Void[0]);
	}
}
