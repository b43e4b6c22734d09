/*
 * Runs one Xiaomi password login and routes its outcome. Call setExtras and setCaptcha before
 * execute, because doInBackground reads those fields. A progress dialog is shown before the
 * request and dismissed after it. doInBackground either stores the AccountInfo or returns the
 * exception. onPostExecute then hands a success to LoginManager and branches on failure type: l
 * and e can start a CaptchaLoadTask on a first attempt, m opens the risk screen, and most other
 * paths toast and finish the activity.
 */
package com.bradatro.h2mgc.account.xiaomi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import app.util.AsyncTaskRunner;
import app.base.util.log.Logger;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.ui.CaptchaLoadTask;
import com.bradatro.h2mgc.account.ui.PasswordLoginActivity;
import com.bradatro.h2mgc.account.ui.PhoneQuickLoginActivity;
import com.bradatro.h2mgc.data.OpenGameInfo;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.xiaomi.accountsdk.account.a.e;
import com.xiaomi.accountsdk.account.a.j;
import com.xiaomi.accountsdk.account.a.l;
import com.xiaomi.accountsdk.account.a.m;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.passport.utils.AccountHelper;

import java.lang.ref.WeakReference;

public class PasswordLoginTask extends AsyncTask<Void, Void, Exception> {

    private ProgressDialog progressDialog;
    /**
     * Held weakly so the task does not keep a closed activity alive. Each use calls get() again
     * because the result can become null.
     */
    private WeakReference<PasswordLoginActivity> activityRef;
    /**
     * Written on the background thread and read in onPostExecute, where non-null is the only test
     * for success.
     */
    private AccountInfo accountInfo;

    private String reportSource;
    private String reportFrom;
    private String visitorToken;

    private String account;
    private String password;
    private String captchaCode;
    private String captchaIck;
    private OpenGameInfo gameInfo;

