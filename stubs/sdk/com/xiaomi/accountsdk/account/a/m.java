package com.xiaomi.accountsdk.account.a;

/**
 * Stand-in for the account SDK's renamed "need notification" exception: the sign-in needs a
 * risk check on the web page at a().
 */
public class m extends Exception {
    private final String url;

    public m(String url) {
        super("need notification");
        this.url = url;
    }

    public String a() {
        return url;
    }
}
