/*
 * Confirms that a visitor account was bound; its single action button closes the page with a
 * slide-out animation.
 */
package com.bradatro.h2mgc.ui.visitor;

import android.os.Bundle;
import android.view.View;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.ui.BaseActivity;

public class VisitorBindSuccActivity extends BaseActivity implements
		View.OnClickListener {
	private View actionButton;

	@Override
	protected String getPageName() {

		return "visitor_bind_succ";
	}

	@Override
	public void onClick(View v) {

		if (v != null)
			switch (v.getId()) {
			case R.id.action:
				// Disabled before finishing so that a second tap during the exit animation does
				// nothing.
				actionButton.setEnabled(false);
				finish();
				overridePendingTransition(0, R.anim.push_bottom_out);
				break;
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setFloatingStyle(false);
		setContentView(R.layout.page_visitor_bind_succ);
		actionButton = findViewById(R.id.action);
		actionButton.setOnClickListener(this);
	}
}
