package com.xiaomi.passport.servicetoken;

import android.content.Intent;

/**
 * Stand-in for the passport SDK's ServiceTokenResult: the answer of a service-token request. With
 * ERROR_NONE serviceToken holds the token; with ERROR_USER_INTERACTION_NEEDED intent is the screen
 * that lets the user confirm the sign-in.
 */
public class ServiceTokenResult {
    public enum ErrorCode {
        ERROR_NONE,
        ERROR_USER_INTERACTION_NEEDED,
        ERROR_NO_ACCOUNT,
        ERROR_UNKNOWN
    }

    public final String sid;
    public final ErrorCode errorCode;
    public final String serviceToken;
    public final Intent intent;

    public ServiceTokenResult(String sid, ErrorCode errorCode, String serviceToken, Intent intent) {
        this.sid = sid;
        this.errorCode = errorCode;
        this.serviceToken = serviceToken;
        this.intent = intent;
    }
}
