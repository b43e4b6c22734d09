/*
 * Holds a game's orientation flag read from JSON, plus the stored digest and save time that the
 * loader fills in afterwards.
 */
package com.bradatro.h2mgc.gameinfo;

import org.json.JSONObject;

public class GameInfo {
    private int landscape;

    public long stampTime;
    public String encry;

    public GameInfo(JSONObject gameInfo) {
        if (gameInfo == null)
            return;
        // A missing or non-numeric value gives 0, so isLandscape is false.
        landscape = gameInfo.optInt("isLandscape");
    }

    public boolean isLandscape() {
        return 1 == landscape;
    }
}
