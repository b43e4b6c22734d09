/*
 * Callback that receives the parsed user wallet, or null when fetching or parsing failed.
 */
package com.bradatro.h2mgc.user;

public interface UserInfoCallback {
    public void onUserInfo(final UserWallet userWallet);
}
