package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the account SDK's renamed send-phone-ticket parameters (class u, builder a_2): the
 * phone or the activator info, the device token, the service id and an answered captcha.
 */
public class u {
    public final String phone;
    public final String deviceToken;
    public final String serviceId;
    public final String captchaCode;
    public final String captchaIck;
    public final ActivatorPhoneInfo activatorPhoneInfo;

    u(a_2 b) {
        phone = b.phone;
        deviceToken = b.deviceToken;
        serviceId = b.serviceId;
        captchaCode = b.captchaCode;
        captchaIck = b.captchaIck;
        activatorPhoneInfo = b.activatorPhoneInfo;
    }

    public static class a_2 {
        String phone;
        String deviceToken;
        String serviceId;
        String captchaCode;
        String captchaIck;
        ActivatorPhoneInfo activatorPhoneInfo;

        public a_2 b(String phone) {
            this.phone = phone;
            return this;
        }

        public a_2 a(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        public a_2 c(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public a_2 a(String captchaCode, String captchaIck) {
            this.captchaCode = captchaCode;
            this.captchaIck = captchaIck;
            return this;
        }

        public a_2 a(ActivatorPhoneInfo info) {
            this.activatorPhoneInfo = info;
            return this;
        }

        public u a() {
            return new u(this);
        }
    }
}
