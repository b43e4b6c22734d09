/*
 * Shows a full-screen page while an H5 cache package downloads, then restarts into the home page.
 * onCreate reads a status, the package and the update info from the launching intent, and the
 * status picks one of three logo and text sets. onResume starts the downloader once and passes
 * this activity as its callback. The downloader reports through onProgress, which drives the bar
 * and the percentage label, and through onFinished, which either shows a failure toast or starts
 * the home page in a new task. Both outcomes finish this page. The back key is consumed
 * throughout, so onFinished is the only way this page closes itself.
 */
package com.bradatro.h2mgc.ui.h5cache;

import app.util.AppContext;
import app.util.AsyncTaskRunner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.belsanex.common.h5cache.H5CachePackage;
import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.cache.h5.H5CacheDownloadCallback;
import com.bradatro.h2mgc.cache.h5.H5CachePackageDownloader;
import com.bradatro.h2mgc.cache.h5.H5CacheUpdateInfo;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.bradatro.h2mgc.ui.TinyHomeWebKitActivity;
import com.bradatro.h2mgc.util.GameCenterUtil;

public class H5UpdateActivity extends BaseActivity implements H5CacheDownloadCallback {

	private TextView hintView;
	private ProgressBar progressBar;
	private TextView progressText;
	private ImageView logoView;
	private TextView titleView;
	private TextView summaryView;

	/**
	 * Chooses the page's look: 0, 1 and 2 each pick a logo and text set, and any other value
	 * leaves the layout's own defaults. A missing extra reads as 0.
	 */
	private int status;
	private H5CacheUpdateInfo updateInfo;
	private H5CachePackage cachePackage;
	/**
	 * Starts true so that the first onResume launches the download. It is cleared before
	 * launching, so a later resume, such as after the screen was covered, does not start a second
	 * download.
	 */
	private boolean needsUpdate = true;

	@Override
	protected String getPageName() {
		return "h5_cache_update";
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no, R.anim.no);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Replaces the opening transition with R.anim.no, as finish() does for the closing one.
		overridePendingTransition(R.anim.no, R.anim.no);
		super.onCreate(savedInstanceState);
		setAnimationEnabled(false);

		setContentView(R.layout.page_h5_update);
		setStatusBarStyle(0, !AppConfig.getInstance().isDarkMode());

		Intent intent = getIntent();
		if (null != intent) {
			// Without an intent, status stays 0 (the first look), and cachePackage and updateInfo
			// stay null and are handed to the downloader as they are.
			this.status = intent.getIntExtra("ty_status", 0);
			this.cachePackage = intent.getParcelableExtra("h5_cache_pkg");
			this.updateInfo = intent.getParcelableExtra("h5_update_info");
		}

		logoView = (ImageView) findViewById(R.id.logo);
		titleView = (TextView) findViewById(R.id.title);
		summaryView = (TextView) findViewById(R.id.summary);
		hintView = (TextView) findViewById(R.id.hint);

		if (0 == status) {
			logoView.setBackgroundResource(R.drawable.h5_cache_new);
			titleView.setText(R.string.h5_cache_title_new);
			summaryView.setText(R.string.h5_cache_summary_new);
			hintView.setText(R.string.h5_cache_hint_new);
		} else if (1 == status) {
			logoView.setBackgroundResource(R.drawable.h5_cache_old);
			titleView.setText(R.string.h5_cache_title_old);
			summaryView.setText(R.string.h5_cache_summary_old);
			hintView.setText(R.string.h5_cache_hint_old);
		} else if (2 == status) {
			logoView.setBackgroundResource(R.drawable.h5_cache_daily);
			titleView.setText(R.string.h5_cache_title_daily);
			summaryView.setText(R.string.h5_cache_summary_daily);
			hintView.setText(R.string.h5_cache_hint_daily);
		}

		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressText = (TextView) findViewById(R.id.progress_text);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed while the cache is being updated.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (needsUpdate) {
			needsUpdate = false;
			// The downloader holds this activity as its callback, so onProgress and onFinished
			// arrive here.
			AsyncTaskRunner.executeOnPrimarySafely(new H5CachePackageDownloader(cachePackage, this, updateInfo), new Void[0]);
		}
	}

	@Override
	public void onProgress(int progress) {
		// The views are looked up in onCreate; these checks make a callback that arrives before
		// then do nothing instead of throwing.
		if (null != progressBar) {
			progressBar.setProgress(progress);
		}

		if (null != progressText) {
			// The value is shown as given, so 42 displays as "42%". How full the bar looks depends
			// on its maximum.
			progressText.setText(progress + "%");
		}
	}

	@Override
	public void onFinished(boolean succeeded) {
		if (!succeeded) {
			GameCenterUtil.showToastById(R.string.h5_cache_update_fail, Toast.LENGTH_SHORT);
		} else {
			// CLEAR_TASK (which needs NEW_TASK, as does a start from the application context) drops
			// the current task stack so the home page starts fresh, with the splash skipped.
			Intent intent = new Intent(AppContext.getAppContext(), TinyHomeWebKitActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("EXTRA_NO_SPLASH", true);
			AppContext.getAppContext().startActivity(intent);
		}
		// Runs on both outcomes, so a failed update also leaves this page, right after the toast.
		finish();
	}
}
