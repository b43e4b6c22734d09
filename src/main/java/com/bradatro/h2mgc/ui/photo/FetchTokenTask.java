package com.bradatro.h2mgc.ui.photo;

import app.util.Task;

import com.bradatro.h2mgc.util.BitmapUtils;

/**
 * Decodes cropUri and saves it as a bitmap file. The resulting path goes to TokenCallback.
 */
class FetchTokenTask extends Task<String> {

	final PhotoTypeActivity activity;

	FetchTokenTask(PhotoTypeActivity activity) {
		this.activity = activity;
	}

	@Override
	public String compute() {
		return BitmapUtils.saveBitmapPath(BitmapUtils.decodeUri(activity.cropUri));
	}

	@Override
	public boolean runOnMainThread() {
		return true;
	}
}
