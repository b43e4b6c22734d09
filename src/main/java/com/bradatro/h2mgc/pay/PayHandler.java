/*
 * Runs a payment requested by a web page. startPayWithInfo builds the order from the page's JSON
 * and fetches the user's wallet, onUserInfo opens the cashier screen, and the cashier's startPay
 * sends the order either to a server-side comis order or to WeChat or Alipay. A comis order is
 * created with CreateOrderTask and confirmed with QueryOrderTask, whose results return through
 * onOrderCreated and onPayResult. Results handled here end in onPaySuccess or onPayFailed, which
 * post a callback message with the page's callback id to the WebView and send a pay report.
 * payInfo is shared by all steps, so startPayWithInfo must run before startPay.
 */
package com.bradatro.h2mgc.pay;

import app.util.AsyncTaskRunner;
import app.util.NetworkUtils;

import app.base.util.log.Logger;
import app.stat.EventTracker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.belsanex.pay.model.PayOrder;
import com.belsanex.reporter.model.Report;
import com.bradatro.h2mgc.channel.ChannelManager;
import com.bradatro.h2mgc.pay.order.QueryOrderTask;
import com.bradatro.h2mgc.pay.order.CreateOrderTask;
import com.bradatro.h2mgc.user.UserInfoCallback;
import com.bradatro.h2mgc.user.UserInfoTask;
import com.bradatro.h2mgc.user.UserWallet;
import com.bradatro.h2mgc.util.DeviceInfo;
import com.bradatro.h2mgc.util.LaunchUtils;
import com.bradatro.h2mgc.webkit.WebUtils;
import com.miui.webkit_api.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHandler extends WxPayBase implements com.belsanex.pay.PayHandler, UserInfoCallback, com.bradatro.h2mgc.pay.order.OrderCallback {
    /**
     * Registered in PayCallbackRegistry when the cashier opens; the intent carries only the
     * returned long token, not this object.
     */
    private PayCallback payCallback = new ForwardingPayCallback(this);
    /**
     * Created only for comis orders. It stays up through both the create and the query request and
     * is dismissed in onPayResult or on a failed onOrderCreated.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by startPay and read by reportEvent; failures before the cashier picks a type report no
     * payType.
     */
    private PayType payType;

    public PayHandler(WebView webView, String gameId, String callbackId) {
        super(webView, gameId, callbackId);
    }

    /**
     * Sends one EVENT_PAY report whose reason is the result code, 0 on success. Only the three
     * known pay types get a payType string, and miOrderId appears only once CreateOrderTask has
     * stored an order id on payInfo. If building the JSON throws, the report is still sent without
     * event params. Example: an Alipay failure with code -4 reports reason -4 and payType alipay.
     */
    private void reportEvent(int code, JSONObject data) {
        Report.Builder builder = new Report.Builder()
                .setEvent("EVENT_PAY");
        if (null != payInfo) {
            builder.setGameId(payInfo.getGameId());
            String channel = payInfo.getChannel();
            if (!TextUtils.isEmpty(channel)) {
                builder.setChannel(channel);
            }
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("reason", code);

            if (null != payType) {
                String payTypeStr = null;
                if (payType == PayType.PAY_TYPE_ALIPAY) {
                    payTypeStr = "alipay";
                } else if (payType == PayType.PAY_TYPE_WXWAPPAY) {
                    payTypeStr = "wxpay";
                } else if (payType == PayType.PAY_TYPE_QQWAPPAY) {
                    payTypeStr = "qqpay";
                }
                if (null != payTypeStr) {
                    jsonObject.put("payType", payTypeStr);
                }
            }

            if (null != payInfo) {
                jsonObject.put("cpOrderInfo", payInfo.getCpOrderInfo());
                String orderId = payInfo.getOrderId();
                if (!TextUtils.isEmpty(orderId)) {
                    jsonObject.put("miOrderId", orderId);
                }
            }

            if (null != data) {
                jsonObject.put("data", data);
            }
            builder.setEventParam(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        builder.create().send();
    }

    /**
     * Posts retCode and errMsg to the page, counts the failure and reports it; any exception is
     * caught and printed.
     */
    @Override
    protected void onPayFailed(int code, String message) {
        try {
            JSONObject response = new JSONObject();
            response.put("__msg_type", "callback");
            response.put("__callback_id", callbackId);

            JSONObject params = new JSONObject();
            params.put("retCode", code);
            params.put("errMsg", message);
            response.put("__params", params);

            WebUtils.sendMessageToClient(webViewRef.get(), response.toString());
            // 统计付费失败
            EventTracker.trackEvent("pay", String.valueOf(code));
            reportEvent(code, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of a comis order, called by QueryOrderTask. Code 0 means the server reported
     * TRADE_SUCCESS and gives a success with the game's cpOrderId; any other code fails with the
     * raw response JSON as the message, or null if there was none.
     */
    @Override
    public void onPayResult(int code, JSONObject jsonData) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (code == 0) {
            onPaySuccess(payInfo.getCpOrderId(), jsonData);
        } else {
            onPayFailed(code, jsonData == null ? null : jsonData.toString());
        }
    }

    /**
     * Called by CreateOrderTask. On success the dialog is only relabelled, because the status
     * query follows with the same PayOrder, which now holds the server's order id; on failure the
     * dialog closes and the code, -1 or -4, goes to the page.
     */
    @Override
    public void onOrderCreated(int retCode, JSONObject jsonData, PayOrder payOrder) {
        if (retCode == 0) {
            if (progressDialog != null) {
                progressDialog.setMessage("正在查询订单信息...");
            }
            // 查询订单信息
            AsyncTaskRunner.executeOnPrimarySafely(new QueryOrderTask(payOrder, this));
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            onPayFailed(retCode, jsonData == null ? null : jsonData.toString());
        }
    }

    /**
     * Mirrors the failure message with retCode 0, adding cpOrderId and data only when present.
     */
    @Override
    public void onPaySuccess(String cpOrderId, JSONObject data) {
        Logger.info("pay success", cpOrderId);
        try {
            JSONObject response = new JSONObject();
            response.put("__msg_type", "callback");
            response.put("__callback_id", callbackId);

            JSONObject params = new JSONObject();
            params.put("retCode", 0);
            params.put("errMsg", "success");
            if (cpOrderId != null) {
                params.put("cpOrderId", cpOrderId);
            }
            if (data != null) {
                params.put("data", data);
            }

            response.put("__params", params);
            WebUtils.sendMessageToClient(webViewRef.get(), response.toString());
            reportEvent(0, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * After UserInfoTask: a null wallet fails with -1; otherwise the cashier opens with the order,
     * the callback token and the game id.
     */
    @Override
    public void onUserInfo(UserWallet userWallet) {
        if (userWallet == null) {
            onPayFailed(-1, "get base userinfo fail");
        } else {
            Intent intent = new Intent(activityRef.get(), CashierActivity.class);
            intent.putExtra("payInfo", payInfo);
            long token = PayCallbackRegistry.register(payCallback);
            intent.putExtra("_callback", token);
            // Wallet figures are passed only when the amount exceeds 9: 10 gets them, 9 does not.
            if (payInfo.getAmount() > 9) {
                intent.putExtra("comics_money", userWallet.comicsMoney);
                intent.putExtra("comics_number", userWallet.comicsNumber);
            }
            intent.putExtra("ty_game_id", gameId);
            LaunchUtils.startActivitySafe(activityRef.get(), intent);
        }
    }

    // The cashier passes the comis deduction and the chosen coupon; the price itself stays as is.
    public void startPay(PayType payType, long comicsMoney, long couponId) {
        // Called from the cashier after onUserInfo. The choices are stored before the activity and
        // network checks, so a failure report still names the pay type.
        this.payType = payType;
        payInfo.setComicsMoney(comicsMoney);
        payInfo.setPersonalCertId(couponId);
        if (activityRef == null || activityRef.get() == null) {
            onPayFailed(-1, "Activity is destroy.");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activityRef.get())) {
            onPayFailed(-4, "no network");
            return;
        }

        // Comis covering the whole price is a comis order; anything left goes through WeChat/Alipay.
        if (payInfo.getAmount() == comicsMoney) {
            // Exact equality decides: amount 30 with comicsMoney 30 takes this path, comicsMoney
            // 20 does not. The dialog cannot be cancelled, so the user waits for both server
            // requests.
            progressDialog = new ProgressDialog(activityRef.get());
            progressDialog.setMessage("正在获取订单信息...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            AsyncTaskRunner.executeOnPrimarySafely(new CreateOrderTask(payInfo, this));
            return;
        }
        try {
            // Each supported branch returns; only an unsupported type or a thrown exception
            // reaches onError(-1, null) below. WeChat availability is checked asynchronously and
            // answered in onWeChatChecked.
            if (PayType.PAY_TYPE_WXWAPPAY == payType) {
                AsyncTaskRunner.executeOnPrimarySafely(new WeChatAvailabilityTask(this));
                return;
            } else if (PayType.PAY_TYPE_ALIPAY == payType) {
                com.belsanex.pay.PayManager.getInstance().pay(activityRef.get(), payInfo, this);
                EventTracker.trackEvent("pay", "alipay");
                return;
            } else {
                Logger.error("can not support pay type");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        onError(-1, null);
    }

    /**
     * First step: builds payInfo from the page's JSON, stamps the current channel and SDK version
     * on it, then fetches the wallet for onUserInfo. A null JSON fails with -1 like a missing
     * activity, a non-positive amount with -5, and no network with -4.
     */
    public void startPayWithInfo(JSONObject jsonInfo, String signature) {
        if (activityRef == null || activityRef.get() == null || jsonInfo == null) {
            onPayFailed(-1, "Activity is destroy.");
            return;
        }

        payInfo = PayOrder.fromJson(jsonInfo);
        if (payInfo.getAmount() <= 0) {
            onPayFailed(-5, "error value");
            return;
        }

        if (payInfo != null) {
            payInfo.setChannel(ChannelManager.getInstance().getChannel());
            payInfo.setSdkVersion(DeviceInfo.versionName);
        }

        if (!NetworkUtils.isNetworkAvailable(activityRef.get())) {
            onPayFailed(-4, "no network");
            return;
        }
        AsyncTaskRunner.executeOnPrimarySafely(new UserInfoTask(this));
    }

    /**
     * Counts a WeChat attempt before the base class handles the check result.
     */
    @Override
    public void onWeChatChecked(boolean isSupport) {
        EventTracker.trackEvent("pay", "wxpay");
        super.onWeChatChecked(isSupport);
    }

    /**
     * 185 becomes -2 and 3060 becomes -4, the code startPay uses for no network; other codes pass
     * through unchanged.
     */
    @Override
    public void onError(int code, String message) {
        Logger.info("pay error", "code=" + code + ";message=" + message);
        // map pay SDK error codes to the codes returned to the page
        if (185 == code) {
            code = -2;
        } else if (3060 == code) {
            code = -4;
        }

        onPayFailed(code, message);
    }
}
