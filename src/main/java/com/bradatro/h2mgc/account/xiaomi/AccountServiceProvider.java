package com.bradatro.h2mgc.account.xiaomi;

import com.xiaomi.passport.uicontroller.PhoneLoginController;

import app.util.AppContext;

/**
 * One PhoneLoginController (SMS code, phone lookup, ticket login, phone register) for the phone
 * login and register screens.
 */
public class AccountServiceProvider {
    private static final AccountServiceProvider INSTANCE = new AccountServiceProvider();

    private PhoneLoginController service;

    public static AccountServiceProvider getInstance() {
        return INSTANCE;
    }

    public synchronized PhoneLoginController getService() {
        if (service == null) {
            service = new PhoneLoginController(AppContext.getAppContext());
        }
        return service;
    }
}
