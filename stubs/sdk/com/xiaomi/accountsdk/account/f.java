package com.xiaomi.accountsdk.account;

/**
 * Stand-in for the account SDK's renamed URL constants class: e is the base URL of the account
 * web pages (a reserved .example host; fetches go through the h2mgc.server setting).
 */
public class f {
    public static final String e = "https://account.passport.example/pass";
}
