/*
 * Receives the temporary output URI made by CameraUriTask. It stores the URI on the activity as
 * cameraUri and launches the image-capture intent with request code 264, telling the camera to
 * write to that URI. If starting the camera throws, a camera-failure toast is shown instead.
 */
package com.bradatro.h2mgc.ui.photo;

import app.util.Task;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;

class CameraUriCallback implements Task.Callback<Uri> {

	final PhotoTypeActivity activity;

	CameraUriCallback(PhotoTypeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Uri uri) {
		// This must be set before the launch, because the 264 result handler reads cameraUri.
		activity.cameraUri = uri;
		final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		GameCenterUtil.grantUriPermissions(activity, uri, cameraIntent);
		cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		try {
			LaunchUtils.startActivityForResultSafe(activity, cameraIntent, 264);
		} catch (Exception e) {
			e.printStackTrace();
			GameCenterUtil.showToastById(R.string.camera_failed);
		}
	}
}
