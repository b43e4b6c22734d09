/*
 * Asks whether to download a webkit package whose URL, size, target path and version arrive as
 * intent extras. The size goes into the apk_size text. Close and cancel only finish the page. OK
 * starts a WebkitDownloader in the background when a URL is present, then finishes.
 */
package com.bradatro.h2mgc.ui.miuiwebkit;

import app.util.AsyncTaskRunner;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.task.WebkitDownloader;
import com.bradatro.h2mgc.ui.BaseActivity;

public class UpgradeWebkitActivity extends BaseActivity implements View.OnClickListener {

	private String url;
	private int version;
	private String targetPath;

	@Override
	protected String getPageName() {
		return "upgrade_miui_webkit";
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		// Close, cancel and OK all fall through to finish(). Any other view id returns early and
		// leaves the page open.
		switch (view.getId()) {
			case R.id.close:
			case R.id.cancel:
				break;
			case R.id.ok:
				// With no URL, the OK button only closes the page.
				if (!TextUtils.isEmpty(url)) {
					AsyncTaskRunner.executeOnPrimarySafely(new WebkitDownloader(url, targetPath, version), new Void[0]);
				}
				break;
			default:
				return;
		}
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.upgrade_webkit_layout);
		setStatusBarStyle(0, !AppConfig.getInstance().isDarkMode());

		Intent intent = getIntent();
		String apkSize = "";
		if (intent != null) {
			url = intent.getStringExtra("miui_webkit_url");
			apkSize = intent.getStringExtra("miui_webkit_size");
			targetPath = intent.getStringExtra("miui_webkit_target_path");
			// The version defaults to 0 when the extra is missing.
			version = intent.getIntExtra("miui_webkit_version", 0);
		}

		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);

		TextView apkSizeView = (TextView) findViewById(R.id.apk_size);
		apkSizeView.setText(getString(R.string.apk_file_size, apkSize));
	}
}
