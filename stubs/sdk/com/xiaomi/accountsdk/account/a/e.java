package com.xiaomi.accountsdk.account.a;

/**
 * Stand-in for the account SDK's renamed "invalid credential" exception. a() is the captcha URL
 * when the sign-in wants a captcha with the retry (else null); c is true when the account has a
 * password that did not match, false when it has none.
 */
public class e extends Exception {
    private final String captchaUrl;
    public final boolean c;

    public e(String captchaUrl, boolean hasPassword) {
        super("invalid credential");
        this.captchaUrl = captchaUrl;
        this.c = hasPassword;
    }

    public String a() {
        return captchaUrl;
    }
}
