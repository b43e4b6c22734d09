/*
 * Handles a page's request to put a game shortcut on the home screen, as a background task bound
 * to a web view. start() checks the request parameters and the per-game cache markers, then runs
 * the task with the icon URL. doInBackground checks for an existing shortcut and fetches and
 * shrinks the icon. onPostExecute then either creates the shortcut at once or goes through the
 * permission dialog or the ShortcutDlg activity. Refusals and failures reach the page through
 * sendCallback with retCode -1, while createShortcut reports through a CountedItem on EventBus.
 */
package com.bradatro.h2mgc.webkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.util.AppContext;
import app.util.AppInfo;
import app.util.AsyncTaskRunner;
import app.util.PermissionUtils;
import app.util.crypto.CipherUtil;
import com.bradatro.h2mgc.util.BitmapUtils;
import app.base.util.log.Logger;
import app.net.http.ConfigCache;
import app.net.http.DataCache;
import app.net.http.HttpClient;
import app.stat.EventTracker;

import com.belsanex.reporter.model.Report;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.event.CountedItem;
import com.bradatro.h2mgc.ui.ShortcutDlg;
import com.bradatro.h2mgc.util.DeviceInfo;
import com.bradatro.h2mgc.util.ShortcutUtils;
import com.miui.webkit_api.WebView;

