/*
 * Base screen for the login pages. initViews finds the user id and password inputs and wires their
 * focus borders, clear buttons and text watchers, plus the close button, the WX login button and a
 * layout listener that detects the soft keyboard. Listeners in this package read this activity's
 * package-private and protected fields directly, so initViews must run before any of them fires.
 * Keyboard changes come back as handler messages that switch the title's top margin between two
 * dimension values. Each input edit or state update ends in onInputChanged, so subclasses can
 * refresh their own controls.
 */
package com.bradatro.h2mgc.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.ui.BaseActivity;

public abstract class BaseLoginActivity extends BaseActivity {

    /**
     * 抬起 logo
     */
    protected static final int MSG_ID_RAISE_LOGO_POSITION = 0x300;
    /**
     * 恢复 logo
     */
    protected static final int MSG_ID_RESTORE_LOGO_POSITION = 0x301;

    /**
     * Top margin of the title while the keyboard is hidden, read in pixels from main_padding_330
     * in initViews.
     */
    private int topMarginNormal;

    /**
     * Top margin of the title while the keyboard is shown, read in pixels from main_padding_240 in
     * initViews.
     */
    private int topMarginRaised;

    /**
     * 键盘抬起和收回的像素高度大于这个值，就认为是抬起或者收回
     */
    int keyboardThreshold;

    /**
     * These listeners are built with the activity, so none may touch views before initViews has
     * run; of the four, only wxLoginClickListener is attached in this class, and the rest are for
     * subclasses.
     */
    protected View.OnClickListener registerClickListener
            = new PhoneRegisterClickListener(this);

    protected View.OnClickListener phoneLoginClickListener
            = new PhoneLoginLauncher(this);

    private View.OnClickListener wxLoginClickListener
            = new WeixinLoginClickListener(this);

    protected View.OnClickListener passwordLoginClickListener
            = new PasswordLoginClickListener(this);

    protected RelativeLayout rootLayout;

    /*--------------------I-N-P-U-T---S-T-A-T-E-----------------------------------------------------*/
    View userIdLayout;
    protected EditText userIdInput;
    protected View clearUserIdView;

    View passwordLayout;
    protected EditText passwordInput;
    protected View clearPasswordView;

    protected TextView loginButton;
    protected TextView titleView;

    protected TextView forgetPswView;

    View otherLoginView;

    protected ImageView otherLoginIcon;

    /** The captcha dialog's input on the phone pages. */
    EditText ticketEdit;

