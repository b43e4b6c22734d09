package com.bradatro.h2mgc.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.util.NetworkUtils;
import app.util.ScreenUtils;
import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginCallback;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.TinyAccountInfo;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;

/**
 * The login page LoginManager.startLoginPage opens. Its main button logs in with the Xiaomi
 * account (the system one, or the account SDK's add-account flow) and then fetches the service
 * token; the other entries open phone quick login, phone register, password login and WeChat
 * login. When the token fetch needs the user (request 512), the fetch runs again once that
 * screen returns OK.
 */
public class LoginActivity extends BaseLoginActivity implements View.OnClickListener, LoginCallback {

    @Override
    protected String getPageName() {
        return "login_mi";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_login);
        setStatusBarStyle(0, !AppConfig.getInstance().isDarkMode());
        initViews();
        titleView.setText(R.string.login_mi_account);
        // This page has no inputs of its own; the rows initViews wires stay hidden.
        userIdLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        forgetPswView.setOnClickListener(phoneLoginClickListener);
        findViewById(R.id.phone_register).setOnClickListener(registerClickListener);
        otherLoginIcon.setOnClickListener(passwordLoginClickListener);
    }

    @Override
    public void onClick(View v) {
        if (v == null || v.getId() != R.id.login || ScreenUtils.isRapidClick(800L)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            GameCenterUtil.showToastById(R.string.no_network, Toast.LENGTH_SHORT);
            return;
        }
        ClickReporter.reportClick(reportFrom, getPageName(), "login_by_mi");
        loginButton.setEnabled(false);
        LoginManager.getInstance().login(this, this, false, getPageName(), visitorServiceToken);
    }

    @Override
    public void onResult(LoginManager.LoginResult result) {
        if (result == LoginManager.LoginResult.Success) {
            showLoading();
            LoginManager.getInstance().fetchServiceToken(this, this, visitorServiceToken);
            return;
        }
        loginButton.setEnabled(true);
        GameCenterUtil.showToastById(result == LoginManager.LoginResult.Cancel
                ? R.string.login_cancel : R.string.login_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public void onReceiveValue(TinyAccountInfo accountInfo) {
        super.onReceiveValue(accountInfo);
        if (!actionSucceeded && !isFinishing()) {
            loginButton.setEnabled(true);
            GameCenterUtil.showToastById(R.string.login_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 512) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            showLoading();
            LoginManager.getInstance().fetchServiceToken(this, this, visitorServiceToken);
        } else {
            dismissLoadingDialog();
            loginButton.setEnabled(true);
            GameCenterUtil.showToastById(R.string.login_cancel, Toast.LENGTH_SHORT);
        }
    }
}
