/*
 * Creates a comis order on the pay server in the background and hands the result to an
 * OrderCallback on the main thread. doInBackground posts the order's game, channel, comis amount
 * and cpOrderInfo with the cached service token, returning the parsed response or null.
 * onPostExecute turns that into a result code and, on success, writes the server's order id into
 * the same PayOrder so QueryOrderTask can send it.
 */
package com.bradatro.h2mgc.pay.order;

import app.net.http.ConfigCache;
import app.net.http.HttpClient;
import app.util.AppContext;
import app.util.NetworkUtils;

import app.base.util.log.Logger;

import android.os.AsyncTask;

import com.belsanex.pay.model.PayOrder;
import com.bradatro.h2mgc.channel.ChannelManager;
import com.bradatro.h2mgc.util.DeviceInfo;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class CreateOrderTask extends AsyncTask<Void, Void, JSONObject> {
    private PayOrder payOrder;
    private OrderCallback callback;

    public CreateOrderTask(PayOrder payOrder, OrderCallback callback) {
        this.payOrder = payOrder;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        HttpClient httpClient = new HttpClient("https://api.paygate.example/coin/order/createOrder");
        httpClient.addParam("paymentType", String.valueOf(5));
        httpClient.addParam("fromApp", "tinygame");
        httpClient.addParam("gameId", String.valueOf(payOrder.getGameId()));
        httpClient.addParam("channel", ChannelManager.getInstance().getChannel());
        httpClient.addParam("serviceToken", ConfigCache.getInstance().get("tg_service_token"));
        httpClient.addParam("sdkVersion", DeviceInfo.versionName);
        httpClient.addParam("comicsMoney", String.valueOf(payOrder.getComicsMoney()));
        httpClient.addParam("cpOrderInfo", payOrder.getCpOrderInfo());

        HttpClient.ResultCode ret = httpClient.requestWithParams();

        // Null stands for any failure here: a request that is not OK or a body that is not JSON.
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
        // With no response the code is -4 if the device is offline at this moment, -1 otherwise.
        if (jsonObject == null) {
            if (callback != null) {
                callback.onOrderCreated(NetworkUtils.isNetworkAvailable(AppContext.getAppContext()) ? -1 : -4, null, payOrder);
            }
            return;
        }

        // optInt gives 0 when code is absent, so such a body counts as a failure.
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        // Without data there is no order id: a failure like any other code.
        if (HttpURLConnection.HTTP_OK == code && jsonObject.optJSONObject("data") != null) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            String orderId = dataObject.optString("orderId");
            // Mutates the caller's PayOrder; in PayHandler this is payInfo, so later reports carry
            // the id as miOrderId.
            payOrder.setOrderId(orderId);
            if (callback != null) {
                callback.onOrderCreated(0, jsonObject, payOrder);
            }
        } else {
            if (callback != null) {
                callback.onOrderCreated(-1, jsonObject, payOrder);
            }
        }
    }
}
