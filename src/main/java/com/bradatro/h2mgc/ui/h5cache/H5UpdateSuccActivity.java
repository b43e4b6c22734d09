/*
 * Shows an update-succeeded page whose button counts down from 10 and then restarts into the home
 * page. onCreate shows the first value and posts message 258 after one second. handleMessage
 * lowers the count, relabels the button and posts itself again until the count reaches 0, then
 * opens the home page. Tapping the button opens the home page at once and reports the click
 * together with the remaining count. The back key is consumed.
 */
package com.bradatro.h2mgc.ui.h5cache;

import app.util.AppContext;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.bradatro.h2mgc.ui.TinyHomeWebKitActivity;

public class H5UpdateSuccActivity extends BaseActivity implements View.OnClickListener {

	private TextView countdownView;
	/**
	 * Seconds left. The value is shown in the button label and appended to the click report, so a
	 * tap at 7 reports cache_restart_app_7.
	 */
	private int countdown = 10;

	private void openTinyHome() {
		Intent intent = new Intent(AppContext.getAppContext(), TinyHomeWebKitActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("EXTRA_NO_SPLASH", true);
		AppContext.getAppContext().startActivity(intent);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Countdown tick, sent once per second until the home page is opened.
		if (msg.what == 258) {
			// Trace: over ten ticks the label goes 9, 8, down to 0. The eleventh tick, about 11
			// seconds after onCreate, finds 0 and opens the home page without posting again, which
			// ends the loop.
			if (0 == countdown) {
				openTinyHome();
			} else {
				countdown--;
				countdownView.setText(getString(R.string.use_new_h5_cache_now, countdown));
				handler.sendEmptyMessageDelayed(258, 1000L);
			}
		}
	}

	@Override
	protected String getPageName() {
		return "h5_cache_succ";
	}

	@Override
	protected boolean supportsBackNavigation() {
		return true;
	}

	@Override
	public void onClick(View view) {
		if (null == view) {
			return;
		}

		if (view.getId() == R.id.action) {
			ClickReporter.reportClickGame(reportFrom, getPageName(), null, "cache_restart_app_" + countdown);
			openTinyHome();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		overridePendingTransition(R.anim.no, R.anim.no);
		super.onCreate(savedInstanceState);
		setAnimationEnabled(false);

		setContentView(R.layout.page_h5_update_succ);
		setStatusBarStyle(0, !AppConfig.getInstance().isDarkMode());

		countdownView = (TextView) findViewById(R.id.action);
		countdownView.setOnClickListener(this);
		countdownView.setText(getString(R.string.use_new_h5_cache_now, countdown));
		handler.sendEmptyMessageDelayed(258, 1000L);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
