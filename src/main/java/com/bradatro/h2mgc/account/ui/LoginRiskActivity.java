/*
 * Builds the risk-check screen in code, loads the page from the intent and then waits for one of
 * two package-level callbacks. onRiskPassed stores the account and starts the token fetch, whose
 * answer comes back through onReceiveValue; onRiskFailed shows a toast and closes. Whether the run
 * counts as a failure is read from the base class's actionSucceeded flag, both after the fetch and
 * in finish().
 */
package com.bradatro.h2mgc.account.ui;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.TinyAccountInfo;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.utils.AuthenticatorUtil;

/**
 * Login risk check, opened by LoginRiskLauncher: the account's verification page (extra
 * "tiny_gc_url") in a LoginRiskHybridView with a close button. Once the page has verified the
 * user, the account is stored and the login goes on with the service token fetch; the page then
 * closes with the result.
 */
public class LoginRiskActivity extends com.bradatro.h2mgc.ui.BaseActivity {

    private LoginRiskHybridView webView;

    @Override
    protected String getPageName() {
        return "login_risk";
    }

    @Override
    public void finish() {
        // The fail click is reported whenever finish() runs with actionSucceeded still false.
        super.finish();
        if (!actionSucceeded) {
            ClickReporter.reportClick(reportFrom, getPageName(), "login_risk_fail");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closePage();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);

        FrameLayout contentView = new FrameLayout(this);
        // With the page full screen, the frame pads itself by the system window insets, so the web
        // page and the close button stay clear of the bars.
        contentView.setFitsSystemWindows(true);
        webView = new LoginRiskHybridView(this, this);
        contentView.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        FrameLayout closePanel = new FrameLayout(this);
        closePanel.setOnClickListener(new LoginRiskCloseClickListener(this));
        FrameLayout.LayoutParams panelLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        panelLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.main_padding_30);
        panelLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.main_padding_40);
        contentView.addView(closePanel, panelLayoutParams);

        ImageView closeIcon = new ImageView(this);
        closeIcon.setBackgroundResource(R.drawable.close);
        int margin = getResources().getDimensionPixelSize(R.dimen.main_padding_30);
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margins around the icon widen the panel that takes the click, so the tap area is
        // larger than the icon itself.
        iconLayoutParams.setMargins(margin, margin, margin, margin);
        closePanel.addView(closeIcon, iconLayoutParams);
        setContentView(contentView);

        // A missing intent or extra fails the login at once: a toast, then finish, and nothing is
        // loaded.
        String url = getIntent() == null ? null : getIntent().getStringExtra("tiny_gc_url");
        if (url == null) {
            GameCenterUtil.showToastById(R.string.login_fail, Toast.LENGTH_SHORT);
            finishSelf();
            return;
        }
        webView.loadUrl(url);
    }

    /** The verification page passed: the account is stored and its service token fetched. */
    void onRiskPassed(String userId, String serviceToken) {
        ClickReporter.reportClick(reportFrom, getPageName(), "login_risk_succ");
        AccountInfo.a_2 accountBuilder = new AccountInfo.a_2();
        accountBuilder.k(userId);
        accountBuilder.c(serviceToken);
        // The user id and token the page returned are written through AuthenticatorUtil before the
        // fetch starts.
        AuthenticatorUtil.addOrUpdateAccountManager(this, accountBuilder.a());
        showLoading();
        LoginManager.getInstance().fetchServiceToken(this, this, visitorServiceToken);
    }

    void onRiskFailed() {
        GameCenterUtil.showToastById(R.string.login_fail, Toast.LENGTH_SHORT);
        finishSelf();
    }

    @Override
    public void onReceiveValue(TinyAccountInfo accountInfo) {
        super.onReceiveValue(accountInfo);
        // After the base class has handled the fetch result, a flag that is still false ends the
        // page the same way as a failed check.
        if (!actionSucceeded) {
            onRiskFailed();
        }
    }
}