    public PasswordLoginTask(PasswordLoginActivity activity, String account, String password,
                             String reportFrom, String reportSource) {
        this.activityRef = new WeakReference<>(activity);
        this.account = account;
        this.password = password;
        this.reportSource = reportSource;
        this.reportFrom = reportFrom;
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                // The reference is cleared only after dismiss succeeds, so a failed dismiss leaves
                // it for a later call.
                progressDialog = null;
            } catch (Throwable t) {
                Logger.log(t);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activityRef.get() != null) {
            // Shown only while the activity is alive. Otherwise progressDialog stays null and
            // dismissProgress does nothing.
            progressDialog = ProgressDialog.show(activityRef.get(), "",
                    activityRef.get().getString(R.string.logging));
        }
    }

    @Override
    protected void onPostExecute(Exception exception) {
        super.onPostExecute(exception);
        dismissProgress();
        if (accountInfo != null) {
            ClickReporter.reportClick(reportSource, reportFrom, "login_by_account_succ");
            LoginManager.getInstance().loginWithAccountInfo(accountInfo, activityRef.get(), visitorToken);
        } else {
            if (exception instanceof l) {
                // An empty captchaCode means a first attempt, so a captcha is loaded from l.a()
                // and the activity stays open. A failure after a captcha was entered is reported
                // instead and ends in finishSelf.
                if (TextUtils.isEmpty(captchaCode)) {
                    l captchaException = (l) exception;
                    if (activityRef.get() != null) {
                        CaptchaLoadTask loadTask = new CaptchaLoadTask(activityRef.get(), captchaException.a());
                        AsyncTaskRunner.executeOnPrimarySafely(loadTask, new Void[0]);
                    }
                    return;
                }
                ClickReporter.reportClick(reportSource, reportFrom, "login_by_account_captcha_except");
                GameCenterUtil.showToastById(R.string.err_login_exception, Toast.LENGTH_SHORT);
                // Falling through to finishSelf below needs a live activity.
                if (activityRef.get() == null) {
                    return;
                }
            } else if (exception instanceof m) {
                if (activityRef.get() == null) {
                    return;
                }
                m riskException = (m) exception;
                // After launching the risk screen, this branch also falls through to finishSelf.
                LoginRiskLauncher.launch(activityRef.get(), riskException.a(), reportFrom, visitorToken, gameInfo);
            } else if (exception instanceof j) {
                GameCenterUtil.showToastById(R.string.err_user_id, Toast.LENGTH_SHORT);
                // Returns early, so the activity stays open for another try.
                return;
            } else if (exception instanceof e) {
                e credentialException = (e) exception;
                String captchaUrl = credentialException.a();

                // An e that carries a URL follows the same first-attempt captcha rule as l.
                // Without a URL, its c flag picks between the mismatch toast and sending the user
                // to phone quick login.
                if (!TextUtils.isEmpty(captchaUrl)) {
                    if (TextUtils.isEmpty(captchaCode)) {
                        if (activityRef.get() != null) {
                            CaptchaLoadTask loadTask = new CaptchaLoadTask(activityRef.get(), captchaUrl);
                            AsyncTaskRunner.executeOnPrimarySafely(loadTask, new Void[0]);
                        }
                        return;
                    }
                    ClickReporter.reportClick(reportSource, reportFrom, "login_by_account_crdntl_captcha_except");
                    GameCenterUtil.showToastById(R.string.err_login_exception, Toast.LENGTH_SHORT);
                    if (activityRef.get() == null) {
                        return;
                    }
                } else {
                    if (credentialException.c) {
                        GameCenterUtil.showToastById(R.string.err_user_id_psw_cannot_match, Toast.LENGTH_SHORT);
                        // Returns early and leaves the activity open.
                        return;
                    }
                    GameCenterUtil.showToastById(R.string.err_has_not_psw, Toast.LENGTH_SHORT);
                    if (activityRef.get() == null) {
                        return;
                    }
                    // Phone quick login opens, and then finishSelf below closes the current
                    // activity.
                    Intent intent = new Intent(activityRef.get(), PhoneQuickLoginActivity.class);
                    LaunchUtils.startActivitySafe(activityRef.get(), intent);
                }
            } else {
                ClickReporter.reportClick(reportSource, reportFrom, "login_by_account_fail");
                GameCenterUtil.showToastById(R.string.err_login_exception, Toast.LENGTH_SHORT);
                if (activityRef.get() == null) {
                    return;
                }
            }
            // Reached only by failure branches that did not return, each of which checked get()
            // just above.
            activityRef.get().finishSelf();
        }
    }

    /**
     * Both cancel callbacks dismiss the dialog because AsyncTask skips onPostExecute once the task
     * is cancelled.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissProgress();
    }

    @Override
    protected void onCancelled(Exception exception) {
        super.onCancelled(exception);
        dismissProgress();
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        PasswordLoginParams.a_2 builder = new PasswordLoginParams.a_2();
        builder.g(account);
        builder.d(password);
        // TokenCache may read the token store when its cached token is empty. That read happens
        // here, on the background thread.
        builder.c(TokenCache.getInstance().getToken());
        // TextUtils.isEmpty treats null as empty, so a task that never got setExtras uses the
        // first string.
        builder.e(TextUtils.isEmpty(visitorToken) ? "huyuh5game" : "huyuh5v");
        // Captcha values are added only after setCaptcha supplied a non-empty code.
        if (!TextUtils.isEmpty(captchaCode)) {
            builder.a(captchaCode);
            builder.b(captchaIck);
        }
        PasswordLoginParams params = builder.a();
        try {
            accountInfo = AccountHelper.loginByPassword(params);
        } catch (l exp) {
            return exp;
        } catch (m exp) {
            return exp;
        } catch (e exp) {
            return exp;
        } catch (j exp) {
            return exp;
        } catch (Exception exp) {
            return exp;
        }
        return null;
    }

    /**
     * Must run before execute. visitorToken picks the source string and is passed on at success
     * and to the risk screen, and gameInfo goes only to the risk screen.
     */
    public void setExtras(String visitorToken, OpenGameInfo gameInfo) {
        this.visitorToken = visitorToken;
        this.gameInfo = gameInfo;
    }

    /**
     * A non-empty code marks a retry, which stops the captcha branches from loading another
     * captcha.
     */
    public void setCaptcha(String captchaCode, String captchaIck) {
        this.captchaCode = captchaCode;
        this.captchaIck = captchaIck;
    }
}