import java.io.File;
import java.io.FileInputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GameShortcutTask extends WebViewTask {
    /**
     * Set from the request's "direct" flag in start(). When true, no dialog is shown and the daily
     * ignore marker is skipped.
     */
    private boolean direct;

    private String actionUrl;
    /**
     * Package-private because OpenClickListener builds the try-counter key from it, so start()
     * must set it before any dialog appears.
     */
    String gameId;
    /**
     * Filled on the background thread in doInBackground and read afterwards on the main thread,
     * both for the shortcut and as an Intent extra.
     */
    private Bitmap icon;

    public GameShortcutTask(WebView webView, String callbackId, JSONObject params) {
        super(webView, callbackId, params);
        direct = false;
    }

    /**
     * Wraps a result for the page: retCode -1 gives __msg_type "callback", the given
     * __callback_id, and __params as the JSON string {"retCode":-1}, not a nested object.
     * Exceptions are only printed, so callers get no failure signal.
     */
    public static void sendCallback(WebView webView, String callbackId, int retCode) {
        try {
            JSONObject message = new JSONObject();
            message.put("__msg_type", "callback");
            message.put("__callback_id", callbackId);
            JSONObject result = new JSONObject();
            result.put("retCode", retCode);
            message.put("__params", result.toString());
            WebUtils.sendMessageToClient(webView, message.toString());
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Runs on the main thread once the icon is ready. retCode ends as 0 when the shortcut call
     * returned true and -1 otherwise, and it is posted on EventBus.
     */
    private void createShortcut() {
        try {
            JSONObject eventParam = new JSONObject();
            eventParam.put("name", "create_d");

            new Report.Builder()
                    .setEvent("EVENT_CLICK")
                    .setPage("game" + gameId)
                    .setGameId(gameId)
                    .setEventParam(eventParam)
                    .create()
                    .send();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventTracker.trackEvent("shortcut_" + gameId, "create_shortcut_d");
        ConfigCache cache = ConfigCache.getInstance();
        int retCode = 0;
        Activity activity = null;
        boolean createShortcutResult = false;
        try {
            activity = (Activity) this.webViewRef.get().getContext();
            createShortcutResult = ShortcutUtils.createShortcutWithIcon(activity,
                    this.param.optString("gameName"), 0, icon, this.actionUrl,
                    this.gameId);
        } catch (Throwable th) {
            retCode = -1;
            th.printStackTrace();
        }
        // only continue when the shortcut call itself did not fail
        if (retCode == 0) {
            try {
                if (createShortcutResult) {
                    // Counts successful creations per game. showShortcutDialog reads the same key
                    // to choose its path.
                    int tryCount = cache.getInt("mini_game_shrtct_try_tm_" + this.gameId, 0);
                    cache.put("mini_game_shrtct_try_tm_" + this.gameId, String.valueOf(tryCount + 1));
                } else {
                    retCode = -1;
                }
                // The date stored here makes start() refuse later requests for this game. It is
                // written only after a successful call when the permission state is 0 and the
                // device is below API 26 or DeviceInfo.isMiui is false.
                if (createShortcutResult
                        && PermissionUtils.getPermissionState(activity, "com.android.launcher.permission.INSTALL_SHORTCUT") == 0
                        && (DeviceInfo.sdkInt < 26 || !DeviceInfo.isMiui)) {
                    cache.put("gm_shrtct_prfx_" + this.gameId, AppInfo.getTodayString());
                }
                cache.saveAsync();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        // Posted on every path, including a failed or thrown shortcut call, so subscribers get one
        // result per callback id.
        EventBus.getDefault().post(new CountedItem(this.callbackId, retCode));
    }

    /**
     * On API 26+ with DeviceInfo.isMiui set, the try counter picks the path. A count of 2 shows
     * the permission hint dialog, 4 or more answers -1 at once, and 0, 1 or 3 fall through to
     * ShortcutDlg. Other devices always go to ShortcutDlg.
     */
    private void showShortcutDialog() {
        Activity activity = (Activity) this.webViewRef.get().getContext();
        ConfigCache cache = ConfigCache.getInstance();
        int tryCount = cache.getInt("mini_game_shrtct_try_tm_" + this.gameId, 0);
        if (DeviceInfo.sdkInt >= 26 && DeviceInfo.isMiui) {
            if (tryCount == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.dlg_txt_shortcut_permission_hint);
                builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
                builder.setPositiveButton(R.string.dlg_txt_open, new OpenClickListener(this, cache, tryCount));
                builder.show();
                return;
            }
            if (tryCount >= 4) {
                sendCallback(this.webViewRef.get(), this.callbackId, -1);
                return;
            }
        }
        try {
            // ShortcutDlg receives the icon, URL, id, name and callback id as extras, and
            // orientation defaults to portrait. If starting it fails, the error is only printed
            // and no callback is sent from here.
            Intent intent = new Intent(this.webViewRef.get().getContext(), ShortcutDlg.class);
            intent.putExtra("com.belsanex.common.icon", icon);
            intent.putExtra("com.belsanex.common.action_url", this.actionUrl);
            intent.putExtra("com.belsanex.common.game_id", this.gameId);
            intent.putExtra("com.belsanex.common.name", this.param.optString("gameName"));
            intent.putExtra("com.belsanex.common.callback_id", this.callbackId);
            intent.putExtra("com.belsanex.common.orientation", this.param.optInt("orientation", android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
            this.webViewRef.get().getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * params[0] is the icon URL. Returns true only when icon has been loaded. When
     * ShortcutUtils.hasShortcut returns true, false is returned (onPostExecute sends -1 on the
     * main thread) and no icon is loaded.
     */
    protected Boolean doInBackground(String... params) {
        Boolean failure = false;
        if (this.webViewRef.get() == null) {
            return failure;
        }
        if (ShortcutUtils.hasShortcut((Activity) this.webViewRef.get().getContext(), this.gameId, this.actionUrl)) {
            return failure;
        }
        // The file name is derived from the icon URL, so a repeated request for the same URL
        // reuses the earlier download.
        File localFile = new File(AppContext.getAppContext().getCacheDir(), CipherUtil.toFileName(params[0]));
        boolean isExist = localFile.exists();
        if (!isExist) {
            HttpClient httpClient = new HttpClient(params[0]);
            httpClient.setUseGet(true);
            if (httpClient.download(localFile, null) != HttpClient.ResultCode.OK) {
                return failure;
            }
        }
        FileInputStream inputStream = null;
        try {
            // An existing file was already shrunk and rounded when first downloaded, so it is
            // decoded as is.
            if (isExist) {
                inputStream = new FileInputStream(localFile);
                this.icon = BitmapFactory.decodeStream(inputStream);
                Logger.debug("XXX", "exist");
            } else {
                Logger.debug("XXX", "no exist");
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions. That stream is then spent and closed,
                // and a fresh one is opened for the real decode.
                options.inJustDecodeBounds = true;
                inputStream = new FileInputStream(localFile);

                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();

                // The sample size is the power of two nearest to max/128 on a log scale, so the
                // longer side ends near 128 px. For example, 512 gives round(2) = 2 and size 4,
                // 200 gives round(0.64) = 1 and size 2, and 128 or less keeps 1.
                int max = Math.max(options.outHeight, options.outWidth);
                int pow = (max > 128) ?
                        (int) Math.pow(2.0d, (int) Math.round(Math.log(128.0d / max) / Math.log(0.5d)))
                                : 1;
                options = new BitmapFactory.Options();
                options.inSampleSize = pow;
                inputStream = new FileInputStream(localFile);
                this.icon = BitmapUtils.roundCorners(BitmapFactory.decodeStream(inputStream, null, options),
                        AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.main_padding_32));
                BitmapUtils.save(this.icon, localFile.getAbsolutePath()); // to the cache file itself
            }
            // Closes whichever stream is still open. The bounds-pass stream was already closed
            // above.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            return this.icon != null; // an undecodable cached file is no icon
        } catch (Throwable th) {
            th.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable closeError) {
                    closeError.printStackTrace();
                }
            }
            return failure;
        }
    }

    public void start() {
        // A missing param object, an empty name or a name other than game_shortcut ends with a -1
        // callback and no background work. So does any empty field among name, icon, URL and id.
        this.param = this.params.optJSONObject("param");
        if (this.param == null) {
            sendCallback(this.webViewRef.get(), this.callbackId, -1);
            return;
        }
        this.direct = this.param.optBoolean("direct", false);
        String name = this.param.optString("name");
        if (TextUtils.isEmpty(name)) {
            sendCallback(this.webViewRef.get(), this.callbackId, -1);
            return;
        }
        if (TextUtils.equals(name, "game_shortcut")) {
            String gameName = this.param.optString("gameName");
            String gameIcon = this.param.optString("gameIcon");
            this.actionUrl = this.param.optString("gameUrl");
            this.gameId = this.param.optString("gameId");
            EventTracker.trackEvent("shortcut_" + this.gameId, "req_shortcut");
            if (!(TextUtils.isEmpty(gameName)
                    || TextUtils.isEmpty(gameIcon)
                    || TextUtils.isEmpty(this.actionUrl)
                    || TextUtils.isEmpty(this.gameId))) {
                ConfigCache cache = ConfigCache.getInstance();
                // A direct request compares against an empty string here, so the per-day ignore
                // marker in DataCache never blocks it.
                String ignoreDate = !this.direct
                        ? DataCache.getInstance().get("igr_shrct_crt_prfx_" + this.gameId)
                        : "";
                // Runs only when no creation date is stored for the game and the ignore marker is
                // not today's date string. Work then continues in doInBackground with the icon
                // URL.
                if (TextUtils.isEmpty(cache.get("gm_shrtct_prfx_" + this.gameId))
                        && !TextUtils.equals(ignoreDate, AppInfo.getTodayString())) {
                    AsyncTaskRunner.executeOnBackupSafely(this, new String[] { gameIcon });
                    return;
                }
            }
        }
        sendCallback(this.webViewRef.get(), this.callbackId, -1);
    }

    /**
     * Runs on the main thread after doInBackground. A false result or a collected web view sends
     * -1.
     */
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result && this.webViewRef.get() != null) {
            if (this.direct) {
                createShortcut();
            } else {
                showShortcutDialog();
            }
        } else {
            sendCallback(this.webViewRef.get(), this.callbackId, -1);
        }
    }
}
