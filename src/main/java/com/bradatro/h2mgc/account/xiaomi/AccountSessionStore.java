package com.bradatro.h2mgc.account.xiaomi;

import com.bradatro.h2mgc.data.OpenGameInfo;

/**
 * Keeps the visitor's service token and the game to open across the round trip to the WeChat app:
 * the login page saves them before it sends the auth request and finishes, WXEntryActivity reads
 * them back when WeChat answers.
 */
public class AccountSessionStore {
    private static final AccountSessionStore INSTANCE = new AccountSessionStore();

    private String serviceToken;
    private OpenGameInfo gameInfo;

    public static AccountSessionStore getInstance() {
        return INSTANCE;
    }

    public synchronized void saveServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public synchronized String getServiceToken() {
        return serviceToken;
    }

    public synchronized void saveGameInfo(OpenGameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public synchronized OpenGameInfo getGameInfo() {
        return gameInfo;
    }
}
