package com.bradatro.h2mgc.account.session;

/**
 * Keeps the source of the login in progress (the page or game that asked for it) while the login
 * leaves the app, for example for the WeChat app. Null clears it.
 */
public class LoginSourceHolder {
    private static final LoginSourceHolder INSTANCE = new LoginSourceHolder();

    private volatile String loginSource;

    public static LoginSourceHolder getInstance() {
        return INSTANCE;
    }

    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    public String getLoginSource() {
        return loginSource;
    }
}
