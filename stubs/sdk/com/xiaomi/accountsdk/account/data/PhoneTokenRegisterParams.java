package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the account SDK's PhoneTokenRegisterParams (builder a_2): the phone to register and
 * the ticket token its lookup returned.
 */
public class PhoneTokenRegisterParams {
    public final String phone;
    public final String ticketToken;

    PhoneTokenRegisterParams(a_2 b) {
        phone = b.phone;
        ticketToken = b.ticketToken;
    }

    public static class a_2 {
        String phone;
        String ticketToken;

        public a_2 a(String phone, String ticketToken) {
            this.phone = phone;
            this.ticketToken = ticketToken;
            return this;
        }

        public PhoneTokenRegisterParams a() {
            return new PhoneTokenRegisterParams(this);
        }
    }
}
