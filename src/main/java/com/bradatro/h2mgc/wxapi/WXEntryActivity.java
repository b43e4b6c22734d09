/*
 * Receives WeChat SDK callbacks through WXApiManager.handleIntent and turns an accepted WeChat
 * authorization into a Xiaomi SNS login. onCreate fixes the mode: a stored visitor service token
 * means binding that visitor, and no token means a plain login. The auth code goes to
 * SNSManager.snsLogin with a WxSnsLoginCallback. On success, LoginManager.fetchServiceToken is
 * asked for a service token, with this activity passed in, and onReceiveValue then opens the
 * waiting page or the bind-failure page, or reports failure and closes. The inherited
 * actionSucceeded flag, set along the way, decides whether finish reports a cancel.
 */
package com.bradatro.h2mgc.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.TinyAccountInfo;
import com.bradatro.h2mgc.account.wechat.WXApiManager;
import com.bradatro.h2mgc.account.xiaomi.AccountSessionStore;
import com.bradatro.h2mgc.data.OpenGameInfo;
import com.bradatro.h2mgc.event.EventPoster.ResultEvent;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.bradatro.h2mgc.ui.LoginWaitingActivity;
import com.bradatro.h2mgc.ui.visitor.VisitorBindFailActivity;
import com.bradatro.h2mgc.util.DisplayUtil;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.bradatro.h2mgc.widget.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xiaomi.passport.snscorelib.SNSManager;
import com.xiaomi.passport.snscorelib.internal.entity.SNSLoginParameter;

