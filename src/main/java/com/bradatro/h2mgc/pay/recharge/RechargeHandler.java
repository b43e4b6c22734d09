/*
 * Runs a recharge payment requested from a web page and answers that page through a callback
 * message. startRecharge checks the order and the network and builds a PayOrder. It then logs in
 * first through OrderLoginTask, or goes straight to onLoginSucceeded when a session is cached;
 * that step either checks WeChat availability or hands the order to PayManager. Success and
 * failure both post a JSON message with __callback_id and a retCode to the WebView and send an
 * EVENT_RECHARGE report. payInfo, callbackId and the web view and activity references come from
 * WxPayBase.
 */
package com.bradatro.h2mgc.pay.recharge;

import android.text.TextUtils;

import app.util.AppContext;
import app.util.AsyncTaskRunner;
import app.util.NetworkUtils;
import app.net.http.ConfigCache;
import app.base.util.log.Logger;
import app.stat.EventTracker;

import com.belsanex.pay.PayHandler;
import com.belsanex.pay.PayManager;
import com.belsanex.pay.model.PayOrder;
import com.belsanex.reporter.model.Report;
import com.bradatro.h2mgc.channel.ChannelManager;
import com.bradatro.h2mgc.pay.WeChatAvailabilityTask;
import com.bradatro.h2mgc.pay.WxPayBase;
import com.bradatro.h2mgc.util.DeviceInfo;
import com.bradatro.h2mgc.webkit.WebUtils;
import com.miui.webkit_api.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHandler extends WxPayBase implements PayHandler, RechargeCallback {
  private RechargeOrder order;
  private String extraParam;

  public RechargeHandler(WebView webView, JSONObject orderInfo, String callbackId, String gameId){
    super(webView,gameId,callbackId);
    order = RechargeOrder.fromJson(orderInfo);
  }

  /**
   * Each report carries the retCode as reason, adds the order ids when payInfo exists, and adds a
   * payType only for paymentType 1 or 2. If building the JSON fails, the report is still sent,
   * just without event params.
   */
  private void reportRecharge(int reason, JSONObject data){
    Report.Builder reportBuilder = new Report.Builder().setEvent("EVENT_RECHARGE");
    reportBuilder.setChannel(ChannelManager.getInstance().getChannel());
    try {
      JSONObject jo = new JSONObject();
      jo.put("reason",reason);
      if(null!=payInfo){
        String miOrderId = payInfo.getMiOrderId();
        if(!TextUtils.isEmpty(miOrderId)){
          jo.put("miOrderId",miOrderId);
        }
        jo.put("productCode",payInfo.getProductCode());
      }
      if(null!=order){
        if(1==order.paymentType){
          jo.put("payType","wxpay");
        } else if(2==order.paymentType){
          jo.put("payType","alipay");
        }
      }
      if(null!=data){
        jo.put("data",data);
      }
      reportBuilder.setEventParam(jo);
    } catch(JSONException e){
      e.printStackTrace();
    }
    reportBuilder.create().send();
  }

  @Override
  public void onLoginFailed() {
    onPayFailed(-1,"sdk login fail");
  }

  /**
   * Every failure path ends here: the page receives retCode and errMsg under __params, and then
   * the same code is reported. Exceptions are only printed, so if sending the message throws, the
   * report is skipped.
   */
  @Override
  protected void onPayFailed(int ret, String msg) {
    try {
      JSONObject jo = new JSONObject();
      jo.put("__msg_type", "callback");
      jo.put("__callback_id", callbackId);

      JSONObject params = new JSONObject();
      params.put("retCode", ret);
      params.put("errMsg", msg);
      jo.put("__params", params);
      WebUtils.sendMessageToClient(webViewRef.get(), jo.toString());

      reportRecharge(ret,null);
    } catch(Throwable e){
      e.printStackTrace();
    }
  }

  public void startRecharge(String param){
    extraParam=param;
    Report reportPV = new Report.Builder().setEvent("EVENT_PV")
        .setChannel(ChannelManager.getInstance().getChannel()).setPage("recharge").create();
    reportPV.send();

    // A null order comes from fromJson when orderInfo was null.
    if(null==order){
      onPayFailed(-1,"param error");
      return;
    }

    if(!NetworkUtils.isNetworkAvailable(AppContext.getAppContext())){
      onPayFailed(-4,"no network");
      return;
    }

    payInfo = new PayOrder();
    payInfo.setChannel(ChannelManager.getInstance().getChannel());
    payInfo.setSdkVersion(DeviceInfo.versionName);
    payInfo.setDevAppId("YOUR_DEV_APP_ID");
    payInfo.setProductCode(order.productCode);
    payInfo.setRecharge(true);
    payInfo.setReturnUrl(order.returnUrl);
    payInfo.setPaymentType(order.paymentType);
    payInfo.setAmount(order.payMoney);

    // The cached session decides whether the login round trip is needed; OrderLoginTask stores a
    // new session when its login succeeds.
    String session = ConfigCache.getInstance().get("session");
    if(TextUtils.isEmpty(session)){
      AsyncTaskRunner.executeOnPrimarySafely(new OrderLoginTask(this));
    } else {
      onLoginSucceeded();
    }
  }

  @Override
  public void onPaySuccess(String orderNo, JSONObject data) {
    Logger.debug("recharge success",orderNo);
    try {
      JSONObject jo = new JSONObject();
      jo.put("__msg_type", "callback");
      jo.put("__callback_id", callbackId);

      JSONObject params = new JSONObject();
      // retCode 0 marks success. cpOrderId and data are added only when non-null, and the payInfo
      // order id only when non-empty.
      params.put("retCode", 0);
      params.put("errMsg", "success");
      if(null!=orderNo){
        params.put("cpOrderId",orderNo);
      }
      if(null!=payInfo){
        final String miOrderId = payInfo.getMiOrderId();
        if(!TextUtils.isEmpty(miOrderId)){
          params.put("miOrderId",miOrderId);
        }
      }
      if(null!=data){
        params.put("data",data);
      }
      jo.put("__params", params);
      WebUtils.sendMessageToClient(webViewRef.get(), jo.toString());

      reportRecharge(0,data);
    } catch(Throwable e){
      e.printStackTrace();
    }
  }

  @Override
  public void onWeChatChecked(boolean isSupport) {
    // Tracked before the base class acts on the check result.
    EventTracker.trackEvent("recharge","wxpay");
    super.onWeChatChecked(isSupport);
  }

  @Override
  public void onLoginSucceeded() {
    // paymentType 1 goes through the WeChat availability check and onWeChatChecked; any other
    // value is paid directly.
    if(1==order.paymentType){
      AsyncTaskRunner.executeOnBackupSafely(new WeChatAvailabilityTask(this));
    } else {
      PayManager.getInstance().pay(activityRef.get(), payInfo, this);
      EventTracker.trackEvent("recharge","alipay");
    }
  }

  @Override
  public void onError(int code, String message) {
    Logger.debug("recharge error", "code="+code+";message="+message);
    // Two payment error codes are remapped before they reach the page. 185 becomes -2, and 3060
    // becomes -4, the code startRecharge uses when the network is down. All other codes pass
    // through unchanged.
    if(185 == code){
      code = -2;
    } else if(3060==code){
      code = -4;
    }
    onPayFailed(code,message);
  }

}
