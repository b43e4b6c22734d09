package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the account SDK's PhoneTicketLoginParams (builder a_2, under the SDK's renamed
 * members): a phone and its ticket token, or the activator info and the SMS code, plus the device
 * token and the service id.
 */
public class PhoneTicketLoginParams {
    public final String phone;
    public final String ticketToken;
    public final ActivatorPhoneInfo activatorPhoneInfo;
    public final String ticket;
    public final String deviceToken;
    public final String serviceId;

    PhoneTicketLoginParams(a_2 b) {
        phone = b.phone;
        ticketToken = b.ticketToken;
        activatorPhoneInfo = b.activatorPhoneInfo;
        ticket = b.ticket;
        deviceToken = b.deviceToken;
        serviceId = b.serviceId;
    }

    public static class a_2 {
        String phone;
        String ticketToken;
        ActivatorPhoneInfo activatorPhoneInfo;
        String ticket;
        String deviceToken;
        String serviceId;

        public a_2 a(String phone, String ticketToken) {
            this.phone = phone;
            this.ticketToken = ticketToken;
            return this;
        }

        public a_2 a(ActivatorPhoneInfo info, String ticket) {
            this.activatorPhoneInfo = info;
            this.ticket = ticket;
            return this;
        }

        public a_2 a(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        public a_2 b(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public PhoneTicketLoginParams a() {
            return new PhoneTicketLoginParams(this);
        }
    }
}