    @Override
    protected abstract String getPageName();

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_ID_RAISE_LOGO_POSITION: {
                // A message can arrive after the page is gone, such as the restore that
                // KeyboardLayoutChangeListener posts with a 1000 ms delay, so it is dropped rather
                // than applied to views of a finished activity.
                if (destroyed || isFinishing()) {
                    return;
                }
                // The cast needs titleView to sit directly in a RelativeLayout, and only topMargin
                // changes, between the two values read in initViews.
                RelativeLayout.LayoutParams layoutParams
                        = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.topMargin = topMarginRaised;
                titleView.setLayoutParams(layoutParams);
            }
            break;
            case MSG_ID_RESTORE_LOGO_POSITION: {
                if (destroyed || isFinishing()) {
                    return;
                }
                RelativeLayout.LayoutParams layoutParams
                        = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.topMargin = topMarginNormal;
                titleView.setLayoutParams(layoutParams);
            }
            break;
            default:
                break;
        }
    }

    /** Sends the SMS code again with the typed captcha on the phone pages; the others send none. */
    void sendTicket(String captcha, String captchaIck) {
    }

    /** Ends the resend countdown on the phone pages; the others run none. */
    void stopCountdown() {
    }

    /**
     * input状态不一样的话要调用这个方法
     */
    protected void onInputChanged(Editable userIdText, Editable passwordText) {
    }

    /**
     * 确保更新状态时也通知到了 input 的变化
     */
    @Override
    protected void updateInputState() {
        super.updateInputState();
        // The inputs are set only in initViews, so an update before that skips the onInputChanged
        // notification instead of failing.
        if (userIdInput != null && passwordInput != null) {
            onInputChanged(userIdInput.getText(), passwordInput.getText());
        }
    }

    /**
     * 确保直接 finishSelf 时也调用到了状态更新
     */
    @Override
    public void finishSelf() {
        updateInputState();
        super.finishSelf();
    }

    @Override
    protected boolean supportsBackNavigation() {
        return true;
    }

    protected void initViews() {
        userIdLayout = findViewById(R.id.user_id_layout);
        passwordLayout = findViewById(R.id.password_layout);
        rootLayout = findViewById(R.id.root_layout);
        titleView = findViewById(R.id.title);

        // Both margins are read once as pixel sizes, and handleMessage only swaps between them.
        this.topMarginRaised = getResources().getDimensionPixelSize(R.dimen.main_padding_240);
        this.topMarginNormal = getResources().getDimensionPixelSize(R.dimen.main_padding_330);

        // Changes to this view's bottom edge serve as the keyboard signal, using keyboardThreshold
        // from onCreate.
        View bottomCheckLayout = findViewById(R.id.bottom_check_layout);

        //添加输入法弹出监听器
        bottomCheckLayout.addOnLayoutChangeListener(
                new KeyboardLayoutChangeListener(this)
        );

        userIdInput = findViewById(R.id.user_id);
        clearUserIdView = findViewById(R.id.clear_user_layout);
        // 输入user id 的 focus
        userIdInput.setOnFocusChangeListener(
                new UserIdFocusChangeListener(this)
        );
        userIdInput.addTextChangedListener(
                new UserIdTextWatcher(this)
        );
        clearUserIdView.setOnClickListener(
                new ClearUserIdClickListener(this)
        );

        passwordInput = findViewById(R.id.password);
        clearPasswordView = findViewById(R.id.clear_psw_layout);
        // 密码的 focus
        passwordInput.setOnFocusChangeListener(
                new PasswordFocusChangeListener(this)
        );
        passwordInput.addTextChangedListener(
                new PasswordTextWatcher(this)
        );
        // INVISIBLE rather than GONE keeps the button's space in the layout, so showing it later
        // does not shift the password field.
        clearPasswordView.setVisibility(View.INVISIBLE);
        clearPasswordView.setOnClickListener(
                new ClearPasswordClickListener(this)
        );

        forgetPswView = findViewById(R.id.forget_psw_ticket);

        // 关闭page
        findViewById(R.id.close_page).setOnClickListener(
                new ClosePageClickListener(this)
        );

        otherLoginView = findViewById(R.id.other_login);
        otherLoginIcon = findViewById(R.id.other_login1);

        // other_login2 carries the WX listener, while other_login1 is only exposed as
        // otherLoginIcon for subclasses to set up.
        findViewById(R.id.other_login2).setOnClickListener(wxLoginClickListener);

        // 微信绑定模式中，隐藏微信登录。
        if (getIntent().getBooleanExtra("BIND_WX_MODE", false)) {
            findViewById(R.id.other_login2).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first and closePage after it, so one back press takes
        // both paths.
        super.onBackPressed();
        closePage();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar(true);
        // A third of the screen height: on a 1920 px tall screen the threshold is 640 px, so a
        // bottom edge that moves by at least 640 px counts as the keyboard opening or closing.
        keyboardThreshold = AppConfig.getInstance().getScreenHeight() / 3;
        Intent intent = getIntent();
        // With no intent, visitorServiceToken and hasVisitorToken keep their earlier values.
        if (intent != null) {
            // The token read here is what the launchers in this package forward to the next page;
            // if the extra is absent or empty, hasVisitorToken is false.
            visitorServiceToken =
                    intent.getStringExtra("tiny_game_visitor_serivice_token");
            hasVisitorToken = !TextUtils.isEmpty(visitorServiceToken);
        }
    }
}
