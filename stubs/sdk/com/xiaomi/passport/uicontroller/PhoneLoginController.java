/*
 * Sent codes and ticket tokens live in static maps shared by every instance and kept only while
 * the process runs. A test must therefore send a code and query the number in the same process
 * before ticketLogin or register can pass, whereas the SDK checks codes and tokens with the
 * account service.
 */
package com.xiaomi.passport.uicontroller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.r;
import com.xiaomi.accountsdk.account.data.u;
import com.xiaomi.passport.utils.AuthenticatorUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the passport SDK's PhoneLoginController (SMS code, phone lookup, ticket login and
 * phone register). Plain: it answers from the accounts of type "com.xiaomi" in Android's
 * AccountManager, which a test fills. An account's phone is its user data "phone"; user data
 * "captcha_url" (answer "captcha_code") makes sending a code ask for a captcha, "sms_limit" = "true"
 * refuses to send, "recycled" = "true" marks the number as maybe recycled, "risk_url" makes the
 * login ask for a risk check. The SMS codes it sends are kept per number (what the phone would
 * receive, {@link #lastTicket}). A login answers the account with its auth token for the asked
 * service id; a registered number is signed in with a new token of its own (AuthenticatorUtil's
 * sign-in token type). Every answer is posted to the main thread, as the SDK does.
 */
public class PhoneLoginController {
    public static final String ACCOUNT_TYPE = "com.xiaomi";

    private static final Map<String, String> SENT_TICKETS = new HashMap<>();
    private static final Map<String, String> TICKET_TOKENS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PhoneLoginController(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public enum ErrorCode {
        ERROR_UNKNOWN,
        ERROR_NO_ACCOUNT,
        ERROR_ALREADY_REGISTERED
    }

    public interface PhoneRegisterCallback {
        void onRegisterFailed(ErrorCode errorCode, String errorMsg);

        void onRegisterReachLimit();

        void onRegisterSuccess(AccountInfo accountInfo);

        void onTokenExpired();
    }

    public interface TicketLoginCallback {
        void onLoginFailed(ErrorCode errorCode, String errorMsg, boolean retry);

        void onLoginSuccess(AccountInfo accountInfo);

        void onNeedNotification(String notificationUrl, String callback);

        void onPhoneNumInvalid();

        void onTicketOrTokenInvalid();
    }

    public interface SendPhoneTicketCallback {
        void onActivatorTokenExpired();

        void onNeedCaptchaCode(String captchaUrl);

        void onPhoneNumInvalid();

        void onSMSReachLimit();

        void onSentFailed(ErrorCode errorCode, String errorMsg);

        void onSentSuccess(int ticketLength);
    }

    public interface PhoneUserInfoCallback {
        void onNotRecycledRegisteredPhone(RegisterUserInfo info);

        void onPhoneNumInvalid();

        void onProbablyRecycleRegisteredPhone(RegisterUserInfo info);

        void onQueryFailed(ErrorCode errorCode, String errorMsg);

        void onRecycledOrNotRegisteredPhone(RegisterUserInfo info);

        void onTicketOrTokenInvalid();
    }

    /** The last SMS code sent to this number, or null. */
    public static synchronized String lastTicket(String phone) {
        return SENT_TICKETS.get(phone);
    }

    public void sendPhoneTicket(u params, final SendPhoneTicketCallback callback) {
        final String phone = params.activatorPhoneInfo != null ? params.activatorPhoneInfo.phone : params.phone;
        if (!isPhone(phone)) {
            post(new Runnable() {
                public void run() {
                    callback.onPhoneNumInvalid();
                }
            });
            return;
        }
        AccountManager am = AccountManager.get(context);
        Account account = findByPhone(am, phone);
        if (account != null) {
            final String captchaUrl = am.getUserData(account, "captcha_url");
            if (!TextUtils.isEmpty(captchaUrl)
                    && !TextUtils.equals(params.captchaCode, am.getUserData(account, "captcha_code"))) {
                post(new Runnable() {
                    public void run() {
                        callback.onNeedCaptchaCode(captchaUrl);
                    }
                });
                return;
            }
            if ("true".equals(am.getUserData(account, "sms_limit"))) {
                post(new Runnable() {
                    public void run() {
                        callback.onSMSReachLimit();
                    }
                });
                return;
            }
        }
        // Unlike the SDK, no SMS is sent here. The code, always six digits from 100000 to 999999,
        // is only stored for lastTicket, and a later send to the same number replaces it.
        final String ticket = String.valueOf(100000 + RANDOM.nextInt(900000));
        synchronized (PhoneLoginController.class) {
            SENT_TICKETS.put(phone, ticket);
        }
        post(new Runnable() {
            public void run() {
                callback.onSentSuccess(ticket.length());
            }
        });
    }

    public void queryPhoneUserInfo(r params, final PhoneUserInfoCallback callback) {
        if (!isPhone(params.phone)) {
            post(new Runnable() {
                public void run() {
                    callback.onPhoneNumInvalid();
                }
            });
            return;
        }
        if (!ticketMatches(params.phone, params.ticket)) {
            post(new Runnable() {
                public void run() {
                    callback.onTicketOrTokenInvalid();
                }
            });
            return;
        }
        String token = UUID.randomUUID().toString();
        synchronized (PhoneLoginController.class) {
            TICKET_TOKENS.put(params.phone, token);
        }
        final RegisterUserInfo info = new RegisterUserInfo(token);
        AccountManager am = AccountManager.get(context);
        Account account = findByPhone(am, params.phone);
        if (account == null) {
            post(new Runnable() {
                public void run() {
                    callback.onRecycledOrNotRegisteredPhone(info);
                }
            });
        } else if ("true".equals(am.getUserData(account, "recycled"))) {
            post(new Runnable() {
                public void run() {
                    callback.onProbablyRecycleRegisteredPhone(info);
                }
            });
        } else {
            post(new Runnable() {
                public void run() {
                    callback.onNotRecycledRegisteredPhone(info);
                }
            });
        }
    }

    public void ticketLogin(PhoneTicketLoginParams params, final TicketLoginCallback callback) {
        String phone;
        boolean valid;
        if (params.activatorPhoneInfo != null) {
            phone = params.activatorPhoneInfo.phone;
            valid = ticketMatches(phone, params.ticket);
        } else {
            phone = params.phone;
            synchronized (PhoneLoginController.class) {
                valid = params.ticketToken != null && params.ticketToken.equals(TICKET_TOKENS.get(phone));
            }
        }
        if (!isPhone(phone)) {
            post(new Runnable() {
                public void run() {
                    callback.onPhoneNumInvalid();
                }
            });
            return;
        }
        if (!valid) {
            post(new Runnable() {
                public void run() {
                    callback.onTicketOrTokenInvalid();
                }
            });
            return;
        }
        AccountManager am = AccountManager.get(context);
        final Account account = findByPhone(am, phone);
        if (account == null) {
            post(new Runnable() {
                public void run() {
                    callback.onLoginFailed(ErrorCode.ERROR_NO_ACCOUNT, "no account for this phone", false);
                }
            });
            return;
        }
        final String riskUrl = am.getUserData(account, "risk_url");
        if (!TextUtils.isEmpty(riskUrl)) {
            post(new Runnable() {
                public void run() {
                    callback.onNeedNotification(riskUrl, riskUrl);
                }
            });
            return;
        }
        final AccountInfo info = new AccountInfo.a_2().k(account.name)
                .c(am.peekAuthToken(account, params.serviceId)).a();
        post(new Runnable() {
            public void run() {
                callback.onLoginSuccess(info);
            }
        });
    }

    public void register(PhoneTokenRegisterParams params, final PhoneRegisterCallback callback) {
        boolean valid;
        synchronized (PhoneLoginController.class) {
            valid = params.ticketToken != null && params.ticketToken.equals(TICKET_TOKENS.get(params.phone));
        }
        if (!valid) {
            post(new Runnable() {
                public void run() {
                    callback.onTokenExpired();
                }
            });
            return;
        }
        AccountManager am = AccountManager.get(context);
        Account old = findByPhone(am, params.phone);
        if (old != null && !"true".equals(am.getUserData(old, "recycled"))) {
            post(new Runnable() {
                public void run() {
                    callback.onRegisterFailed(ErrorCode.ERROR_ALREADY_REGISTERED, "phone already registered");
                }
            });
            return;
        }
        if (old != null) {
            am.setUserData(old, "phone", null);
        }
        Bundle data = new Bundle();
        data.putString("phone", params.phone);
        final Account account = new Account(params.phone, ACCOUNT_TYPE);
        if (!am.addAccountExplicitly(account, null, data)) {
            post(new Runnable() {
                public void run() {
                    callback.onRegisterFailed(ErrorCode.ERROR_UNKNOWN, "account not added");
                }
            });
            return;
        }
        // a registered number is signed in: the account service gives it a service token of its own
        String token = "{\"uuid\":\"" + account.name + "\",\"serviceToken\":\"" + UUID.randomUUID() + "\"}";
        try {
            am.setAuthToken(account, AuthenticatorUtil.SIGN_IN_TOKEN_TYPE, URLEncoder.encode(token, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        final AccountInfo info = new AccountInfo.a_2().k(account.name).a();
        post(new Runnable() {
            public void run() {
                callback.onRegisterSuccess(info);
            }
        });
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("\\d{11}");
    }

    private static synchronized boolean ticketMatches(String phone, String ticket) {
        return ticket != null && ticket.equals(SENT_TICKETS.get(phone));
    }

    private static Account findByPhone(AccountManager am, String phone) {
        for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
            if (TextUtils.equals(phone, am.getUserData(account, "phone"))) {
                return account;
            }
        }
        return null;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
