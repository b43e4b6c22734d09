package com.xiaomi.accountsdk.account.data;

/**
 * Stand-in for the account SDK's RegisterUserInfo, the answer of a phone lookup; e is the ticket
 * token that the following ticket login or register sends back.
 */
public class RegisterUserInfo {
    public final String e;

    public RegisterUserInfo(String ticketToken) {
        this.e = ticketToken;
    }
}
