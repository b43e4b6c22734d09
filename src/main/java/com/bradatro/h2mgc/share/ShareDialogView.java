/*
 * Share panel with wx, wx_circle, qq, qzone and wb targets, and setShareInfo must run before any
 * tap because every share reads shareInfo. Taps arrive in onClick. The wb and both wx targets
 * first run ImageDownloadTask on the background thread and then continue in handleShareClick
 * through ImageLoadCallback, once imagePath is set. The qq and qzone targets go straight to
 * handleShareClick and pass the remote image URL. handleShareClick shares, reports the click and
 * dismisses the dialog, while touches feed a GestureDetector so the panel can be dragged and
 * released to close.
 */
package com.bradatro.h2mgc.share;

import app.util.BackgroundThread;
import app.base.util.log.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.belsanex.reporter.model.Report;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.qq.QqManager;
import com.bradatro.h2mgc.account.sina.WBShareActivity;
import com.bradatro.h2mgc.account.sina.WeiboManager;
import com.bradatro.h2mgc.account.wechat.WXApiManager;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.bradatro.h2mgc.widget.BaseDialogView;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialogView extends BaseDialogView implements View.OnClickListener {

    private TextView wxButton;
    private TextView wxCircleButton;
    private TextView qqButton;
    private TextView qzoneButton;
    private TextView weiboButton;

    private String gameId;
    private GestureDetector.SimpleOnGestureListener gestureListener = new ScrollGestureListener(this);
    private WXApiManager wxApi = WXApiManager.getInstance();
    private QqManager qqApi = QqManager.getInstance();
    /**
     * This is built during field initialisation, so the view must be inflated with an Activity
     * context or the cast throws ClassCastException.
     */
    private WeiboManager weiboApi = new WeiboManager((Activity) getContext());
    /**
     * Package-private so ShareTouchListener can feed it events. It is declared after
     * gestureListener, which must already be set when this initialiser runs.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);
    ShareInfo shareInfo;
    /**
     * Set only by ImageLoadCallback, it holds a local file path or the unchanged URL, and stays
     * null until the first wx or wb tap completes.
     */
    String imagePath;
    /**
     * The system drag distance in pixels, and onTouchEvent treats a release within it as no drag.
     */
    private int touchSlop;

    public ShareDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Every touch reaches the gesture detector first, and when the detector reports it
        // consumed, onTouchEvent is not called for that event.
        setOnTouchListener(new ShareTouchListener(this));
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * An id outside the five targets, or wb when it is not installed, leaves shareFrom null, so no
     * click report is sent, but the dialog is dismissed in every case.
     */
    void handleShareClick(View view) {
        String shareFrom = null;
        switch (view.getId()) {
            case R.id.share_wx: {
                shareToWeixin(false);
                shareFrom = "wx";
                break;
            }
            case R.id.share_wx_circle: {
                shareToWeixin(true);
                shareFrom = "wx_circle";
                break;
            }
            case R.id.share_qzone: {
                shareToQzone();
                shareFrom = "qzone";
                break;
            }
            case R.id.share_qq: {
                shareToQq();
                shareFrom = "qq";
                break;
            }
            case R.id.share_wb: {
                if (weiboApi.isWeiboInstalled()) {
                    shareToWeibo();
                    shareFrom = "weibo";
                } else {
                    GameCenterUtil.showToastById(R.string.install_weibo);
                }
                break;
            }
        }
        if (!TextUtils.isEmpty(shareFrom)) {
            JSONObject params = new JSONObject();
            try {
                params.put("shareType", shareFrom);
                new Report.Builder().setEvent("EVENT_CLICK").setPage("share").setGameId(gameId)
                        .setEventParam(params).create().send();
            } catch (JSONException e) {
                Logger.warn(e);
            }
        }
        // Clearing the field keeps a later ACTION_UP in onTouchEvent from dismissing the dialog
        // again.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void shareToQq() {
        // Passes the remote image URL rather than imagePath, so qq needs no download step. The
        // trailing flag, true here and false in shareToQzone, is the only difference between the
        // two calls.
        qqApi.share((Activity) getContext(), shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(),
                shareInfo.getLink(), 1, true);
    }

    /**
     * Besides storing the data every share reads, this sends a page-view report for the game.
     */
    public void setShareInfo(ShareInfo shareInfo, String gameId) {
        this.shareInfo = shareInfo;
        this.gameId = gameId;
        new Report.Builder().setEvent("EVENT_PV").setPage("share").setGameId(gameId).create().send();
    }

    public void shareToWeixin(boolean timeLine) {
        if (wxApi.isWxInstalled()) {
            // imagePath may still hold the remote URL when the download was skipped or failed.
            wxApi.shareWebPage(shareInfo.getLink(), shareInfo.getTitle(), shareInfo.getDesc(), imagePath, timeLine);
        } else {
            GameCenterUtil.showToastById(R.string.install_weixin);
        }
    }

    public void shareToQzone() {
        qqApi.share((Activity) getContext(), shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(),
                shareInfo.getLink(), 1, false);
    }

    public void shareToWeibo() {
        // The share activity is started before shareWebPage is called on weiboApi.
        Intent intent = new Intent(getContext(), WBShareActivity.class);
        LaunchUtils.startActivitySafe(getContext(), intent);
        weiboApi.shareWebPage(shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getLink(), imagePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wb:
            case R.id.share_wx:
            case R.id.share_wx_circle: {
                // these targets need the share image fetched to a local file first
                BackgroundThread.getInstance().execute(new ImageDownloadTask(this),
                        new ImageLoadCallback(this, v));
                break;
            }
            default: {
                handleShareClick(v);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        // The buttons can only be looked up once the children are inflated, which is why they are
        // wired here and not in the constructor.
        super.onFinishInflate();
        wxButton = findViewById(R.id.share_wx);
        wxButton.setOnClickListener(this);
        wxCircleButton = findViewById(R.id.share_wx_circle);
        wxCircleButton.setOnClickListener(this);
        qqButton = findViewById(R.id.share_qq);
        qqButton.setOnClickListener(this);
        qzoneButton = findViewById(R.id.share_qzone);
        qzoneButton.setOnClickListener(this);
        weiboButton = findViewById(R.id.share_wb);
        weiboButton.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release, a drag of at most touchSlop pixels snaps back and a longer one
            // dismisses. Example: with a slop of 16, a scrollY of -40 closes the dialog, while -10
            // snaps back to 0.
            if (Math.abs(getScrollY()) <= touchSlop) {
                scrollTo(0, 0);
            } else if (dialog != null) {
                // a tap may already have dismissed the dialog and cleared the field
                dialog.dismiss();
            }
        }
        return super.onTouchEvent(event);
    }
}
