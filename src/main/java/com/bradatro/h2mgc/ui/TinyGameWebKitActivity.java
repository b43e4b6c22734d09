/*
 * Hosts a web game in a full-screen WebView container. parseIntent resolves the game URL from
 * extras or the intent data, rejects untrusted URLs, and reads query parameters such as channel,
 * gameId, orientation, insideJump, hacc and canGoBack into fields before onCreate builds the
 * container and loads the page. Game info comes from GameInfoCache or an async GameInfoLoader, and
 * applyGameInfo sets the orientation. The gameId is added to PendingKeySet while the game is shown
 * and removed when it finishes or is replaced. The idle timer is paused and resumed by touches and
 * lifecycle calls.
 */
package com.bradatro.h2mgc.ui;

import app.util.AsyncTaskRunner;
import app.util.ScreenUtils;
import app.base.util.log.Logger;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belsanex.reporter.model.Report;
import com.bradatro.h2mgc.channel.ChannelManager;
import com.bradatro.h2mgc.gameinfo.GameInfo;
import com.bradatro.h2mgc.gameinfo.GameInfoCache;
import com.bradatro.h2mgc.gameinfo.GameInfoCallback;
import com.bradatro.h2mgc.gameinfo.GameInfoLoader;
import com.bradatro.h2mgc.util.DeviceInfo;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.bradatro.h2mgc.util.PendingKeySet;
import com.bradatro.h2mgc.util.RequestCounter;
import com.bradatro.h2mgc.webkit.PageLoadTask;
import com.bradatro.h2mgc.webkit.RefererManager;
import com.bradatro.h2mgc.webkit.TinyWebView;
import com.bradatro.h2mgc.webkit.UrlProcessor;
import com.bradatro.h2mgc.webkit.WebActivity;
import com.bradatro.h2mgc.webkit.WebUtils;
import com.bradatro.h2mgc.webkit.WebViewContainer;
import com.miui.webkit_api.WebView;

