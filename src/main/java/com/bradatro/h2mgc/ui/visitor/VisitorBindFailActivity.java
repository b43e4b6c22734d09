package com.bradatro.h2mgc.ui.visitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.TinyAccountInfo;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.bradatro.h2mgc.ui.LoginWaitingActivity;
import com.bradatro.h2mgc.util.LaunchUtils;

/**
 * Shown when the account a guest logged in with could not take the guest's progress
 * ("tiny_account_info" holds that account, not yet saved). The action logs in with the account,
 * which then covers the guest; close stays a guest.
 */
public class VisitorBindFailActivity extends BaseActivity implements View.OnClickListener {
	private TinyAccountInfo accountInfo;

	@Override
	protected String getPageName() {
		return "visitor_bind_fail";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFloatingStyle(true);
		accountInfo = getIntent().getParcelableExtra("tiny_account_info");
		setContentView(R.layout.page_visitor_bind_fail);
		findViewById(R.id.action).setOnClickListener(this);
		findViewById(R.id.close_page).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action && accountInfo != null) {
			v.setEnabled(false);
			ClickReporter.reportClick(reportFrom, getPageName(), "cover_visitor_account");
			accountInfo.useLocal = false;
			LoginManager.getInstance().onLoginSucceeded(accountInfo);
			Intent intent = new Intent(this, LoginWaitingActivity.class);
			intent.putExtra("com.bradatro.h2mgc.rprt_from_app", getPageName());
			intent.putExtra("tiny_game_visitor_serivice_token", visitorServiceToken);
			intent.putExtra("account_type", "cover_visitor_account");
			intent.putExtra("pn_gm_nf", openGameInfo);
			LaunchUtils.startActivitySafe(this, intent);
		}
		finish();
		overridePendingTransition(0, R.anim.push_bottom_out);
	}
}
