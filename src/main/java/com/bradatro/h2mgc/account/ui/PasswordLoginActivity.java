/*
 * Enables login only while the account and password fields both hold text. Each press runs a new
 * PasswordLoginTask on the primary pool, carrying the visitor token and the game to open. The
 * captcha row is also the state of the flow: after onImageLoaded shows it, every later login must
 * carry a typed code and the ick saved with that image. In this class only onCreate hides the row.
 * The ticket views are package fields, and their focus, text and clear listeners are classes built
 * with this activity.
 */
package com.bradatro.h2mgc.account.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.util.AsyncTaskRunner;
import app.util.NetworkUtils;
import app.util.ScreenUtils;
import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.xiaomi.PasswordLoginTask;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;

/**
 * Account and password login. PasswordLoginTask does the login; when the account asks for a
 * captcha, the task loads its image into this page (onImageLoaded) and the next login sends the
 * code typed under it. The forget link opens FindPswActivity; the other-login icon opens phone
 * quick login.
 */
public class PasswordLoginActivity extends BaseLoginActivity implements View.OnClickListener, CaptchaCallback {
    /** Captcha row, hidden until a captcha is asked for. */
    View ticketLayout;
    EditText ticketInput;
    View clearTicketLayout;
    private ImageView captchaView;
    /** The ick of the captcha on screen (null when the server gave none). */
    private String captchaIck;

    @Override
    protected String getPageName() {
        return "login_password";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_password_login);
        setStatusBarStyle(0, !AppConfig.getInstance().isDarkMode());
        initViews();
        titleView.setText(R.string.password_login);
        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        // Stays disabled until onInputChanged sees text in both the account and the password
        // field.
        loginButton.setEnabled(false);
        forgetPswView.setOnClickListener(this);
        otherLoginIcon.setOnClickListener(phoneLoginClickListener);

        ticketLayout = findViewById(R.id.ticket_layout);
        ticketInput = findViewById(R.id.ticket);
        clearTicketLayout = findViewById(R.id.clear_ticket_layout);
        captchaView = findViewById(R.id.capture_ticket);
        ticketLayout.setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so the clear button keeps its space in the row.
        clearTicketLayout.setVisibility(View.INVISIBLE);
        ticketInput.setOnFocusChangeListener(new PasswordLoginFocusChangeListener(this));
        ticketInput.addTextChangedListener(new PasswordLoginTextWatcher(this));
        clearTicketLayout.setOnClickListener(new PasswordLoginClearClickListener(this));
    }

    @Override
    protected void onInputChanged(Editable userId, Editable password) {
        // loginButton is assigned only after initViews, so a call before that finds it null and is
        // skipped.
        if (loginButton != null) {
            loginButton.setEnabled(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null || ScreenUtils.isRapidClick(800L)) {
            return;
        }
        if (v.getId() == R.id.forget_psw_ticket) {
            Intent intent = new Intent(this, FindPswActivity.class);
            intent.putExtra("com.bradatro.h2mgc.rprt_from_app", getPageName());
            intent.putExtra("tiny_game_visitor_serivice_token", visitorServiceToken);
            intent.putExtra("pn_gm_nf", openGameInfo);
            LaunchUtils.startActivitySafe(this, intent);
        } else if (v.getId() == R.id.login) {
            login();
        }
    }

    private void login() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            GameCenterUtil.showToastById(R.string.no_network, Toast.LENGTH_SHORT);
            return;
        }
        String account = userIdInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // The account is trimmed but the password is not, so an account of only spaces passes the
        // button check yet stops here without a message.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        // The click is reported before the captcha check, so an empty captcha still counts a click
        // but starts no task.
        ClickReporter.reportClick(reportFrom, getPageName(), "login_by_account");
        PasswordLoginTask task = new PasswordLoginTask(this, account, password, getPageName(), reportFrom);
        task.setExtras(visitorServiceToken, openGameInfo);
        String code = ticketInput.getText().toString().trim();
        // The row's visibility is the only sign that a captcha is required; while it is hidden,
        // any leftover code is not sent.
        if (ticketLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(code)) {
                GameCenterUtil.showToastById(R.string.ticket_is_empty, Toast.LENGTH_SHORT);
                return;
            }
            task.setCaptcha(code, captchaIck);
        }
        AsyncTaskRunner.executeOnPrimarySafely(task, new Void[0]);
    }

    @Override
    public void onImageLoaded(Bitmap image, String token) {
        // A failed image leaves the captcha row and the saved ick as they were.
        if (image == null) {
            GameCenterUtil.showToastById(R.string.err_ticket_fail, Toast.LENGTH_SHORT);
            return;
        }
        // The ick is kept with the image it came with, and the old code is cleared, so the next
        // login sends a code and an ick for the same picture.
        captchaIck = token;
        captchaView.setImageBitmap(image);
        ticketInput.setText("");
        ticketLayout.setVisibility(View.VISIBLE);
        ticketInput.requestFocus();
    }
}
