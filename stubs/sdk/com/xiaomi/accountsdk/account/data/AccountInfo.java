package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the account SDK's AccountInfo (builder a_2, under the SDK's renamed members): a
 * signed-in user id and the service token the sign-in gave; e is that token (empty when none was
 * given), j() answers it.
 */
public class AccountInfo {
    public final String userId;
    public final String e;

    AccountInfo(a_2 b) {
        userId = b.userId;
        e = b.serviceToken;
    }

    /** The service token of this sign-in. */
    public String j() {
        return e;
    }

    public static class a_2 {
        String userId;
        String serviceToken;

        public a_2 k(String userId) {
            this.userId = userId;
            return this;
        }

        public a_2 c(String serviceToken) {
            this.serviceToken = serviceToken;
            return this;
        }

        public AccountInfo a() {
            return new AccountInfo(this);
        }
    }
}
