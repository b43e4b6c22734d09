/*
 * Receives the single outcome of a login attempt as a LoginResult.
 */
package com.bradatro.h2mgc.account;

public interface LoginCallback {
    void onResult(LoginManager.LoginResult result);
}
