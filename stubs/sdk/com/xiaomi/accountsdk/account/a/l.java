package com.xiaomi.accountsdk.account.a;

/**
 * Stand-in for the account SDK's renamed "captcha needed" exception: the sign-in asks for a
 * captcha, whose image is at a().
 */
public class l extends Exception {
    private final String captchaUrl;

    public l(String captchaUrl) {
        super("need captcha");
        this.captchaUrl = captchaUrl;
    }

    public String a() {
        return captchaUrl;
    }
}
