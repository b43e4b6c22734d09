/*
 * Lets a web page obtain an uploaded photo that the user takes with the camera or picks from the
 * gallery. The result is reported back over EventBus with the page's callback id. Camera and
 * gallery both run a background task that makes a temporary URI. After a successful request 266,
 * uploadImage saves the image at cropUri with FetchTokenTask, ImageUploadTask fetches
 * authorisation, and KsyunUploadTask uploads the file. The UploadCallback methods end the flow by
 * posting a TaskEvent with the rid and status 0 or -1 and closing the page. cameraUri and cropUri
 * are shared with the helper tasks and callbacks in this package.
 */
package com.bradatro.h2mgc.ui.photo;

import app.util.AsyncTaskRunner;
import app.util.BackgroundThread;
import app.net.http.ConfigCache;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.TinyGameApp;
import com.bradatro.h2mgc.data.StorageInfo;
import com.bradatro.h2mgc.event.TaskEvent;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.bradatro.h2mgc.util.DeviceInfo;
import com.bradatro.h2mgc.util.DisplayUtil;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.ImageFileUtils;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.bradatro.h2mgc.util.PermissionUtils;
import com.bradatro.h2mgc.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class PhotoTypeActivity extends BaseActivity implements View.OnClickListener, UploadCallback {
	/**
	 * These permissions are requested in onCreate with request code 267.
	 */
	private static String[] permissions = new String[]{
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private String callbackId;
	/**
	 * Set by CameraUriCallback before the camera starts, and read when request 264 returns.
	 */
	Uri cameraUri;
	/**
	 * Not assigned in this class. FetchTokenTask decodes the image that this URI points to.
	 */
	Uri cropUri;

	/**
	 * Deletes any existing file and creates an empty one named fileName (for example
	 * "/tmp_camera.jpg", appended to the picture directory path), then returns a URI for it. From
	 * API 24 on, the file is copied to a shareable location and exposed through the FileProvider
	 * authority, because a plain file URI cannot be handed to another app there. Below API 24 a
	 * file URI is used. A failed createNewFile is only logged.
	 */
	Uri createTempUri(String fileName) {
		String picPath = ImageFileUtils.getPicDirPath();
		Uri outputUri;
		File tempFile = new File(picPath + fileName);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		try {
			tempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (DeviceInfo.sdkInt >= Build.VERSION_CODES.N) {
			tempFile = ImageFileUtils.copyToShare(TinyGameApp.getInstance(), tempFile, false);
			outputUri = FileProvider.getUriForFile(this, "com.bradatro.h2mgc.fileprovider", tempFile);
		} else {
			outputUri = Uri.fromFile(tempFile);
		}
		return outputUri;
	}

	private void processPickedImage(Uri uri, String fileName) {
		BackgroundThread.getInstance().execute(new GalleryUriTask(this, uri, fileName), new GalleryUriCallback(this, uri));
	}

	private void openCamera() {
		BackgroundThread.getInstance().execute(new CameraUriTask(this), new CameraUriCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result of the gallery pick that onClick starts with request 265.
		if (265 == requestCode) {
			if (data == null) {
				return;
			}

			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// A pick that returns no URI leaves nothing to upload.
				if (uri == null) {
					return;
				}
				if (DeviceInfo.sdkInt >= Build.VERSION_CODES.N) {
					// Some gallery and file manager providers return URIs that have to be mapped to a shareable one.
					if (TextUtils.equals("com.miui.gallery.open", uri.getHost())) {
						String segmentPath = data.getData().getLastPathSegment();
						uri = ImageFileUtils.getShareUriForPath(this, segmentPath);
					} else if (TextUtils.equals("com.android.fileexplorer.myprovider", uri.getHost())) {
						String path = data.getData().toString();
						try {
							// Keeps the part after "external_files", so
							// ".../external_files/DCIM/a.jpg" gives "/DCIM/a.jpg", which is then
							// appended to the external storage directory. Without that marker,
							// split returns one element and index 1 throws. The catch then leaves
							// the whole URI string as the path.
							path = path.split("external_files")[1];
						} catch (Exception e) {
							e.printStackTrace();
						}

						String segmentPath = Environment.getExternalStorageDirectory() + path;
						uri = ImageFileUtils.getShareUriForPath(this, segmentPath);
					}
				}
				// Pass the picked image to GalleryUriTask under the tmp_gallery.jpg name.
				processPickedImage(uri, "/tmp_gallery.jpg");
			}
			return;
		}

		// Result of the camera launch (request 264). The captured image at cameraUri goes through
		// the same path as a gallery pick, under tmp_crop.jpg.
		if (264 == requestCode) {
			if (resultCode == RESULT_OK) {
				processPickedImage(cameraUri, "/tmp_crop.jpg");
			}
			return;
		}

		// A successful 266 result starts the upload from cropUri.
		if (266 == requestCode) {
			if (resultCode == RESULT_OK) {
				uploadImage();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		switch (view.getId()) {
			case R.id.camera:
				openCamera();
				break;
			case R.id.picture:
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				LaunchUtils.startActivityForResultSafe(this, intent, 265);
				break;
			case R.id.close:
				finish();
				// On notched displays, the closing animation is removed.
				if (DisplayUtil.hasNotch()) {
					overridePendingTransition(0, 0);
				}
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Asks for camera and storage access as soon as the page opens, with request code 267.
		PermissionUtils.requestPermissions(this, permissions, 267);

		setContentView(R.layout.page_photo_type);
		setStatusBarStyle(Color.TRANSPARENT, !AppConfig.getInstance().isDarkMode());
		Intent intent = getIntent();
		if (intent != null) {
			callbackId = intent.getStringExtra("webview_callback_id");
		}

		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.picture).setOnClickListener(this);
		findViewById(R.id.camera).setOnClickListener(this);
	}

	@Override
	protected String getPageName() {
		return "photo_type";
	}

	/**
	 * Needs a stored service token. Without one, it shows a log-in-again toast and closes without
	 * posting any TaskEvent. Otherwise it shows a loading dialog and runs FetchTokenTask, whose
	 * saved path goes through TokenCallback to ImageUploadTask.
	 */
	private void uploadImage() {
		String token = ConfigCache.getInstance().get("tg_service_token");
		if (TextUtils.isEmpty(token)) {
			GameCenterUtil.showToastById(R.string.retry_login, Toast.LENGTH_LONG);
			finish();
			if (DisplayUtil.hasNotch()) {
				overridePendingTransition(0, 0);
			}
			return;
		}

		// loadingDialog is inherited. It is dismissed on the failure paths of onTokenReceived and
		// stays up while the upload runs.
		loadingDialog = LoadingDialog.show(this, getResources().getString(R.string.uploading));
		BackgroundThread.getInstance().execute(new FetchTokenTask(this), new TokenCallback(this));
	}

	@Override
	public void onUploadSuccess(long rid, String filePath) {
		File file = new File(filePath);
		try {
			file.delete();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		org.greenrobot.eventbus.EventBus.getDefault().post(new TaskEvent(rid, 0, callbackId));
		finish();
		if (DisplayUtil.hasNotch()) {
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Expects JSON in which data.authResponse holds rid, authorization, date and fileInfo. For
	 * example, {"data":{"authResponse":{"rid":5,...}}} starts the upload with rid 5. A missing rid
	 * reads as 0.
	 */
	@Override
	public void onTokenReceived(String filePath, String token) {
		if (TextUtils.isEmpty(token)) {
			dismissLoadingDialog();
			if (filePath != null) {
				new File(filePath).delete();
			}
		} else {
			String authorization = null, date = null;
			long rid = -1;
			boolean hasAuth = false;
			StorageInfo storageInfo = null;
			try {
				JSONObject rootObject = new JSONObject(token);
				JSONObject dataObject = rootObject.optJSONObject("data");
				if (dataObject != null) {
					JSONObject infoObject = dataObject.optJSONObject("authResponse");
					if (infoObject != null) {
						rid = infoObject.optLong("rid");
						authorization = infoObject.optString("authorization");
						date = infoObject.optString("date");
						storageInfo = new StorageInfo(infoObject.optJSONObject("fileInfo"));
						hasAuth = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (hasAuth) {
				// Returning here skips the failure toast and event below. The upload task reports
				// later through onUploadSuccess or onUploadFailed.
				AsyncTaskRunner.executeOnPrimarySafely(new KsyunUploadTask(rid, filePath, storageInfo, authorization, date, this), new Void[0]);
				return;
			} else {
				dismissLoadingDialog();
				File file = new File(filePath);
				try {
					file.delete();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		// Reached both on an empty response and when authResponse is missing or unreadable. The
		// page gets its answer (status -1, no rid) and this page closes.
		GameCenterUtil.showToastById(R.string.verify_fail);
		org.greenrobot.eventbus.EventBus.getDefault().post(new TaskEvent(-1, -1, callbackId));
		finish();
	}

	@Override
	public void onUploadFailed(long rid, String filePath) {
		File file = new File(filePath);
		try {
			file.delete();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		org.greenrobot.eventbus.EventBus.getDefault().post(new TaskEvent(rid, -1, callbackId));
		finish();
		if (DisplayUtil.hasNotch()) {
			overridePendingTransition(0, 0);
		}
	}
}
