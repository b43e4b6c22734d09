/*
 * Keeps process-wide login state: which mode the account manager uses, and the current uuid and
 * service token, mirrored into ConfigCache so they outlive the process. login either accepts an
 * existing system account at once or asks the account manager to add one, with AddAccountCallback
 * reporting back. fetchServiceToken runs ServiceTokenTask off the main thread, and a good result
 * goes through handleServiceToken. That method parses the token and then either saves it through
 * onLoginSucceeded or, when a visitor token is present, hands it to BindVisitorTask. initialize
 * must run before getInstance returns anything but null.
 */
package com.bradatro.h2mgc.account;

import app.net.http.ConfigCache;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.ui.LoginActivity;
import com.bradatro.h2mgc.account.ui.WxBindActivity;
import com.bradatro.h2mgc.account.xiaomi.BindVisitorTask;
import com.bradatro.h2mgc.account.xiaomi.LogoutTask;
import com.bradatro.h2mgc.data.OpenGameInfo;
import com.bradatro.h2mgc.mipush.PushManager;
import com.bradatro.h2mgc.pay.recharge.OrderLoginTask;
import com.bradatro.h2mgc.util.DeviceInfo;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.bradatro.h2mgc.ui.visitor.VisitorBindActivity;
import com.miui.webkit_api.ValueCallback;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import app.util.AppContext;
import app.util.AsyncTaskRunner;
import app.base.util.log.Logger;

public class LoginManager {
    private static LoginManager instance;

    private Context context;
    MiAccountManager accountManager;
    private TinyAccountInfo accountInfo;
    /**
     * Only logoff sets this, and it is cleared when the logout reports back; login never touches
     * it.
     */
    private boolean loginInProgress = false;

