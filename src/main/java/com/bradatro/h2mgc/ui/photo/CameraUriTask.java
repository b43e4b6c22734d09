/*
 * Creates a fresh temporary URI named tmp_camera.jpg for the camera to write into. The result goes
 * to CameraUriCallback.
 */
package com.bradatro.h2mgc.ui.photo;

import app.util.Task;

import android.net.Uri;

class CameraUriTask extends Task<Uri> {
	final PhotoTypeActivity activity;

	CameraUriTask(PhotoTypeActivity activity) {
		this.activity = activity;
	}

	@Override
	public Uri compute() {
		return activity.createTempUri("/tmp_camera.jpg");
	}

	@Override
	public boolean runOnMainThread() {
		return true;
	}
}
