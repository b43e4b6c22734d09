package com.belsanex.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;

import com.belsanex.pay.model.PayOrder;
import com.belsanex.pay.network.HttpClient;
import com.belsanex.pay.order.OrderListener;
import com.belsanex.pay.order.OrderService;
import com.belsanex.pay.params.PayParams;

import org.json.JSONObject;

import java.util.Map;

/**
 * Pays an order through WeChat or Alipay: OrderService creates the order, the pay page it returns
 * is opened, and when the paying activity is back in front the order is queried and the
 * PayHandler answered (onPaySuccess once paid, else onError with the SDK's code).
 */
public class PayManager {
    /** OrderService's paymentType values. */
    public static final int PAYMENT_TYPE_WXPAY = 1;
    public static final int PAYMENT_TYPE_ALIPAY = 2;

    private static volatile PayManager instance;
    private Context appContext;

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /** Called once by the application; the SDK's request queue is set up with the first payment. */
    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Pays with the order's payment type, Alipay when it has none. */
    public void pay(Activity activity, PayOrder order, PayHandler handler) {
        if (order != null && order.getPaymentType() == 0) {
            order.setPaymentType(PAYMENT_TYPE_ALIPAY);
        }
        start(activity, order, handler);
    }

    public void payByWeChat(Activity activity, PayOrder order, PayHandler handler) {
        if (order != null) {
            order.setPaymentType(PAYMENT_TYPE_WXPAY);
        }
        start(activity, order, handler);
    }

    private void start(Activity activity, PayOrder order, PayHandler handler) {
        if (activity == null || order == null) {
            handler.onError(-1, "no activity or order");
            return;
        }
        HttpClient.init(appContext);
        OrderService service = new OrderService(order, new PayParams(order));
        service.setListener(new Payment(activity, order, service, handler));
        service.createOrder(order.getPaymentType() == PAYMENT_TYPE_WXPAY ? "wxpay" : "alipay");
    }

    /** One payment in progress. */
    private static class Payment implements OrderListener, Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final PayOrder order;
        private final OrderService service;
        private final PayHandler handler;

        Payment(Activity activity, PayOrder order, OrderService service, PayHandler handler) {
            this.activity = activity;
            this.order = order;
            this.service = service;
            this.handler = handler;
        }

        /** Opens the pay page (a WeChat/Alipay link, or a web page that needs the referer). */
        @Override
        public void openUrl(String payType, String url, String referer) {
            if (TextUtils.isEmpty(url)) {
                handler.onError(3063, "no pay url");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!TextUtils.isEmpty(referer)) {
                Bundle headers = new Bundle();
                headers.putString("Referer", referer);
                intent.putExtra(Browser.EXTRA_HEADERS, headers);
            }
            try {
                activity.getApplication().registerActivityLifecycleCallbacks(this);
                activity.startActivity(intent);
            } catch (Exception e) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                handler.onError(-1, "cannot open " + payType);
            }
        }

        @Override
        public void onError(int errorCode) {
            handler.onError(errorCode, "order error");
        }

        @Override
        public void onPaid(String status, JSONObject orderInfo) {
            handler.onPaySuccess(order.getCpOrderId(), orderInfo);
        }

        /** The pay app reported success: the server's order status decides. */
        @Override
        public void onSuccess(Map<String, Object> payResult) {
            service.queryOrderStatus();
        }

        @Override
        public void onRequestFailed() {
            handler.onError(3060, "network error");
        }

        /** Back from the pay page: ask the server whether the order is paid. */
        @Override
        public void onActivityResumed(Activity resumed) {
            if (resumed == activity) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                service.queryOrderStatus();
            }
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (destroyed == activity) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                service.cancelRequests();
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