    /**
     * If the account manager cannot be obtained, no account is restored: login then reports Fail
     * and the query methods return false. A cached account is restored only when both the uuid and
     * the token are non-empty.
     */
    private LoginManager(Context context) {
        this.context = context;
        accountManager = MiAccountManager.get(context);
        if (accountManager == null) {
            return;
        }
        ConfigCache cache = ConfigCache.getInstance();
        String uuid = cache.get("huyu_uuid");
        String serviceToken = cache.get("tg_service_token");

        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(serviceToken)) {
            accountInfo = new TinyAccountInfo(uuid, serviceToken);
        }
    }

    public static void initialize(Context context) {
        instance = new LoginManager(context);
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public TinyAccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * With useLocal false and a system account present, this reports Success at once and adds no
     * account; the mode switches to system only when DeviceInfo.isMiui is set. In every other
     * case, including each useLocal call, an add-account request starts and AddAccountCallback
     * reports later.
     */
    public void login(Activity activity, LoginCallback callback,
                      boolean useLocal, String fromApp, String visitorToken) {
        if (accountManager == null) {
            if (callback != null) {
                callback.onResult(LoginResult.Fail);
            }
            return;
        }
        if (useLocal) {
            accountManager.setUseLocal();
        } else {
            if (hasXiaomiAccount()) {
                // 存在小米账号时，默认使用系统账号
                if (DeviceInfo.isMiui) {
                    accountManager.setUseSystem();
                }
                if (callback != null) {
                    callback.onResult(LoginResult.Success);
                }
                return;
            }
        }

        // A non-empty visitor token selects the second account type; ServiceTokenTask picks its
        // type by the same rule.
        String type = TextUtils.isEmpty(visitorToken) ? "huyuh5game" : "huyuh5v";
        accountManager.addAccount("com.xiaomi", type, null, null, activity,
                new AddAccountCallback(this, callback, activity, fromApp, visitorToken), null);
    }

    public void fetchServiceToken(Activity activity, ValueCallback<TinyAccountInfo> callback, String visitorToken) {
        AsyncTaskRunner.executeOnPrimarySafely(new ServiceTokenTask(activity, this,
                accountManager, callback, visitorToken), new Void[0]);
    }

    /**
     * Fetches the service token on a background thread and delivers the outcome on the main
     * thread. The activity is held weakly, so if it is gone when user interaction is needed, the
     * callback gets null instead.
     */
    private static final class ServiceTokenTask extends AsyncTask<Void, Void, ServiceTokenResult> {
        private WeakReference<Activity> activityRef;
        private LoginManager loginManager;
        private MiAccountManager accountManager;
        private ValueCallback<TinyAccountInfo> callback;
        private String visitorToken;

        public ServiceTokenTask(Activity activity, LoginManager manager,
                                MiAccountManager accountManager, ValueCallback<TinyAccountInfo> callback, String visitorToken) {
            this.activityRef = new WeakReference<>(activity);
            this.loginManager = manager;
            this.accountManager = accountManager;
            this.callback = callback;
            this.visitorToken = visitorToken;
        }

        @Override
        protected ServiceTokenResult doInBackground(Void... params) {
            ServiceTokenResult result = null;
            // With no account manager the result is null, and onPostExecute turns that into a null
            // callback value.
            if (loginManager == null || accountManager == null) {
                return result;
            }

            String type = TextUtils.isEmpty(visitorToken) ? "huyuh5game" :
                    "huyuh5v";
            try {
                result = accountManager.getServiceToken(AppContext.getAppContext(),type).get();

                // The last refresh time is kept as a millisecond string, and the default of 0
                // makes the first fetch count as stale.
                String invalidateTimeString = ConfigCache.getInstance().getString("h5_gamecenter_account_invalidate_time","0");
                boolean invalidateToken = false;

                // Example: with a stored time of 0, now minus 0 far exceeds 172800000 ms, so the
                // token is invalidated and the time is reset to now; a value containing non-digits
                // skips the check.
                if (TextUtils.isDigitsOnly(invalidateTimeString)) {
                    long ts = Long.valueOf(invalidateTimeString);
                    // refresh the token once it is older than two days
                    invalidateToken = System.currentTimeMillis() - ts > 172800000L;
                }

                // The second fetch runs whenever the first one returned a result, even with no
                // invalidation, after a 100 ms pause, and the returned token comes from it.
                if(result != null) {
                if(invalidateToken) {
                    Logger.warn("Refresh Token Time=172800000");
                    accountManager.invalidateServiceToken(AppContext.getAppContext(),result);
                    ConfigCache.getInstance().put("h5_gamecenter_account_invalidate_time",""+System.currentTimeMillis());
                    ConfigCache.getInstance().save();
                }

                try {
                    Thread.sleep(100);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                result = accountManager.getServiceToken(AppContext.getAppContext(), type).get();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ServiceTokenResult result) {
            super.onPostExecute(result);

            if (callback == null) {
                return;
            }
            try {
                if (result != null) {
                    if (result.errorCode == ServiceTokenResult.ErrorCode.ERROR_NONE) {
                        loginManager.handleServiceToken(result.serviceToken, callback, visitorToken);
                        return;
                    } else if (result.errorCode == ServiceTokenResult.ErrorCode.ERROR_USER_INTERACTION_NEEDED) {
                        Intent intent = result.intent;
                        if (activityRef.get() != null) {
                            activityRef.get().startActivityForResult(intent, 512);
                            return;
                        }
                    }
                } else {
                    // In system mode a null result is still reported, as a system-account info
                    // that carries only the visitor token and has no uuid or service token.
                    if (accountManager != null && accountManager.isUseSystem()) {
                        TinyAccountInfo info = new TinyAccountInfo(true, visitorToken);
                        callback.onReceiveValue(info);
                        return;
                    }
                }
                // Reached for any other error code, for needed interaction when the activity is
                // gone, and for a null result outside system mode.
                callback.onReceiveValue(null);
            } catch (Throwable t) {
                t.printStackTrace();
                callback.onReceiveValue(null);
            }
        }
    }

    /**
     * callLogin forces LoginActivity and always passes the visitor token, even an empty one.
     * Otherwise an empty token opens LoginActivity and a non-empty one opens VisitorBindActivity.
     * The OpenGameInfo extra is always set, even when it is null.
     */
    public void startLoginPage(Activity activity, String fromApp, String pageId,
                               String visitorToken, boolean callLogin, OpenGameInfo info) {
        Intent intent;
        if (callLogin) {
            intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("tiny_game_visitor_serivice_token", visitorToken);
        } else {
            if (TextUtils.isEmpty(visitorToken)) {
                intent = new Intent(activity, LoginActivity.class);
            } else {
                intent = new Intent(activity, VisitorBindActivity.class);
                intent.putExtra("tiny_game_visitor_serivice_token", visitorToken);
            }
        }

        if (!TextUtils.isEmpty(fromApp)) {
            intent.putExtra("com.bradatro.h2mgc.rprt_from_app", fromApp);
        }
        if (!TextUtils.isEmpty(pageId)) {
            intent.putExtra("page_id", pageId);
        }
        intent.putExtra("pn_gm_nf", info);
        LaunchUtils.startActivitySafe(activity, intent);
    }

    /**
     * Keeps memory and ConfigCache in step: null removes both keys, and save writes the cache so
     * the next constructor run restores this account.
     */
    public void saveAccountInfo(TinyAccountInfo info) {
        this.accountInfo = info;
        ConfigCache configCache = ConfigCache.getInstance();
        if (info == null) {
            configCache.remove("tg_service_token");
            configCache.remove("huyu_uuid");
        } else {
            configCache.put("tg_service_token", info.serviceToken);
            configCache.put("huyu_uuid", info.uuid);
        }
        configCache.save();
    }

    /**
     * Clears the in-memory account at once. In system mode with no system account, the cached
     * account is removed and true is reported without running a task; otherwise LogoutTask runs
     * with the wrapped callback.
     */
    public void logoff(ValueCallback<Boolean> callback) {
        accountInfo = null;
        if (accountManager == null) {
            if (callback != null) {
                callback.onReceiveValue(false);
            }
        } else {
            loginInProgress = true;
            // The flag is cleared once the logout has answered.
            final ValueCallback<Boolean> done = callback;
            // Every path below reports through this wrapper, so the caller's callback runs only
            // after the flag is reset.
            callback = new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    loginInProgress = false;
                    if (done != null) {
                        done.onReceiveValue(value);
                    }
                }
            };
            LogoutTask logoutTask;
            if (accountManager.isUseSystem()) {
                if (hasXiaomiAccount()) {
                    logoutTask = new LogoutTask(callback);
                } else {
                    // No system account to remove: the saved account still goes from the cache.
                    saveAccountInfo(null);
                    if (callback != null) {
                        callback.onReceiveValue(true);
                    }
                    return;
                }
            } else {
                logoutTask = new LogoutTask(callback);
            }
            AsyncTaskRunner.executeOnPrimarySafely(logoutTask, new Void[0]);
        }
    }

    /**
     * When the account info or its j() value is missing, this does nothing and never calls the
     * callback. Otherwise it stores the account info on WxBindActivity before passing that value
     * on as the token.
     */
    public void loginWithAccountInfo(AccountInfo accountInfo, ValueCallback<TinyAccountInfo> callback, String visitorToken) {
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.j())) {
            WxBindActivity.setAccountInfo(accountInfo);
            handleServiceToken(accountInfo.j(), callback, visitorToken);
        }
    }

    /**
     * Example: with no visitor token, a token whose JSON lacks serviceToken is not saved, but the
     * callback still gets the info with empty fields. With a visitor token, the same token shows
     * the bind-failure toast. A good token with a visitor token is not saved here; BindVisitorTask
     * receives it together with the callback.
     */
    public void handleServiceToken(final String token, ValueCallback<TinyAccountInfo> callback, String visitorToken) {
        TinyAccountInfo info = null;
        try {
            // A bad encoding leaves info null. Bad JSON still yields an info whose token fields
            // are empty, and the emptiness checks below treat both cases alike.
            info = new TinyAccountInfo(URLDecoder.decode(token, "UTF-8"));
            info.visitorToken = visitorToken;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (TextUtils.isEmpty(visitorToken)) {
            // Only a token that parsed is saved; an empty one would leave the old cached account.
            if (info != null && !TextUtils.isEmpty(info.serviceToken)) {
                onLoginSucceeded(info);
            }
            if (callback != null) {
                callback.onReceiveValue(info);
            }
        } else {
            if (info == null || TextUtils.isEmpty(info.serviceToken)) {
                Log.e("XXX", "login getServiceTokenSuccess fail");
                GameCenterUtil.showToastById(R.string.bind_fail, Toast.LENGTH_SHORT);
                if (callback != null) {
                    callback.onReceiveValue(info);
                }
            } else {
                AsyncTaskRunner.executeOnPrimarySafely(new BindVisitorTask(info, callback), new Void[0]);
            }
        }
    }

    /**
     * In this class it is reached only from handleServiceToken, with a non-empty service token and
     * no visitor token.
     */
    public void onLoginSucceeded(TinyAccountInfo info) {
        saveAccountInfo(info);
        PushManager.getInstance().setUuidAliasIfNeeded();
        AsyncTaskRunner.executeOnPrimarySafely(new OrderLoginTask(null), new Void[0]);
    }

    public MiAccountManager getAccountManager() {
        return accountManager;
    }

    public boolean hasXiaomiAccount() {
        if (accountManager == null) {
            return false;
        }
        Account account = accountManager.getXiaomiAccount();
        if (account != null) {
            Logger.debug("LoginManager", account.toString());
            return true;
        }
        return false;
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    public boolean isUsingSystemAccount() {
        return accountManager == null ? false : accountManager.isUseSystem();
    }

    public void switchToLocal() {
        if (accountManager != null) {
            accountManager.setUseLocal();
        }
    }

    /**
     * AddAccountCallback picks Cancel only for a cancel error code or a cancellation exception.
     */
    public enum LoginResult {
        Fail, // 登录失败
        Cancel, // 取消登录
        Success // 登录成功
    }
}
