/*
 * Makes a fresh temporary URI under fileName for a picked image, or returns null when the picked
 * URI is null. The picked URI is only checked for null here, and the result goes to
 * GalleryUriCallback.
 */
package com.bradatro.h2mgc.ui.photo;

import app.util.Task;

import android.net.Uri;

class GalleryUriTask extends Task<Uri> {

	final Uri uri;
	final String fileName;
	final PhotoTypeActivity activity;

	GalleryUriTask(PhotoTypeActivity activity, Uri uri, String fileName) {
		this.activity = activity;
		this.uri = uri;
		this.fileName = fileName;
	}

	@Override
	public Uri compute() {
		if (null == uri) {
			return null;
		}
		return activity.createTempUri(fileName);
	}

	@Override
	public boolean runOnMainThread() {
		return true;
	}
}
