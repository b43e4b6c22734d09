package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the account SDK's renamed phone user-info query parameters (class r, builder a_2):
 * the phone, the SMS code sent to it and the device token.
 */
public class r {
    public final String phone;
    public final String ticket;
    public final String deviceToken;

    r(a_2 b) {
        phone = b.phone;
        ticket = b.ticket;
        deviceToken = b.deviceToken;
    }

    public static class a_2 {
        String phone;
        String ticket;
        String deviceToken;

        public a_2 a(String phone, String ticket) {
            this.phone = phone;
            this.ticket = ticket;
            return this;
        }

        public a_2 a(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        public r a() {
            return new r(this);
        }
    }
}
