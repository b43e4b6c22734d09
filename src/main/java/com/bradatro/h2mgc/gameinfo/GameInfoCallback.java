/*
 * Receives game info results, which may be null, once or twice per load.
 */
package com.bradatro.h2mgc.gameinfo;

public interface GameInfoCallback {
    void onResult(GameInfo gameInfo);
}
