package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.passport.servicetoken.ServiceTokenFuture;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.utils.AuthenticatorUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the passport SDK's MiAccountManager. Plain: the accounts of type "com.xiaomi" and
 * their auth tokens (one per service id, holding the service token) are those of Android's
 * AccountManager, which a test fills (else the token a sign-in handed over, AuthenticatorUtil);
 * adding an account asks Android's AccountManager, so it needs an authenticator for the type.
 * Whether the system or the app-local account is used is kept in the app's preferences
 * ("passport", key "use_local"; the system account by default).
 */
public class MiAccountManager {
    public static final String ACCOUNT_TYPE = "com.xiaomi";

    private final Context context;

    private MiAccountManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static MiAccountManager get(Context context) {
        return context == null ? null : new MiAccountManager(context);
    }

    private AccountManager accountManager() {
        return AccountManager.get(context);
    }

    private void setMode(boolean local) {
        context.getSharedPreferences("passport", Context.MODE_PRIVATE).edit().putBoolean("use_local", local).apply();
    }

    public void setUseLocal() {
        setMode(true);
    }

    public void setUseSystem() {
        setMode(false);
    }

    public boolean isUseLocal() {
        return context.getSharedPreferences("passport", Context.MODE_PRIVATE).getBoolean("use_local", false);
    }

    public boolean isUseSystem() {
        return !isUseLocal();
    }

    /** The first account of type "com.xiaomi", or null. */
    public Account getXiaomiAccount() {
        Account[] accounts = accountManager().getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * Asks Android's AccountManager to add an account. The answer carries
     * AccountManager.KEY_BOOLEAN_RESULT, true when the authenticator named the added account.
     */
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
                                                   Bundle options, Activity activity,
                                                   final AccountManagerCallback<Bundle> callback, Handler handler) {
        AccountManagerCallback<Bundle> wrapped = callback == null ? null : new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                callback.run(new AddAccountFuture(future));
            }
        };
        return new AddAccountFuture(accountManager().addAccount(accountType, authTokenType, features, options,
                activity, wrapped, handler));
    }

    /** The service token for sid: the account's auth token of that type. */
    public ServiceTokenFuture getServiceToken(Context context, final String sid) {
        return new ServiceTokenFuture() {
            @Override
            public ServiceTokenResult get() {
                Account account = getXiaomiAccount();
                if (account == null) {
                    return new ServiceTokenResult(sid, ServiceTokenResult.ErrorCode.ERROR_NO_ACCOUNT, null, null);
                }
                // the token a sign-in handed over (AuthenticatorUtil) serves a sid with none of its own
                String given = accountManager().peekAuthToken(account, AuthenticatorUtil.SIGN_IN_TOKEN_TYPE);
                try {
                    Bundle bundle = accountManager().getAuthToken(account, sid, null, false, null, null).getResult();
                    String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    if (TextUtils.isEmpty(token)) {
                        token = given;
                    }
                    if (!TextUtils.isEmpty(token)) {
                        return new ServiceTokenResult(sid, ServiceTokenResult.ErrorCode.ERROR_NONE, token, null);
                    }
                    Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
                    if (intent != null) {
                        return new ServiceTokenResult(sid, ServiceTokenResult.ErrorCode.ERROR_USER_INTERACTION_NEEDED, null, intent);
                    }
                } catch (Exception e) {
                    // no authenticator, I/O error or cancel: unknown, unless a sign-in handed one over
                    if (!TextUtils.isEmpty(given)) {
                        return new ServiceTokenResult(sid, ServiceTokenResult.ErrorCode.ERROR_NONE, given, null);
                    }
                }
                return new ServiceTokenResult(sid, ServiceTokenResult.ErrorCode.ERROR_UNKNOWN, null, null);
            }
        };
    }

    public void invalidateServiceToken(Context context, ServiceTokenResult result) {
        if (result != null && !TextUtils.isEmpty(result.serviceToken)) {
            accountManager().invalidateAuthToken(ACCOUNT_TYPE, result.serviceToken);
        }
    }

    /** Adds KEY_BOOLEAN_RESULT to the add-account answer, as the SDK answers. */
    private static final class AddAccountFuture implements AccountManagerFuture<Bundle> {
        private final AccountManagerFuture<Bundle> future;

        AddAccountFuture(AccountManagerFuture<Bundle> future) {
            this.future = future;
        }

        private static Bundle withResult(Bundle bundle) {
            Bundle result = bundle == null ? new Bundle() : new Bundle(bundle);
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT,
                    !TextUtils.isEmpty(result.getString(AccountManager.KEY_ACCOUNT_NAME)));
            return result;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return future.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return future.isCancelled();
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            return withResult(future.getResult());
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            return withResult(future.getResult(timeout, unit));
        }
    }
}
