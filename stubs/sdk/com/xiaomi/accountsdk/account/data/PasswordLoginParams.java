package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the account SDK's PasswordLoginParams (builder a_2, under the SDK's renamed
 * members): user id, password, device token, service id and an answered captcha with its ick.
 */
public class PasswordLoginParams {
    public final String userId;
    public final String password;
    public final String deviceToken;
    public final String serviceId;
    public final String captCode;
    public final String captIck;

    PasswordLoginParams(a_2 b) {
        userId = b.userId;
        password = b.password;
        deviceToken = b.deviceToken;
        serviceId = b.serviceId;
        captCode = b.captCode;
        captIck = b.captIck;
    }

    public static class a_2 {
        String userId;
        String password;
        String deviceToken;
        String serviceId;
        String captCode;
        String captIck;

        public a_2 g(String userId) {
            this.userId = userId;
            return this;
        }

        public a_2 d(String password) {
            this.password = password;
            return this;
        }

        public a_2 c(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        public a_2 e(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public a_2 a(String captCode) {
            this.captCode = captCode;
            return this;
        }

        public a_2 b(String captIck) {
            this.captIck = captIck;
            return this;
        }

        public PasswordLoginParams a() {
            return new PasswordLoginParams(this);
        }
    }
}