public class TinyGameWebKitActivity extends WebActivity implements
		UrlProcessor, GameInfoCallback {
	boolean hardwareAcc = false;
	protected TinyWebView webContainer;
	private boolean canGoBack = true;
	private boolean insideJump = true;
	private String channel;
	private BrightnessTimer idleTimer;
	private boolean landscape = false;

	/**
	 * 从intent中解析游戏url及参数
	 */
	private void parseIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String gameurl = intent.getStringExtra("web_kit");
		if (!TextUtils.isEmpty(gameurl)) {
			url = gameurl;
		}
		// The "url" extra is read only when nothing is set yet; onNewIntent clears url first so an
		// earlier game's URL is not kept.
		if (TextUtils.isEmpty(url)) {
			url = intent.getStringExtra("url");
		}
		if (TextUtils.isEmpty(url)) {
			Uri data = intent.getData();
			if (data != null) {
				String scheme = data.getScheme();
				String host = data.getHost();
				if (TextUtils.equals(scheme, "tinygamecenter")
						&& TextUtils.equals(host, "opengame")) {
						url = data.toString().substring(26);
				}else{
					url = data.toString();
				}
			}
		}
		Logger.debug("XXX","opengame="+url);
		Uri uri = null;
		if (!TextUtils.isEmpty(url)) {
			// The escaped form is used only to parse query parameters; url itself keeps its
			// unescaped value.
			String processedUrl = WebUtils.escapeHash(url);
			uri = Uri.parse(processedUrl);
		}
		// The check uses the raw url and also runs when url is empty; after finish() no query
		// fields are read, and onCreate and onNewIntent test isFinishing().
		if (!RefererManager.getInstance().isTrustedUrl(url)) {
			Log.e("TinyGameWeb", "DENY ACCESS!!! Unsupported url.");
			this.finish();
			return;
		}
		if (uri != null) {
			channel = uri.getQueryParameter("channel");
			gameId = uri.getQueryParameter("gameId");
			if (!TextUtils.isEmpty(gameId)) {
				// A cache hit is applied at once; otherwise the loader runs with this activity as
				// its callback. During onCreate webContainer is still null here, so only landscape
				// and the requested orientation change.
				GameInfo gameInfo = GameInfoCache.getInstance().get(gameId);
				if (gameInfo != null) {
					applyGameInfo(gameInfo);
				} else {
					AsyncTaskRunner.executeOnSecondarySafely(new GameInfoLoader(this, gameId), new Void[0]);
				}
			}
			String orientation = uri.getQueryParameter("orientation");
			if (!TextUtils.isEmpty(orientation)) {
				if (orientation.equalsIgnoreCase("landscape")) {
					landscape = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (orientation.equalsIgnoreCase("portrait")) {
					landscape = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}

			// insideJump can only go from true to false: once a URL carries insideJump=0, later
			// intents cannot turn it back on.
			if (insideJump) {
				insideJump = !TextUtils.equals(uri.getQueryParameter("insideJump"), "0");
			}
			// Only hacc=no sets the flag, and non-MIUI devices at KitKat or below always get true.
			hardwareAcc = "no".equalsIgnoreCase(uri.getQueryParameter("hacc"));
			if (!DeviceInfo.isMiui && DeviceInfo.sdkInt<=Build.VERSION_CODES.KITKAT) {
				hardwareAcc = true;
			}

			// When the parameter is absent the default stays true.
			canGoBack = uri.getBooleanQueryParameter("canGoBack", true);
		}
	}

	/**
	 * Game info overrides any orientation from the URL. The container is marked as loading only
	 * when the requested orientation actually changes.
	 */
	private void applyGameInfo(GameInfo gameInfo) {
		if (gameInfo == null) return;
		landscape = gameInfo.isLandscape();
		if (webContainer != null) {
			webContainer.getBaseWebViewClient().markOrientation(landscape);
		}
		//cache game info
		GameInfoCache.getInstance().put(gameId, gameInfo);
		//set orientation
		if (gameInfo.isLandscape() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if (webContainer != null) {
				webContainer.setLoadingState(true);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (!gameInfo.isLandscape() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if (webContainer != null) {
				webContainer.setLoadingState(true);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 256 is the message onCreate posts with a 6 s delay.
		if(msg.what == 256){
			if (webContainer != null) {
				webContainer.hideLoading();
			}
		}
	}

	@Override
	public void onResult(GameInfo gameInfo) {
		applyGameInfo(gameInfo);
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
		// Every page start runs a PageLoadTask with false, while loadUrl passes true.
		AsyncTaskRunner.executeOnPrimarySafely(new PageLoadTask(TinyGameWebKitActivity.this, url, false), new Void[0]);
	}

	@Override
	public boolean handle(WebViewContainer container, String url,
									 int redirectTimes) {
		// Returning true means this method opened the URL itself; false leaves it to the caller,
		// which is always the case for URLs that open externally. With redirectTimes 2 or more, a
		// new activity gets the URL as its "url" extra. With 0 or 1 and insideJump on, the URL is
		// wrapped in the tinygamecenter scheme, which parseIntent unwraps.
		if (!WebUtils.shouldOpenExternal(url)) {
			if (redirectTimes > 1) {
				Intent intent = new Intent(container.getContext(), TinyGameWebKitActivity.class);
				intent.putExtra("url", url);
				LaunchUtils.startActivitySafe(container.getContext(), intent);
				return true;
			} else if (insideJump) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("tinygamecenter://opengame/" + url));
				LaunchUtils.startActivitySafe(TinyGameWebKitActivity.this, intent);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean canHandle() {
		// This is true only while inside jumps are on and the current page reports it can go back.
		return insideJump && getWebViewContainer().getBaseWebViewClient().currpageCanGoback();
	}

	public void loadUrl(String url) {
		if (webContainer == null || url == null) {
			return;
		}
		Logger.debug("load url=" + url);
		// A URL ending in .apk after trimming is handed to ACTION_VIEW and the screen closes
		// instead of loading it.
		if (url.trim().endsWith(".apk")) {
			Logger.info("downloadURL", url);
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			LaunchUtils.startActivitySafe(TinyGameWebKitActivity.this, intent);
			finish();
		} else {
			AsyncTaskRunner.executeOnPrimarySafely(new PageLoadTask(this, url, true), new Void[0]);
		}
	}

    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every action other than ACTION_UP, including down, move and cancel, pauses the timer, so
		// it stays paused while a finger is down. The event always reaches super.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (idleTimer != null) {
				idleTimer.resume();
			}
			break;
			
		default:
			if (idleTimer != null) {
				idleTimer.pause();
			}
			break;
		}
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    protected String getPageName() {
    	// For example, gameId "42" gives "game_42".
    	if (TextUtils.isEmpty(gameId)) {
			return "game_other";
		} else {
			return "game_" + gameId;
		}
    }

    @Override
    public void finish() {
        super.finish();
        // This pairs with the add in onCreate and onNewIntent.
        if (!TextUtils.isEmpty(gameId)) {
            PendingKeySet.getInstance().remove(gameId);
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected boolean hasCustomTitle() {
        return false;
    }

    @Override
    protected WebViewContainer getWebViewContainer() {
		return webContainer;
	}

	/**
	 * The home screen opens only for launches from desktop, push or an unknown source, when no
	 * request is busy and a gameId is known. The activity always finishes and returns true, so the
	 * back key is consumed.
	 */
	public boolean backToHome(){
		// 从桌面或推送进入的游戏，返回时打开首页
		if ((TextUtils.equals(reportFrom, "com.bradatro.h2mgc.rprt_from_dsktp")
				|| TextUtils.equals(reportFrom, "com.bradatro.h2mgc.rprt_from_push")
				|| TextUtils.isEmpty(reportFrom))
				&& !RequestCounter.getInstance().isBusy() && !TextUtils.isEmpty(gameId)) {
			Intent intent = new Intent(TinyGameWebKitActivity.this, TinyHomeWebKitActivity.class);
			intent.putExtra("web_kit","https://static.games.example/game/platform/index.html?t=tiny");
			intent.putExtra("com.bradatro.h2mgc.rprt_from_app",reportFrom);
			intent.putExtra("man_open_home_page",true);
			LaunchUtils.startActivitySafe(TinyGameWebKitActivity.this, intent);
		}
		finish();
		return true;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Intent intent = getIntent();
        // Without an intent no container is built, and later calls that check webContainer for
        // null do nothing.
        if (intent == null) {
        	super.onCreate(savedInstanceState);
            return;
        }
    	// Parsing runs before super.onCreate, so url, gameId and the requested orientation are
    	// already set when the base class sets up.
    	parseIntent(intent);
    	super.onCreate(savedInstanceState);
    	// parseIntent (an unsupported url) or the privacy gate may have finished this screen: load nothing then.
    	if (isFinishing()) {
    		return;
    	}
		ScreenUtils.hideSystemUi(TinyGameWebKitActivity.this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The timer is created only after the finishing check, so earlier pause and resume calls
		// see null and skip it.
		idleTimer = new BrightnessTimer(3 * 60 * 1000L, 5 * 1000L, this);

		if(actionBar != null) actionBar.hide();
    	enableDebugging(url);
        RelativeLayout layout = new RelativeLayout(this);
        // The last argument is true only when a gameId was parsed.
        webContainer = new TinyWebView(this, this, false, !TextUtils.isEmpty(gameId));
        webContainer.setHardawareAcc(hardwareAcc);
        webContainer.getWebView().setHorizontalScrollBarEnabled(false);
        webContainer.getWebView().setVerticalFadingEdgeEnabled(false);
        webContainer.setChannel(channel);
		webContainer.setPageInfo(reportFrom, getPageName(), gameId);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(webContainer, rl);
        setContentView(layout);
        this.contentView = layout;
        webContainer.getBaseWebViewClient().setUrlProcessor(this);
        // the game page is this client's main page, so its H5 cache package is served
        webContainer.markAsMainPage();
        // This applies the orientation that applyGameInfo could not pass on while the container
        // was still null.
        webContainer.getBaseWebViewClient().markOrientation(landscape);

		//load url
		loadUrl(url);
		if (!TextUtils.isEmpty(gameId)) {
            PendingKeySet.getInstance().add(gameId);
        }

		new Report.Builder().setEvent("EVENT_PV").setPage("game").setChannel(ChannelManager.getInstance().getChannel()).setPageRef(reportFrom).
				setGameId(gameId).create().send();
		// Loading is hidden after 6 s whether or not the page has finished.
		handler.sendEmptyMessageDelayed(256,6000L); // 加载游戏6秒后隐藏loading
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // When canGoBack is off, back leaves the game instead of walking the
        // WebView history.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
			// If the page has history, super walks back through it. A payment page at the bottom
			// of the history finishes the activity, and the event then still goes to super.
			if(!canGoBack) {
				return backToHome();
			}else if (webContainer.getBaseWebViewClient().hasHistory()) {
		    	return super.onKeyUp(keyCode, event);
			} else if (getCurrentUrl() != null && getCurrentUrl().startsWith("https://mclient.alipay.com/")) {
				finish();
			}
		}
		return super.onKeyUp(keyCode, event);
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // The old gameId is released before parseIntent replaces it with the new intent's value.
        if (!TextUtils.isEmpty(gameId)) {
            PendingKeySet.getInstance().remove(gameId);
        }
		this.url = null;
		// reportFrom is replaced, and can become null, before parsing, so reports and backToHome
		// use the new intent's source.
		this.reportFrom = intent.getStringExtra("com.bradatro.h2mgc.rprt_from_app");
		parseIntent(intent);
		if (isFinishing()) {
			return;
		}
		if(webContainer != null) {
			// The container keeps the new gameId as its page id.
			webContainer.setPageId(gameId);
		}
        loadUrl(this.url);
        if (!TextUtils.isEmpty(gameId)) {
            PendingKeySet.getInstance().add(gameId);
        }
		new Report.Builder().setEvent("EVENT_PV").setPage("game").setChannel(ChannelManager.getInstance().getChannel()).setPageRef(reportFrom).
				setGameId(gameId).create().send();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button closes the game.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    	// Pausing here pairs with the resume in onResume.
    	if (idleTimer != null) {
    		idleTimer.pause();
    	}
    }

    @Override
	protected void onRestart() {
		super.onRestart();
		// The system UI is hidden again when the screen comes back from the stopped state.
		ScreenUtils.hideSystemUi(TinyGameWebKitActivity.this);
	}

	@Override
    protected void onResume() {
        super.onResume();
    	if (idleTimer != null) {
    		idleTimer.resume();
    	}
		ScreenUtils.hideSystemUi(TinyGameWebKitActivity.this);
    }
}
