/*
 * A vertical bar that inflates a WeChat login button and starts WeChat authorisation when it is
 * tapped. Before anything else, the tap checks that WeChat is installed and that the network is
 * up, and it shows a toast if either check fails. When both pass, it stores the login source,
 * sends the auth request, closes the host activity and reports the click. The host sets
 * loginSource and reportInfo before the tap.
 */
package com.bradatro.h2mgc.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.AppContext;
import app.util.NetworkUtils;
import app.base.util.log.Logger;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.session.LoginSourceHolder;
import com.bradatro.h2mgc.account.ui.BaseLoginActivity;
import com.bradatro.h2mgc.account.wechat.WXApiManager;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.report.ReportInfo;
import com.bradatro.h2mgc.util.GameCenterUtil;

public class OtherLoginView extends LinearLayout implements View.OnClickListener {
	/**
	 * Copied into LoginSourceHolder on a successful tap; it may still be null if the host never
	 * set it.
	 */
	public String loginSource;

	/**
	 * Its from and page values label the click report.
	 */
	public ReportInfo reportInfo = new ReportInfo();

	public OtherLoginView(Context context, AttributeSet attrs) {

		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.other_wx_login, this);
		// Only the WeChat button is registered, so onClick does not need to check which view was
		// tapped.
		findViewById(R.id.wx_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (!WXApiManager.getInstance().isWxInstalled()) {
			GameCenterUtil.showToastById(R.string.install_weixin, Toast.LENGTH_SHORT);
			Logger.info("other login weixin is not installed");
		} else if (!NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
			GameCenterUtil.showToastById(R.string.no_network, Toast.LENGTH_SHORT);
		} else {
			// The login source is stored before the auth request is sent.
			LoginSourceHolder.getInstance().setLoginSource(loginSource);
			WXApiManager.getInstance().sendAuthRequest("tiny_wx_login");
			// Login activities close through finishSelf; any other activity host is simply
			// finished.
			if (getContext() instanceof BaseLoginActivity) {
				((BaseLoginActivity) getContext()).finishSelf();
			} else if (getContext() instanceof Activity) {
				((Activity) getContext()).finish();
			}

			// The click is reported only on the path that actually sends the auth request, not
			// when a check fails.
			ClickReporter.reportClick(reportInfo.from, reportInfo.page, "wx_login");
		}
	}

}
