/*
 * Forwards the web view's alert, confirm, progress, title and icon events to a PageEventListener,
 * and answers geolocation prompts with an allow/deny dialog. When no listener was given, each
 * forwarding method does nothing, and the JS dialog methods return false.
 */
package com.bradatro.h2mgc.webkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.bradatro.h2mgc.R;
import com.miui.webkit_api.GeolocationPermissions;
import com.miui.webkit_api.JsResult;
import com.miui.webkit_api.WebChromeClient;
import com.miui.webkit_api.WebView;

import java.lang.ref.WeakReference;

public class ChromeClient extends WebChromeClient {
    private PageEventListener listener;
    /**
     * Held weakly so the client does not keep the context alive. Each use checks it again.
     */
    private WeakReference<Context> contextRef;

    public ChromeClient(PageEventListener listener, Context context) {
        this.listener = listener;
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // With the context gone no dialog can be shown, so the origin is denied at once and the
        // choice is not retained.
        if (contextRef.get() == null) {
            callback.invoke(origin, false, false);
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(contextRef.get());
        dialog.setMessage(contextRef.get().getString(R.string.access_location_hint));

        // One listener serves both buttons and tells them apart by the which argument. The
        // callback is answered only when a button is pressed.
        DialogInterface.OnClickListener onClickListener =
                    new GeoPermissionClickListener(this, callback, origin);
        dialog.setPositiveButton(R.string.access_location_allow, onClickListener);
        dialog.setNegativeButton(R.string.access_location_deny, onClickListener);

        dialog.show();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // false lets the web view show its default alert. The same holds for confirm below.
        return this.listener != null ?
                this.listener.onJsAlert(view, url, message, result) : false;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return this.listener != null ?
                this.listener.onJsConfirm(view, url, message, result) : false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (this.listener != null) {
            this.listener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (this.listener != null) {
            this.listener.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (this.listener != null) {
            this.listener.onReceivedTitle(view, title);
        }
    }
}
