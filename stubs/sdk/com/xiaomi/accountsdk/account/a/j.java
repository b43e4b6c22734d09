package com.xiaomi.accountsdk.account.a;

/**
 * Stand-in for the account SDK's renamed "invalid user name" exception: no account has this id.
 */
public class j extends Exception {
    public j(String message) {
        super(message);
    }
}
