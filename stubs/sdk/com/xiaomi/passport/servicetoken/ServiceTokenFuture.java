package com.xiaomi.passport.servicetoken;

/**
 * Stand-in for the passport SDK's service-token future: get() answers the result, blocking the
 * calling (background) thread while Android's AccountManager is asked.
 */
public abstract class ServiceTokenFuture {
    public abstract ServiceTokenResult get();
}
