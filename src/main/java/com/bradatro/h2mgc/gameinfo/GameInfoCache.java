/*
 * Keeps parsed game info in memory by game id behind a lazily created singleton; get returns null
 * for an empty id, and put skips empty ids and null entries.
 */
package com.bradatro.h2mgc.gameinfo;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class GameInfoCache {
    private Map<String, GameInfo> gameInfos = new HashMap<>();
    private volatile static GameInfoCache instance;

    private GameInfoCache() {
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock once the instance
     * exists.
     */
    public static GameInfoCache getInstance() {
        if (instance == null) {
            synchronized (GameInfoCache.class) {
                if (instance == null) {
                    instance = new GameInfoCache();
                }
            }
        }
        return instance;
    }

    public GameInfo get(String gameId) {
        if (TextUtils.isEmpty(gameId))
            return null;
        return gameInfos.get(gameId);
    }

    public void put(String gameId, GameInfo gameInfo) {
        if (TextUtils.isEmpty(gameId) || gameInfo == null)
            return;
        gameInfos.put(gameId, gameInfo);
    }
}
