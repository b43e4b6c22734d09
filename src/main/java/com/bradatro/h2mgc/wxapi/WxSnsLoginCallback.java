/*
 * Handles each outcome of the Xiaomi SNS login started by WXEntryActivity.startSnsLogin, reading
 * the activity's report source, game info and visitor token directly. A non-null success registers
 * the account and asks LoginManager for a service token, and the activity's onReceiveValue takes
 * over from there. Each other outcome ends with activity.finishSelf, and outcomes that need more
 * user action first open a follow-up page carrying the visitor token and game info.
 */
package com.bradatro.h2mgc.wxapi;

import android.content.Intent;
import android.widget.Toast;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.ui.PhoneQuickLoginActivity;
import com.bradatro.h2mgc.account.ui.WxBindActivity;
import com.bradatro.h2mgc.account.ui.WxWebLoginBindActivity;
import com.bradatro.h2mgc.account.xiaomi.LoginRiskLauncher;
import com.bradatro.h2mgc.report.ClickReporter;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.snscorelib.SNSManager;
import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.utils.AuthenticatorUtil;

class WxSnsLoginCallback implements SNSManager.SNSLoginCallback {

  /**
   * Package access to the activity's fields lets each outcome forward its token and game info
   * without copies.
   */
  final WXEntryActivity activity;

  WxSnsLoginCallback(WXEntryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onBindLimit() {
    ClickReporter.reportClick(activity.reportFrom, activity.getPageName(),
        "login_by_wx_bind_limit");
    // A long toast is used here, unlike the short ones on the other failures.
    GameCenterUtil.showToastById(R.string.err_wx_bind_limit, Toast.LENGTH_LONG);
    activity.finishSelf();
  }

  @Override
  public void onNeedLoginForBind(SNSBindParameter bindParameter) {
    ClickReporter.reportClick(activity.reportFrom, activity.getPageName(),
        "login_by_wx_need_bind");
    Toast.makeText(activity, "请绑定您的小米账号", Toast.LENGTH_LONG).show();
    // The bind parameter is stored on WxBindActivity before launching, because the intent carries
    // only the BIND_WX_MODE flag, not the parameter.
    WxBindActivity.setBindParameter(bindParameter);
    LoginManager.getInstance().switchToLocal();
    Intent intent = new Intent(activity, PhoneQuickLoginActivity.class);
    intent
        .putExtra("tiny_game_visitor_serivice_token", activity.visitorServiceToken);
    intent.putExtra("com.bradatro.h2mgc.rprt_from_app", activity.getPageName());
    intent.putExtra("pn_gm_nf", activity.gameInfo);
    intent.putExtra("BIND_WX_MODE", true);
    LaunchUtils.startActivitySafe(activity, intent);
    activity.finishSelf();
  }

  @Override
  public void onNeedNotificationException(String message, String url) {
    // The risk page gets the url together with the page name, visitor token and game info it needs
    // to continue the flow.
    LoginRiskLauncher.launch(activity, url, activity.getPageName(), activity.visitorServiceToken,
        activity.gameInfo);
    activity.finishSelf();
  }

  @Override
  public void onNetWorkErrorException() {
    GameCenterUtil.showToastById(R.string.err_network_exception, Toast.LENGTH_SHORT);
    // The page and its loading dialog close, as on every other outcome.
    activity.finishSelf();
  }

  @Override
  public void onRedirectToWebLogin(SNSBindParameter parameter) {
    Intent intent = new Intent(activity, WxWebLoginBindActivity.class);
    // Unlike the need-bind path, the bind parameter travels in the intent itself, and the visitor
    // token goes under two keys.
    intent.putExtra("sns_param", parameter);
    intent.putExtra("com.bradatro.h2mgc.rprt_from_app", activity.getPageName());
    intent.putExtra("tiny_game_visitor_serivice_token", activity.visitorServiceToken);
    intent.putExtra("guest_seivice_token", activity.visitorServiceToken);
    intent.putExtra("pn_gm_nf", activity.gameInfo);
    LaunchUtils.startActivitySafe(activity, intent);
    activity.finishSelf();
  }

  @Override
  public void onSnsLoginFailed(int code, String message) {
    ClickReporter.reportClick(activity.reportFrom, activity.getPageName(),
        "login_by_wx_fail");
    GameCenterUtil.showToastById(R.string.err_wx_login_fail, Toast.LENGTH_SHORT);
    activity.finishSelf();
  }

  @Override
  public void onSnsLoginSucess(AccountInfo info) {
    // A null account counts as an unknown failure and closes the page.
    if (info != null) {
      ClickReporter.reportClick(activity.reportFrom, activity.getPageName(),
          "login_by_wx_succ");
      // The account is written to the system account manager before the token fetch, which
      // receives the activity both as context and as receiver.
      AuthenticatorUtil.addOrUpdateAccountManager(activity, info);
      LoginManager.getInstance()
          .fetchServiceToken(activity, activity, activity.visitorServiceToken);
    } else {
      GameCenterUtil.showToastById(R.string.login_unknown, Toast.LENGTH_SHORT);
      activity.finishSelf();
    }
  }
}
