/*
 * Shows a dialog-style page listing which of three permissions are still missing: phone state,
 * accounts and external storage write. Each notice is made visible in onCreate only when
 * checkSelfPermission reports it as not granted. Buttons let the user open the system permission
 * editor or close the page.
 */
package com.bradatro.h2mgc.ui.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.ui.BaseActivity;

import app.util.ShortcutUtils;

public class PermissionSettingNotifyDlg extends BaseActivity implements
		View.OnClickListener {
	private TextView accountText;
	private TextView imeiText;
	private TextView storageText;

	@Override
	protected String getPageName() {

		return "permission_settings";
	}

	@Override
	public void onClick(View v) {

		if (v != null)
			switch (v.getId()) {
			case R.id.open_permission:
				ClickReporter.reportClick(reportFrom,
						getPageName(), "open_perm");
				// There is no break here, so opening the editor falls through to finish() and the
				// dialog closes as well.
				ShortcutUtils.openPermissionEditor(this);
			case R.id.close_page:
			case R.id.exit:
				finish();
				break;
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_settings_notify);
		findViewById(R.id.close_page).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);
		findViewById(R.id.open_permission).setOnClickListener(this);

		imeiText = findViewById(R.id.permisson_imei);
		// Each notice is only ever switched to VISIBLE here. When a permission is granted, its
		// text keeps whatever visibility the layout gives it.
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			imeiText.setVisibility(View.VISIBLE);
		}
		accountText = findViewById(R.id.permisson_account);
		if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			accountText.setVisibility(View.VISIBLE);
		}
		storageText = findViewById(R.id.permisson_storage);
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			storageText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean hasActionBar() {

		return false;
	}
}
