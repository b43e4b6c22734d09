/*
 * Hosts a Weibo share round trip with no visible transition: onCreate builds and registers a
 * WbShareHandler, the Weibo client hands its result back through onNewIntent, and the handler then
 * calls one of the three WbShareCallback methods, each of which shows a toast and finishes.
 * onResume counts resumes, so returning to this screen without any result is also treated as a
 * cancel.
 */
package com.bradatro.h2mgc.account.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.base.util.log.Logger;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WBShareActivity extends Activity implements WbShareCallback {
    private final String TAG = "WBShareActivity";
    /**
     * The first onResume comes from the launch itself, so only a count above 1 is taken to mean
     * the user came back from Weibo.
     */
    private int resumeCount = 0;

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private WbShareHandler shareHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation ids turn off the enter transition so the screen appears instantly;
        // onDestroy does the same for the exit.
        overridePendingTransition(0, 0);
        /**
         * 创建微博分享接口实例
         */
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
    }


    @Override
    public void onDestroy() {
        Logger.error(TAG, "onDestroy");
        super.onDestroy();
        overridePendingTransition(0, 0);
        executor.shutdown();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.error(TAG, "onNewIntent intent =" + intent);
        super.onNewIntent(intent);
        // The handler reads the returned intent and calls onWbShareSuccess, onWbShareCancel or
        // onWbShareFail on this activity.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    protected void onResume() {
        Logger.error(TAG, "onResume");
        super.onResume();
        resumeCount++;
        if (resumeCount > 1) {
            //Resume次数大于1次时视为取消分享，关闭当前界面
            GameCenterUtil.showToastById(R.string.share_cancel);
            finish();
        }
    }

    @Override
    public void onWbShareSuccess() {
        GameCenterUtil.showToastById(R.string.share_success);
        finish();
    }

    @Override
    public void onWbShareCancel() {
        GameCenterUtil.showToastById(R.string.share_cancel);
        finish();
    }

    @Override
    public void onWbShareFail() {
        GameCenterUtil.showToastById(R.string.share_failed);
        finish();
    }
}
