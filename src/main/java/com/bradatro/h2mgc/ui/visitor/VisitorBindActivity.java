package com.bradatro.h2mgc.ui.visitor;

import android.os.Bundle;
import android.view.View;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.ui.BaseActivity;

/**
 * Offers a guest (visitor token) to bind the guest's game progress to an account: the action opens
 * the login page with the visitor token, whose login then binds it; close leaves the guest as is.
 */
public class VisitorBindActivity extends BaseActivity implements View.OnClickListener {
	private String pageId;

	@Override
	protected String getPageName() {
		return "visitor_bind";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFloatingStyle(true);
		pageId = getIntent().getStringExtra("page_id");
		setContentView(R.layout.page_visitor_bind);
		findViewById(R.id.action).setOnClickListener(this);
		findViewById(R.id.close_page).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action) {
			v.setEnabled(false);
			LoginManager.getInstance().startLoginPage(this, getPageName(), pageId, visitorServiceToken, true,
					openGameInfo);
		}
		finish();
		overridePendingTransition(0, R.anim.push_bottom_out);
	}
}
