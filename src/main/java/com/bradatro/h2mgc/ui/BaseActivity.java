package com.bradatro.h2mgc.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.net.http.ConfigCache;

import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.TinyAccountInfo;
import com.bradatro.h2mgc.data.OpenGameInfo;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.widget.LoadingDialog;
import com.miui.webkit_api.ValueCallback;

/**
 * Base of the app's activities: a Handler routed to handleMessage, the report source, visitor token
 * and game info read from the launch intent, window and status-bar styling, the action bar, the
 * loading dialog and the privacy gate. Fields are public because helper classes in other packages
 * read and write them.
 */
public class BaseActivity extends Activity implements ValueCallback<TinyAccountInfo> {

    /** Messages sent here are delivered to handleMessage. Subclasses may clear it in onDestroy. */
    public Handler handler = new Handler(Looper.getMainLooper(), new MessageCallback(this));

    public LoadingDialog loadingDialog;

    public boolean destroyed = false;

    /** Extra "com.bradatro.h2mgc.rprt_from_app": the page that opened this one, for reports. */
    public String reportFrom;

    /** Extra "tiny_game_visitor_serivice_token": the visitor's service token, if any. */
    public String visitorServiceToken;

    public boolean hasVisitorToken = false;

    /** Extra "pn_gm_nf": the game to open once login is done. */
    public OpenGameInfo openGameInfo;

    public String accountType;

    public String gameId;

    /** Set once the page has reached its result; pages report a cancel or failure when it is not. */
    public boolean actionSucceeded = false;

    /** Report key sent when a service token arrives through onReceiveValue. */
    public String successReportKey;

    public String statePrefix;

    protected ActionBar actionBar;

    private String pendingServiceToken;
    private boolean pendingGoGame;
    private OpenGameInfo pendingGameInfo;

    /** Page name used in reports. */
    protected String getPageName() {
        return null;
    }

    protected void handleMessage(Message msg) {
    }

    /** Whether this page may only open once the privacy terms are agreed. */
    protected boolean isPrivacyChecked() {
        return true;
    }

    protected boolean hasActionBar() {
        return false;
    }

    protected boolean hasCustomTitle() {
        return false;
    }

    protected boolean isTransparentTitle() {
        return false;
    }

    protected boolean supportsBackNavigation() {
        return false;
    }

    protected boolean isLoadingEnabled() {
        return true;
    }

    protected void updateInputState() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (!hasActionBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            reportFrom = intent.getStringExtra("com.bradatro.h2mgc.rprt_from_app");
            visitorServiceToken = intent.getStringExtra("tiny_game_visitor_serivice_token");
            hasVisitorToken = !TextUtils.isEmpty(visitorServiceToken);
            openGameInfo = intent.getParcelableExtra("pn_gm_nf");
        }
        if (hasActionBar()) {
            actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(supportsBackNavigation());
                actionBar.setDisplayShowTitleEnabled(!hasCustomTitle());
                if (isTransparentTitle()) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        }
        // Same agreement record as PrivacyActivity.isPrivacyAgreed().
        if (isPrivacyChecked() && TextUtils.isEmpty(ConfigCache.getInstance().get("prvcy_agree"))) {
            Intent privacy = new Intent();
            privacy.setClassName(this, "com.bradatro.h2mgc.ui.PrivacyActivity");
            startActivity(privacy);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        dismissLoadingDialog();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onReceiveValue(TinyAccountInfo accountInfo) {
        dismissLoadingDialog();
        if (accountInfo != null && accountInfo.useLocal) {
            // The guest could not be bound: as in WXEntryActivity, the bind-fail page offers to use
            // this account instead.
            Intent intent = new Intent(this, com.bradatro.h2mgc.ui.visitor.VisitorBindFailActivity.class);
            intent.putExtra("com.bradatro.h2mgc.rprt_from_app", getPageName());
            intent.putExtra("tiny_account_info", accountInfo);
            intent.putExtra("tiny_game_visitor_serivice_token", accountInfo.visitorToken);
            startActivity(intent);
            finishSelf();
            return;
        }
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.serviceToken)) {
            actionSucceeded = true;
            if (!TextUtils.isEmpty(successReportKey)) {
                ClickReporter.reportClick(reportFrom, getPageName(), successReportKey);
            }
            setResult(RESULT_OK);
            finishSelf();
        }
    }

    /** Kept until the permission request started by the page's login entry has been answered. */
    public void setPendingLoginInfo(String serviceToken, boolean goGame, OpenGameInfo gameInfo) {
        pendingServiceToken = serviceToken;
        pendingGoGame = goGame;
        pendingGameInfo = gameInfo;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the page's login entry waited for this answer: its login page opens now
        if (pendingGameInfo != null) {
            LoginManager.getInstance().startLoginPage(this, getPageName(), gameId, pendingServiceToken, pendingGoGame, pendingGameInfo);
            pendingGameInfo = null;
        }
    }

    public void finishSelf() {
        dismissLoadingDialog();
        finish();
    }

    /** Closes the page without a result; a page already finishing is left alone. */
    public void closePage() {
        if (!isFinishing()) {
            finishSelf();
        }
    }

    public void showLoading() {
        if (!isLoadingEnabled() || isFinishing()) {
            return;
        }
        dismissLoadingDialog();
        loadingDialog = LoadingDialog.show(this, null);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    public void setActionBarVisible(boolean visible) {
        if (actionBar == null) {
            return;
        }
        if (visible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /** Colours the status bar; darkIcons asks for dark status-bar icons on a light page. */
    public void setStatusBarStyle(int color, boolean darkIcons) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (Color.alpha(color) == 0) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    public void setTransparentStatusBar(boolean transparent) {
        Window window = getWindow();
        if (transparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** A floating page shows over the one below it, which stays visible and dimmed. */
    public void setFloatingStyle(boolean floating) {
        Window window = getWindow();
        if (floating) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void setAnimationEnabled(boolean enabled) {
        if (!enabled) {
            getWindow().setWindowAnimations(0);
        }
    }

    private static class MessageCallback implements Handler.Callback {

        private final BaseActivity activity;

        MessageCallback(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            activity.handleMessage(msg);
            return true;
        }
    }
}
