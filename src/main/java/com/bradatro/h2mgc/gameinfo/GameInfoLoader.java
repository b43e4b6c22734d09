/*
 * Loads one game's info off the main thread, preferring a row in a content-provider table over the
 * server. doInBackground reads the stored row and returns it directly if it was saved within two
 * hours; otherwise it publishes that row as an interim result and queries the server. The raw
 * response is then inserted when no row existed, or updated otherwise, together with its digest
 * and the current time. The final result reaches the callback on the main thread through
 * onPostExecute.
 */
package com.bradatro.h2mgc.gameinfo;

import app.util.AppContext;
import app.util.crypto.CipherUtil;
import app.net.http.HttpClient;
import app.base.util.log.Logger;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bradatro.h2mgc.db.GameContract;
import com.bradatro.h2mgc.db.ProjectionColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoLoader extends AsyncTask<Void, GameInfo, GameInfo> {

    private GameInfoCallback listener;
    private String gameId;

    public GameInfoLoader(GameInfoCallback listener, String gameId) {
        this.listener = listener;
        this.gameId = gameId;
    }

    /**
     * Returns null when no row matches, when the stored JSON lacks a data object, or when anything
     * throws; only the first row is read, and columns are read by position (0 response blob, 1
     * digest, 2 save time), so they rely on the order of ProjectionColumns.allColumns.
     */
    private static GameInfo loadFromDb(String gameId) {
        Cursor cursor = null;
        try {
            cursor = AppContext.getAppContext().getContentResolver().query(
                    GameContract.contentUri,
                    ProjectionColumns.allColumns,
                    "game_id=?",
                    new String[]{gameId},
                    null
            );
            if (cursor.moveToNext()) {
                String data = new String(cursor.getBlob(0), "UTF-8");
                JSONObject obj = new JSONObject(data);
                obj = obj.optJSONObject("data");
                if (obj != null) {
                    // A missing gameInfo object still yields a GameInfo, with landscape false.
                    GameInfo gameInfo = new GameInfo(obj.optJSONObject("gameInfo"));
                    gameInfo.encry = cursor.getString(1);
                    gameInfo.stampTime = cursor.getLong(2);
                    return gameInfo;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Writes the UTF-8 response bytes, the digest and the current time; an update matches the row
     * by game id, while an insert adds game_id to the values. Failures are only printed, so
     * callers can't tell whether the write happened.
     */
    private static void saveToDb(boolean isUpdate, String gameId, String data, String encryId) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("encry", encryId);
            cv.put("stamp_time", System.currentTimeMillis());
            cv.put("data", data.getBytes("UTF-8"));
            String op;
            if (isUpdate) {
                int count = AppContext.getAppContext().getContentResolver().update(
                        GameContract.contentUri, cv,
                        "game_id=?",
                        new String[]{gameId}
                );
                op = "count=" + count;
            } else {
                cv.put("game_id", gameId);
                Uri uri = AppContext.getAppContext().getContentResolver().insert(
                        GameContract.contentUri, cv
                );
                op = "insert uri=" + uri;
            }
            Logger.log(op);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected GameInfo doInBackground(Void... voids) {
        GameInfo gameInfo = loadFromDb(gameId);
        if (gameInfo != null) {
            // A cached entry younger than two hours is used without asking the server
            long diff = gameInfo.stampTime - System.currentTimeMillis();
            // Math.abs makes a save time in the future count as fresh too: a stamp one hour ahead
            // gives diff 3,600,000 ms, inside the 7,200,000 ms window.
            if (Math.abs(diff) <= 2 * 60 * 60 * 1000) {
                return gameInfo;
            }
            // The stale entry reaches the listener now through onProgressUpdate, so the callback
            // can fire twice: old data first, then the server result.
            publishProgress(gameInfo);
        }
        HttpClient client = new HttpClient("https://api.games.example/stat/game/getWebGameDetail");
        client.setUseGet(true);
        client.addParam("gameId", gameId);
        HttpClient.ResultCode retCode = client.requestWithParams();
        if (retCode != HttpClient.ResultCode.OK) {
            // The listener may get null here after it has already received stale data.
            return null;
        }

        String data = client.getResponse();
        JSONObject dataObj = null;
        try {
            dataObj = new JSONObject(data);
            dataObj = dataObj.optJSONObject("data");
            if (dataObj != null) {
                GameInfo newGameInfo = new GameInfo(dataObj.optJSONObject("gameInfo"));
                // The digest of the whole response tells whether the stored content changed.
                String encryId = CipherUtil.md5(data);
                // Three outcomes: with no stored row, insert and return the new info; with a
                // different digest, update and return the new info; with the same digest, update
                // and return the stored object, which keeps its old encry and stampTime.
                if (gameInfo == null) {
                    saveToDb(false, gameId, data, encryId);
                    return newGameInfo;
                } else if (!TextUtils.equals(gameInfo.encry, encryId)) {
                    saveToDb(true, gameId, data, encryId);
                    return newGameInfo;
                } else {
                    // Unchanged content: the row is rewritten only to renew its save time.
                    saveToDb(true, gameId, data, encryId);
                    return gameInfo;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the response has no data object or isn't valid JSON; nothing is stored in
        // that case.
        return null;
    }

    @Override
    protected void onPostExecute(GameInfo gameInfo) {
        super.onPostExecute(gameInfo);
        if (listener != null) {
            listener.onResult(gameInfo);
        }
    }

    @Override
    protected void onProgressUpdate(GameInfo... values) {
        super.onProgressUpdate(values);
        if (listener != null && values != null && values.length > 0) {
            listener.onResult(values[0]);
        }
    }
}
