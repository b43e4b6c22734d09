package com.bradatro.h2mgc.ui.photo;

import app.util.Task;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;

/**
 * Gets the temp output URI from GalleryUriTask, keeps it as the image to upload and asks for a crop
 * of the picked (or captured) source into it; the 266 result then starts the upload.
 */
class GalleryUriCallback implements Task.Callback<Uri> {

	final PhotoTypeActivity activity;
	final Uri source;

	GalleryUriCallback(PhotoTypeActivity activity, Uri source) {
		this.activity = activity;
		this.source = source;
	}

	@Override
	public void onResult(Uri output) {
		// Null when there was no source: nothing to crop.
		if (output == null) {
			return;
		}
		activity.cropUri = output;
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(source, "image/*");
		cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		GameCenterUtil.grantUriPermissions(activity, output, cropIntent);
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("return-data", false);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		LaunchUtils.startActivityForResultSafe(activity, cropIntent, 266);
	}
}
