/*
 * Shows the password-recovery web page full screen in a PassportHybridView, with a close button
 * laid over its top-left corner. onCreate reads an optional visitor service token from the intent,
 * builds the view tree in code and then loads the recovery URL. When the page is left, a failure
 * click is reported unless the inherited actionSucceeded flag has been set.
 */
package com.bradatro.h2mgc.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.xiaomi.accountsdk.account.f;
import com.xiaomi.passport.widget.PassportHybridView;

public class FindPswActivity extends BaseActivity {


    /**
     * Appends the path to f.e once, when the class is initialised.
     */
    private static final String forgetPswUrl = f.e + "/forgetPassword";

    private PassportHybridView webView;

    @Override
    protected String getPageName() {
        return "find_psw";
    }

    @Override
    public void finish() {
        // The report comes after super.finish(), so every call to finish, from whatever path,
        // reports a failure while actionSucceeded is still false.
        super.finish();
        if (!actionSucceeded) {
            ClickReporter.reportClick(reportFrom,getPageName(), "find_psw_fail");
        }
    }

    @Override
    public void onBackPressed() {
        // closePage is called after the default back handling, not instead of it.
        super.onBackPressed();
        closePage();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullScreen(true);

        Intent intent = getIntent();
        if (intent != null) {
            // hasVisitorToken is true only when the extra is present and non-empty; with no
            // intent, both fields keep their inherited values.
            visitorServiceToken = intent.getStringExtra("tiny_game_visitor_serivice_token");
            hasVisitorToken = !TextUtils.isEmpty(visitorServiceToken);
        }

        FrameLayout contentView = new FrameLayout(this);
        // Setting fitsSystemWindows on the root pads it for the system bars even in full screen,
        // which keeps the web view and close icon clear of them.
        contentView.setFitsSystemWindows(true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The web view fills the root and is added first, so the close panel added after it draws
        // on top.
        webView = new FindPswHybridView(this, this);
        contentView.addView(webView, layoutParams);

        FrameLayout closePanel = new FrameLayout(this);
        // The listener sits on the panel rather than on the icon, so the margins around the icon
        // enlarge the area that can be tapped.
        closePanel.setOnClickListener(new FindPswCloseClickListener(this));
        FrameLayout.LayoutParams panelLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        panelLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.main_padding_30);
        panelLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.main_padding_40);
        contentView.addView(closePanel, panelLayoutParams);

        ImageView closeIcon = new ImageView(this);
        closeIcon.setBackgroundResource(R.drawable.close);
        FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.main_padding_30);
        bottomLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.main_padding_30);
        bottomLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.main_padding_30);
        bottomLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.main_padding_30);
        closePanel.addView(closeIcon, bottomLayoutParams);
        setContentView(contentView);
        // Loading starts only after setContentView has attached the view tree.
        webView.loadUrl(forgetPswUrl);
    }

}
