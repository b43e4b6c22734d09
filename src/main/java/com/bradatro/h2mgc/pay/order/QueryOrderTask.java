/*
 * Asks the pay server for the status of an order made by CreateOrderTask, sending the order id
 * stored on the PayOrder, and reports exactly one pay result to the callback on the main thread.
 */
package com.bradatro.h2mgc.pay.order;

import app.net.http.ConfigCache;
import app.net.http.HttpClient;

import app.base.util.log.Logger;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.belsanex.pay.model.PayOrder;
import com.bradatro.h2mgc.channel.ChannelManager;
import com.bradatro.h2mgc.util.DeviceInfo;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class QueryOrderTask extends AsyncTask<Void, Void, JSONObject> {
    private PayOrder payOrder;
    private OrderCallback callback;

    public QueryOrderTask(PayOrder payOrder, OrderCallback callback) {
        this.payOrder = payOrder;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        HttpClient httpClient = new HttpClient("https://api.paygate.example/coin/order/queryOrderStatus");
        httpClient.addParam("fromApp", "tinygame");
        httpClient.addParam("gameId", String.valueOf(payOrder.getGameId()));
        httpClient.addParam("channel", ChannelManager.getInstance().getChannel());
        httpClient.addParam("orderId", payOrder.getOrderId());
        httpClient.addParam("serviceToken", ConfigCache.getInstance().get("tg_service_token"));
        httpClient.addParam("sdkVersion", DeviceInfo.versionName);
        httpClient.addParam("cpOrderInfo", payOrder.getCpOrderInfo());

        HttpClient.ResultCode ret = httpClient.requestWithParams();

        // Returns null for a failed request or a body that is not JSON.
        if (ret == HttpClient.ResultCode.OK) {
            String response = httpClient.getResponse();
            try {
                return new JSONObject(response);
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        // Success needs both a code of 200 and a data status of TRADE_SUCCESS; then only the inner
        // data object is passed on.
        if (jsonObject != null && HttpURLConnection.HTTP_OK == jsonObject.optInt("code")) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null && TextUtils.equals("TRADE_SUCCESS", dataObject.optString("status"))) {
                if (callback != null) {
                    callback.onPayResult(0, dataObject);
                }
                return;
            }
        }

        // Every other case, such as any other status, a missing data object or a null response,
        // yields -1 with the whole response, which may be null.
        if (callback != null) {
            callback.onPayResult(-1, jsonObject);
        }
    }
}
