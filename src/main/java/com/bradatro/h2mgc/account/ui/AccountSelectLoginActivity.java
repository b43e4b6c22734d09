/*
 * Shows a floating account-select page with three choices: close, silent login through
 * LoginManager, or password login. A silent login is a two-step flow. LoginManager.login answers
 * in onResult, and on Success the activity asks for a service token, which arrives in
 * onReceiveValue. A request started with code 512 re-enables the silent button after 100 ms, and
 * its result may retry the token fetch once. Status events of types 1, 2 or 4 received over
 * EventBus close the page. The subscription is made in onCreate and dropped in onDestroy.
 */
package com.bradatro.h2mgc.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.util.MainHandler;
import app.base.util.log.Logger;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginCallback;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.LoginManager.LoginResult;
import com.bradatro.h2mgc.account.TinyAccountInfo;
import com.bradatro.h2mgc.account.session.LoginSourceHolder;
import com.bradatro.h2mgc.event.EventPoster;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSelectLoginActivity extends BaseActivity implements
		View.OnClickListener, LoginCallback {
	/**
	 * Counts successful results for request code 512 and is never reset, so this activity instance
	 * retries the token fetch at most once.
	 */
	private int loginRetryCount = 0;
	private View silentLoginButton;
	private TextView userIdText;

	@Override
	protected String getPageName() {

		return "account_select_login";
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		closePage();
	}

	@Override
	public void onClick(View v) {

		if (v != null)
			switch (v.getId()) {
			case R.id.close_page:
				ClickReporter.reportClick(reportFrom,
						getPageName(), "cancel_login_mi");
				closePage();
				break;
			case R.id.silent_login:
				// Disabled so repeated taps cannot start overlapping silent logins; it is
				// re-enabled when a request with code 512 is started, the login fails or the token
				// fetch answers.
				silentLoginButton.setEnabled(false);
				ClickReporter.reportClick(reportFrom,
						getPageName(), "silent_login_mi");
				LoginManager.getInstance().login(AccountSelectLoginActivity.this, this,
						false, getPageName(), visitorServiceToken);
				break;
			case R.id.account_login:
				ClickReporter.reportClick(reportFrom,
						getPageName(), "input_login_mi");
				LoginManager.getInstance().switchToLocal();
				// Password login replaces this page: the visitor token and this page name travel
				// in the extras, and finish() removes the selector from the back stack.
				Intent intent = new Intent(AccountSelectLoginActivity.this,
						PasswordLoginActivity.class);
				intent.putExtra(
						"com.bradatro.h2mgc.rprt_from_app",
						getPageName());
				intent.putExtra("tiny_game_visitor_serivice_token",
						visitorServiceToken);
				LaunchUtils.startActivitySafe(
						AccountSelectLoginActivity.this, intent);
				finish();
				break;
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setFloatingStyle(true);
		setContentView(R.layout.page_account_select);

		findViewById(R.id.close_page).setOnClickListener(this);
		silentLoginButton = findViewById(R.id.silent_login);
		silentLoginButton.setOnClickListener(this);
		findViewById(R.id.account_login).setOnClickListener(this);

		// The user id text and visitor token are read only when an intent exists; otherwise
		// userIdText stays null and no visitor token is read here.
		Intent intent = getIntent();
		if (intent != null) {
			userIdText = findViewById(R.id.user_id);
			userIdText.setText(intent.getStringExtra("user_id"));
			visitorServiceToken = intent
					.getStringExtra("tiny_game_visitor_serivice_token");
			hasVisitorToken = !TextUtils.isEmpty(visitorServiceToken);
		}

		// Guarded because EventBus rejects registering the same subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventPoster.StatusEvent event) {

		if (event != null) {
			int type = event.getType();
			// Only these three status types close the page; any other type, or a null event, is
			// ignored.
			if (type == 2
					|| type == 1
					|| type == 4) {
				LoginSourceHolder.getInstance().setLoginSource(null);
				finish();
				overridePendingTransition(0, R.anim.disappear);
			}
		}
	}

	@Override
	public void onResult(LoginResult result) {

		// Success is only the first step, so the silent button stays disabled until the token
		// answer reaches onReceiveValue.
		if (result == LoginResult.Success) {
			LoginManager.getInstance().fetchServiceToken(AccountSelectLoginActivity.this,
					AccountSelectLoginActivity.this, visitorServiceToken);
		} else if (result == LoginResult.Cancel) {
			silentLoginButton.setEnabled(true);
			GameCenterUtil.showToastById(R.string.login_cancel);
		} else {
			silentLoginButton.setEnabled(true);
			GameCenterUtil.showToastById(R.string.login_fail);
		}
	}

	@Override
	public void onReceiveValue(TinyAccountInfo accountInfo) {

		super.onReceiveValue(accountInfo);
		silentLoginButton.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 512) {
			// a successful result retries the login once
			if (resultCode == Activity.RESULT_OK && ++loginRetryCount < 2) {
				LoginManager.getInstance().fetchServiceToken(AccountSelectLoginActivity.this,
						this, visitorServiceToken);
				showLoading();
			} else {
				// With a visitor token the flow counts as binding, so the bind failure message
				// is shown instead.
				if (!TextUtils.isEmpty(visitorServiceToken)) {
					GameCenterUtil.showToastById(R.string.bind_fail);
				} else {
					GameCenterUtil.showToastById(R.string.login_fail);
				}
			}
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		// The button is re-enabled on a short delay, not at once, and the Runnable checks the
		// field and catches any Throwable because it runs later on the main handler.
		super.startActivityForResult(intent, requestCode);
		if (requestCode == 512) {
			MainHandler.getInstance().postDelayed(new Runnable() {

				@Override
				public void run() {

					try {
						if (silentLoginButton != null) {
							silentLoginButton.setEnabled(true);
						}
					} catch (Throwable t) {
						Logger.error(t);
					}
				}
			}, 100);
		}
	}
}
