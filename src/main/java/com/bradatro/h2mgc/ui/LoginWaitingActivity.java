/*
 * Waiting screen shown after a login or account bind. onCreate reads the visitor token and account
 * type from the intent and posts a delayed message. When it arrives, handleMessage shows a login
 * or bind toast, opens any pending tag URL and finishes. Back is swallowed until then, and the
 * first onResume posts a status event.
 */
package com.bradatro.h2mgc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.event.EventPoster;
import com.bradatro.h2mgc.util.DisplayUtil;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;

import org.greenrobot.eventbus.EventBus;

public class LoginWaitingActivity extends BaseActivity {

    private boolean loginSuccess = false;
    private boolean firstResume = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarVisible(false);
        Intent intent = getIntent();
        if (intent != null) {
            visitorServiceToken = intent.getStringExtra("tiny_game_visitor_serivice_token");
            // "cover_visitor_account" when an account took the guest's place without binding.
            accountType = intent.getStringExtra("account_type");
        }
        setContentView(R.layout.page_loggin_waiting);
        setStatusBarStyle(Color.TRANSPARENT,!AppConfig.getInstance().isDarkMode());
        // handleMessage does not check the message's what value, so any message reaching it
        // triggers the toast and the finish.
        handler.sendEmptyMessageDelayed(256, 2000L);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        int resId;
        // No visitor token means a plain login, while a token means a guest account being bound,
        // unless the account type says an account replaced the guest, which also counts as a
        // login.
        if (TextUtils.isEmpty(visitorServiceToken) || TextUtils.equals(accountType, "cover_visitor_account")) {
            resId = R.string.login_success;
        } else {
            resId = R.string.bind_succ;
        }
        GameCenterUtil.showToastById(resId, Toast.LENGTH_SHORT);
        loginSuccess = true;
        // When a tag URL is pending, it is opened as a VIEW intent tagged with this page name
        // before the screen closes.
        if (openGameInfo != null && !TextUtils.isEmpty(openGameInfo.tagUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(openGameInfo.tagUrl));
            intent.putExtra("com.bradatro.h2mgc.rprt_from_app", getPageName());
            LaunchUtils.startActivitySafe(this, intent);
        }
        finish();
        // Called right after finish so the chosen transition applies to this close: none on
        // notched screens, push_bottom_out elsewhere.
        if(DisplayUtil.hasNotch()){
            overridePendingTransition(0, 0);
        }else{
            overridePendingTransition(0, R.anim.push_bottom_out);
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back is consumed until loginSuccess is set, so the screen cannot be left before the
            // delayed message has run.
            if (!loginSuccess) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected String getPageName() {
        return "login_waiting";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag limits the status event to one post per instance, even when the screen resumes
        // again.
        if (firstResume) {
            firstResume = false;
            EventBus.getDefault().post(new EventPoster.StatusEvent(1));
        }
    }
}
