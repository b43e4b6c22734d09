/*
 * Lazily created singleton that holds the QQ SDK instance and builds share requests for it. share
 * packs the title, summary, link, image, app name and flags into a Bundle. postShare then posts it
 * to the main handler as a QqShareTask, which calls the SDK with shareListener. init runs from the
 * constructor and runs again from QqShareTask whenever the SDK instance is null. The Qzone flag
 * lives in a static field, so each share changes bit 0 of a value kept between calls.
 */
package com.bradatro.h2mgc.account.qq;

import app.util.MainHandler;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.TinyGameApp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QqManager {

    static final String TAG = "d";
    /**
     * volatile makes a fully built instance visible to threads that read it outside the lock.
     */
    private static volatile QqManager instance;

    private ExecutorService executor;
    Tencent tencent;

    private IUiListener loginListener = new QqLoginListener(this);
    IUiListener shareListener = new QqShareListener(this);

    private QqManager() {
        init();
    }

    /**
     * Double-checked locking takes the lock only while instance is null, and the second check
     * stops two racing threads from building two managers.
     */
    public static QqManager getInstance() {
        if (instance == null) {
            synchronized (QqManager.class) {
                if (instance == null) {
                    instance = new QqManager();
                }
            }
        }

        return instance;
    }

    /**
     * A Throwable is printed, not rethrown. If createInstance throws, tencent stays null and the
     * executor is never created, since it is assigned afterwards.
     */
    final void init() {
        try {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", TinyGameApp.getInstance());
            executor = Executors.newSingleThreadExecutor();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public void postShare(Activity activity, Bundle bundle) {
        // The share is not run on the caller's stack but later, on the main thread.
        MainHandler.getInstance().post(new QqShareTask(this, activity, bundle));
    }

    /**
     * Static and never reset, so share changes only bit 0 and any other bits carry over between
     * calls.
     */
    private static int shareFlags;

    // share by QQ
    public void share(Activity shareActivity, String title, String summary, String imgUrl,
                      String targetUrl, int shareType, boolean isHiddenShareQzone) {

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("summary", summary);

        if (!TextUtils.isEmpty(targetUrl)) {
            bundle.putString("targetUrl", targetUrl);
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            // A path that exists on disk is sent as a local image. Anything else, such as an http
            // address, is sent as a remote imageUrl.
            boolean isLocalFileExist = new File(imgUrl).exists();
            if (isLocalFileExist) {
                bundle.putString("imageLocalUrl", imgUrl);
            } else {
                bundle.putString("imageUrl", imgUrl);
            }
        } else {
            // With no image, the drawable resource id is stored as an int under the key that
            // otherwise holds a local path.
            bundle.putInt("imageLocalUrl", R.drawable.mini_game);
        }

        String appName = TinyGameApp.getInstance().getString(R.string.app_name);
        bundle.putString("appName", appName);
        bundle.putInt("req_type", shareType);

        // toggle the Qzone bit of the share extra flags
        if (!isHiddenShareQzone) {
            // For example, shareFlags 0 becomes 1 when Qzone is not hidden, and hiding it clears
            // the value back to 0 without touching higher bits.
            shareFlags |= 1;
        } else {
            shareFlags &= ~1;
        }
        bundle.putInt("cflag", shareFlags);

        postShare(shareActivity, bundle);
    }
}