import app.base.util.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

  /**
   * Read from the session store in onCreate and forwarded as the "pn_gm_nf" extra to every page
   * launched from here, including the pages WxSnsLoginCallback opens.
   */
  OpenGameInfo gameInfo;
  /**
   * Read in onCreate and possibly empty; a non-empty value means bind mode. It is passed unchanged
   * to each fetchServiceToken call and to the follow-up pages.
   */
  String visitorServiceToken;
  /**
   * Set only in onCreate; it picks the SNS sid and the report prefix.
   */
  private boolean isBindMode = false;

  @Override
  protected String getPageName() {
    return "wx_entry";
  }

  @Override
  public void finish() {
    // The cancel report and toast fire on any finish unless a path has set actionSucceeded first,
    // so a new non-cancel exit must set the flag before finishing.
    super.finish();
    dismissLoadingDialog();
    if (!actionSucceeded) {
      ClickReporter.reportClick(reportFrom, getPageName(),
          "login_by_wx_cancel");
      GameCenterUtil.showToastById(R.string.login_cancel, Toast.LENGTH_SHORT);
    }
  }

  @Override
  public void onBackPressed() {
    // closePage runs only while WXApiManager still reports an auth as pending.
    super.onBackPressed();
    if (WXApiManager.getInstance().isAuthPending()) {
      closePage();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Mode and game info are read before handleIntent because handleIntent dispatches to
    // onReq/onResp, which use them.
    visitorServiceToken = AccountSessionStore.getInstance().getServiceToken();
    if (!TextUtils.isEmpty(visitorServiceToken)) {
      isBindMode = true;
    }
    // Prefix of the report sent when no service token comes.
    statePrefix = isBindMode ? "bind" : "login";
    gameInfo = AccountSessionStore.getInstance().getGameInfo();
    WXApiManager.getInstance().handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A later WeChat response reaching this running instance is handled the same way and keeps the
    // mode read in onCreate.
    WXApiManager.getInstance().handleIntent(intent, this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 512: the sign-in confirmation the service-token fetch asked for; fetch again once confirmed.
    if (requestCode == 512) {
      if (resultCode == RESULT_OK) {
        LoginManager.getInstance().fetchServiceToken(this, this, visitorServiceToken);
      } else {
        // A declined confirmation ends the flow with no retry.
        finishSelf();
      }
    }
  }

  @Override
  public void onReq(BaseReq baseReq) {
    // Requests coming from WeChat are only logged.
    Logger.log("XXX", "code=" + baseReq.openId);
    if (baseReq instanceof SendMessageToWX.Req) {
    } else if (baseReq instanceof SendAuth.Req) {
    }
  }

  @Override
  public void onResp(BaseResp baseResp) {
    // Only an accepted auth with the expected state and a cancelled auth return early. Every other
    // case breaks to finishSelf at the bottom. Denied auth and the default case set
    // actionSucceeded so that finish adds no cancel toast over their own. A cancelled non-auth
    // response, a denied non-auth response and a non-auth ERR_OK leave the flag false, so finish
    // reports a cancel.
    int errCode = baseResp.errCode;
    Logger.log("XXX", "err code=" + errCode);
    switch (errCode) {
      case BaseResp.ErrCode.ERR_OK: {
        if ((baseResp instanceof SendAuth.Resp)) {
          SendAuth.Resp authResp = (SendAuth.Resp)baseResp;
          // The state must match the value sent with the auth request. Any other auth response is
          // dropped and the activity closes.
          if (TextUtils.equals(authResp.state, "tiny_wx_login")) {
            Logger.log("XXX", "code received");
            startSnsLogin(authResp);
            return;
          }
          // An auth answer to another request ends here, as a failure.
          break;
        }
        //用户同意
        break;
      }
      case BaseResp.ErrCode.ERR_USER_CANCEL: {

        if ((baseResp instanceof SendAuth.Resp)) {
          // A cancelled auth goes through closePage instead of finishing here.
          closePage();
          return;
        }
        //用户取消
        break;
      }
      case BaseResp.ErrCode.ERR_AUTH_DENIED: {
        //用户拒绝授权
        if ((baseResp instanceof SendAuth.Resp)) {
          ClickReporter.reportClick(reportFrom, getPageName(),
              "login_by_wx_deny");
          GameCenterUtil.showToastById(R.string.login_user_reject, Toast.LENGTH_SHORT);
          actionSucceeded = true;
        }
        break;
      }
      // Any other error code, for auth or non-auth responses alike, shows the generic login
      // failure toast.
      default: {
        GameCenterUtil.showToastById(R.string.login_fail, Toast.LENGTH_SHORT);
        actionSucceeded = true;
        break;
      }
    }
    finishSelf();
  }

  private void startSnsLogin(SendAuth.Resp authResp) {
    // Each outcome from here reports its own result, so finishing reports no cancel.
    actionSucceeded = true;
    // Kept in loadingDialog so that finish and onReceiveValue can dismiss it.
    loadingDialog = LoadingDialog.show(this, getString(R.string.logging));
    // The code and openId come from the WeChat response, and the sid depends only on bind mode.
    SNSLoginParameter.Builder builder = new SNSLoginParameter.Builder()
        .code(authResp.code)
        .appid("YOUR_WECHAT_APP_ID")
        .openId(authResp.openId)
        .sid(isBindMode ? "huyuh5v" : "huyuh5game");
    SNSManager manager = new SNSManager(this);
    // The callback holds this activity and reads its fields to route each outcome.
    manager.snsLogin(builder.build(), new WxSnsLoginCallback(this));
  }

  @Override
  public void onReceiveValue(TinyAccountInfo accountInfo) {
    dismissLoadingDialog();
    // Success needs non-null info, a non-empty serviceToken and useLocal false, so a useLocal
    // result always lands in the failure branch even when it carries a token. Both success
    // branches post ResultEvent(2) and open LoginWaitingActivity. They differ only in the report
    // name and the visitor-token extra.
    if (accountInfo != null && !TextUtils.isEmpty(accountInfo.serviceToken) && !accountInfo.useLocal) {
      // 登录成功
      EventBus.getDefault().post(new ResultEvent(2));
      if (TextUtils.isEmpty(visitorServiceToken)) {
        ClickReporter.reportClick(reportFrom, getPageName(),
            "login_service_token_succ");
        Intent intent = new Intent(this, LoginWaitingActivity.class);
        intent.putExtra("com.bradatro.h2mgc.rprt_from_app", getPageName());
        intent.putExtra("pn_gm_nf", gameInfo);
        LaunchUtils.startActivitySafe(this, intent);
        finishSelf();
        // Animations must be overridden after finishSelf for the exit transition to apply.
        // Notched screens skip the slide-in.
        if (DisplayUtil.hasNotch()) {
          overridePendingTransition(0, R.anim.disappear);
        } else {
          overridePendingTransition(R.anim.push_bottom_in, R.anim.disappear);
        }
      } else {
        ClickReporter
            .reportClick(reportFrom, getPageName(), "bind_service_token_succ");
        Intent intent = new Intent(this, LoginWaitingActivity.class);
        intent.putExtra("com.bradatro.h2mgc.rprt_from_app", getPageName());
        // The waiting page tells a bind from a login by the visitor token.
        intent.putExtra("tiny_game_visitor_serivice_token", visitorServiceToken);
        intent.putExtra("pn_gm_nf", gameInfo);
        LaunchUtils.startActivitySafe(this, intent);
        finishSelf();
        if (DisplayUtil.hasNotch()) {
          overridePendingTransition(0, R.anim.disappear);
        } else {
          overridePendingTransition(R.anim.push_bottom_in, R.anim.disappear);
        }
      }
    } else {
      // 登录失败
      if (accountInfo != null && accountInfo.systemAccount) {
        // A system-account result starts another fetch with the same visitor token and leaves the
        // page open. The loading dialog was already dismissed at the top.
        LoginManager.getInstance()
            .fetchServiceToken(this, this, visitorServiceToken);
        return;
      }
      // Checked after systemAccount, so a result with both flags retries instead of opening the
      // bind-failure page.
      if (accountInfo != null && accountInfo.useLocal) {
        ClickReporter.reportClick(reportFrom, getPageName(),
            "bind_fail");
        Intent intent = new Intent(this, VisitorBindFailActivity.class);
        intent.putExtra("com.bradatro.h2mgc.rprt_from_app", getPageName());
        intent.putExtra("tiny_account_info", accountInfo);
        intent.putExtra("tiny_game_visitor_serivice_token", visitorServiceToken);
        intent.putExtra("pn_gm_nf", gameInfo);
        LaunchUtils.startActivitySafe(this, intent);
        finishSelf();
        if (DisplayUtil.hasNotch()) {
          overridePendingTransition(0, R.anim.disappear);
        } else {
          overridePendingTransition(R.anim.push_bottom_in, R.anim.disappear);
        }
        return;
      }
      ClickReporter.reportClick(reportFrom, getPageName(),
          statePrefix + "_st_f");
      // Tests the visitor token directly, which matches isBindMode as set in onCreate.
      GameCenterUtil.showToastById(!TextUtils.isEmpty(visitorServiceToken) ?
          R.string.bind_fail : R.string.login_fail);
      finishSelf();
      // The plain failure uses a fade pair on every screen, notched or not.
      overridePendingTransition(R.anim.appear, R.anim.disappear);
    }
  }

}
