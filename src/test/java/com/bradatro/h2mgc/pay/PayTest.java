/*
 * Drives the payment flow the way the game page does, through bridge calls on a BaseWebViewClient.
 * It checks the orders BackendServer records and the answers written back to the WebView. Each
 * test starts with a stored service token, privacy consent and a blank host Activity whose started
 * intents stand for the cashier, pay pages and dialogs. pageMessage decodes the last javascript
 * URL loaded into the WebView, so a fresh WebView clears earlier answers. Amounts are in cents, as
 * 1000 shows as ¥10.00.
 */
package com.bradatro.h2mgc.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Browser;
import android.util.Base64;
import android.widget.TextView;

import app.net.http.ConfigCache;

import com.belsanex.pay.model.PayOrder;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.account.LoginManager;
import com.bradatro.h2mgc.account.TinyAccountInfo;
import com.bradatro.h2mgc.server.BackendServer;
import com.bradatro.h2mgc.ui.TinyHomeWebKitActivity;
import com.bradatro.h2mgc.webkit.BaseWebViewClient;
import com.miui.webkit_api.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Rule
    public BackendServer backend = new BackendServer();

    private ActivityController<Activity> host;
    private WebView webView;
    /**
     * Each entry is one cashier answer: result code, pay type, fee and coupon id, in that order.
     */
    private final List<Object[]> choices = new ArrayList<>();

    @Before
    public void setUp() {
        ConfigCache.getInstance().put("tg_service_token", "token-alice");
        ConfigCache.getInstance().put("prvcy_agree", "1");
        // setup takes the host to resumed, so later pause().resume() calls mimic leaving for a pay
        // app and coming back.
        host = Robolectric.buildActivity(Activity.class).setup();
        webView = new WebView(host.get());
    }

    /**
     * Polls up to 500 times, idling the main looper before each 20 ms sleep (about 10 seconds),
     * and fails if done never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ok);
    }

    /** The last message WebUtils sent the page, decoded; null when none. */
    private JSONObject pageMessage() throws Exception {
        // Null means nothing has been sent to this WebView yet.
        String url = shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl();
        if (url == null) {
            return null;
        }
        String prefix = "javascript:JsBridge._handleMessageFromClient('";
        assertTrue(url, url.startsWith(prefix));
        // Strips the bridge prefix and the three closing characters, then Base64-decodes the rest
        // with default flags into the JSON message.
        return new JSONObject(new String(Base64.decode(url.substring(prefix.length(), url.length() - 3), 0)));
    }

    /** A cashier opened as PayHandler opens it, answering into choices. */
    private CashierActivity cashier(String order, long comicsMoney) throws Exception {
        // The extras are the parsed order, a registered callback handle, the comis balance in
        // cents and the game id.
        Intent intent = new Intent(host.get(), CashierActivity.class)
                .putExtra("payInfo", PayOrder.fromJson(new JSONObject(order)))
                .putExtra("_callback", PayCallbackRegistry.register((code, type, fee, coupon) -> choices.add(new Object[]{code, type, fee, coupon})))
                .putExtra("comics_money", comicsMoney)
                .putExtra("ty_game_id", "1001");
        return Robolectric.buildActivity(CashierActivity.class, intent).setup().get();
    }

    /** The page's bridge call, as the game page's client takes it (one call per 300 ms). */
    private void bridge(String callbackId, String call) throws Exception {
        Thread.sleep(310);
        // Each call gets a fresh client with page id 1001. client_method_execute receives the JSON
        // call and the callback id that the answer must carry.
        BaseWebViewClient client = new BaseWebViewClient(null, null) { };
        client.setPageId("1001");
        client.client_method_execute(webView, "e", callbackId, new JSONObject(call));
    }

    /** From the page's h5_pay to the cashier PayHandler opens, to its pay button. */
    private void payWithComis(String callbackId) throws Exception {
        bridge(callbackId, "{method:'h5_pay',param:{gameId:'1001',gameName:'Star Drift',amount:1000,cpOrderId:'cp-1',"
                + "cpOrderInfo:'sword',payChannels:['wxpay','alipay']}}");
        final Intent[] started = new Intent[1];
        // The cashier is started from the host, so the test waits for that intent and builds the
        // activity from it.
        await(() -> (started[0] = shadowOf(host.get()).getNextStartedActivity()) != null);
        assertEquals(CashierActivity.class.getName(), started[0].getComponent().getClassName());
        // alice's 12.50 of comis covers the 10.00 price: a comis-only payment, checked from the start
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, started[0]).setup().get();
        assertEquals("¥0.00", ((TextView) cashier.findViewById(R.id.pay_value)).getText().toString());
        // Paying entirely with comis finishes the cashier as soon as pay is clicked.
        cashier.findViewById(R.id.pay_btn).performClick();
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void purchaseAnswersThePageUnpaidThenPaidOnceTheOrderIsMarked() throws Exception {
        payWithComis("cb-7");
        // message() wraps pageMessage so that it can be polled inside a lambda.
        await(() -> message() != null);
        JSONObject unpaid = pageMessage();
        assertEquals("cb-7", unpaid.getString("__callback_id"));
        // No order is marked paid yet, so the first answer is the unpaid one, retCode -1.
        assertEquals(-1, unpaid.getJSONObject("__params").getInt("retCode"));
        JSONObject order = backend.orders().values().iterator().next();
        // The recorded order has payment type 5 and the whole price of 1000 as comis money.
        assertEquals("5", order.getString("paymentType"));
        assertEquals("1000", order.getString("comicsMoney"));
        assertEquals("sword", order.getString("cpOrderInfo"));

        // A new WebView has no loaded URL, so the next page message can only be the answer to the
        // second purchase.
        webView = new WebView(host.get());
        payWithComis("cb-8");
        // Waits until the second order reaches the backend before marking every order paid.
        // Otherwise the check for cb-8 could run before its order is paid.
        for (int i = 0; i < 500 && backend.orders().size() < 2; i++) {
            Thread.sleep(20);
        }
        for (String id : backend.orders().keySet()) {
            backend.markPaid(id);
        }
        await(() -> message() != null);
        JSONObject paid = pageMessage();
        assertEquals("cb-8", paid.getString("__callback_id"));
        assertEquals(0, paid.getJSONObject("__params").getInt("retCode"));
        // The paid answer echoes the page's cpOrderId.
        assertEquals("cp-1", paid.getJSONObject("__params").getString("cpOrderId"));
    }

    private JSONObject message() {
        try {
            return pageMessage();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void couponPurchaseGoesThroughAlipayWithTheCouponAsCouponAndStaysUnpaid() throws Exception {
        PayHandler handler = new PayHandler(webView, "1001", "cb-11");
        // Registers the order info first; startPay then supplies the cashier's choice directly,
        // without opening CashierActivity.
        handler.startPayWithInfo(new JSONObject("{gameId:'1001',amount:1000,cpOrderId:'cp-2',cpOrderInfo:'shield'}"), "ch");
        // the cashier's choice, as its PayCallback hands it over: Alipay, no comis, coupon 503
        handler.startPay(PayType.PAY_TYPE_ALIPAY, 0, 503);
        // Choosing Alipay ends in an ACTION_VIEW intent from the host, and polling drains any
        // intents started before it.
        await(() -> {
            Intent started = shadowOf(host.get()).getNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction());
        });
        JSONObject order = backend.orders().values().iterator().next();
        // The order goes as type 2, with the coupon id as personalCertId and no comicsMoney field.
        assertEquals("2", order.getString("paymentType"));
        assertEquals("503", order.getString("personalCertId"));
        assertFalse(order.has("comicsMoney"));
        // Pausing and resuming the host stands for coming back from the pay page, after which the
        // page gets its answer.
        host.pause().resume();
        await(() -> message() != null);
        assertEquals("cb-11", pageMessage().getString("__callback_id"));
        // The order is never marked paid, and the answer comes with retCode 3064.
        assertEquals(3064, pageMessage().getJSONObject("__params").getInt("retCode"));
    }

    @Test
    public void cashierComisTogglesAndPaysTheRestThroughTheOnlyChannel() throws Exception {
        CashierActivity cashier = cashier("{gameId:'1001',gameName:'Star Drift',amount:1000,payChannels:['alipay']}", 500);
        TextView payValue = cashier.findViewById(R.id.pay_value);
        // 500 of comis applied by default leaves 1000 - 500 = ¥5.00 to pay; the click unchecks
        // comis and shows the full ¥10.00.
        assertEquals("¥5.00", payValue.getText().toString());
        cashier.findViewById(R.id.comis_layout).performClick();
        assertEquals("¥10.00", payValue.getText().toString());
        cashier.findViewById(R.id.comis_layout).performClick();
        // With comis checked again, the single choice is code 0, Alipay as the only channel, fee
        // 500 and coupon 0.
        cashier.findViewById(R.id.pay_btn).performClick();
        assertEquals(1, choices.size());
        assertEquals(0, choices.get(0)[0]);
        assertEquals(PayType.PAY_TYPE_ALIPAY, choices.get(0)[1]);
        assertEquals(500L, choices.get(0)[2]);
        assertEquals(0L, choices.get(0)[3]);
    }

    @Test
    public void cashierWithCouponsOfferedKeepsWeChatWhileComisIsUnchecked() throws Exception {
        // 10.00 of comis would cover the 4.00 price, but comis starts unchecked while coupons are offered
        CashierActivity cashier = cashier("{gameId:'1001',gameName:'Star Drift',amount:400,availCouponCount:2,payChannels:['wxpay','alipay']}", 1000);
        // Comis is not applied, so a channel payment is still needed and WeChat Pay stays on
        // offer.
        assertEquals(android.view.View.VISIBLE, cashier.findViewById(R.id.wxpay_layout).getVisibility());
    }

    @Test
    public void cashierOverThePayLimitStaysOpenUntilComisBringsThePaymentWithinIt() throws Exception {
        CashierActivity cashier = cashier("{gameId:'1001',gameName:'Star Drift',amount:1000,payChannels:['wxpay'],"
                + "payLimit:{maxAmount:6,message:'Limit 6.00'}}", 500);
        // This click unchecks comis, so 10.00 exceeds the 6.00 limit; pay keeps the cashier open
        // and sends no choice.
        cashier.findViewById(R.id.comis_layout).performClick();
        cashier.findViewById(R.id.pay_btn).performClick();
        assertFalse(cashier.isFinishing());
        assertTrue(choices.isEmpty());
        // with the comis deduction the rest (5.00) is within the limit
        cashier.findViewById(R.id.comis_layout).performClick();
        cashier.findViewById(R.id.pay_btn).performClick();
        // The only channel, wxpay, is handed over as the WeChat wap pay type.
        assertEquals(PayType.PAY_TYPE_WXWAPPAY, choices.get(0)[1]);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void rechargeOpensThePayPageAndAnswersOnceBackAndPaid() throws Exception {
        // The recharge runs with a saved account and no stored session, unlike the WeChat case,
        // which sets one.
        LoginManager.getInstance().saveAccountInfo(new TinyAccountInfo("10001", "token-alice"));
        ConfigCache.getInstance().remove("session");
        bridge("cb-9", "{method:'h5_pay',param:{type:'charge',paymentType:2,payMoney:600,productCode:'coin_6',"
                + "returnUrl:'https://pages.example/back'}}");
        final Intent[] page = new Intent[1];
        await(() -> (page[0] = shadowOf(host.get()).getNextStartedActivity()) != null);
        String orderId = backend.orders().keySet().iterator().next();
        // The pay page opens at the backend's Alipay H5 URL for the new order id, with a Referer
        // in the browser headers extra.
        assertEquals("https://mclient.alipay.example/h5pay?orderId=" + orderId, page[0].getDataString());
        assertEquals("https://api.coinshop.example", page[0].getBundleExtra(Browser.EXTRA_HEADERS).getString("Referer"));
        assertEquals("coin_6", backend.orders().get(orderId).getString("productCode"));
        // No answer is sent until the order is paid and the host resumes.
        assertNull(message());

        backend.markPaid(orderId);
        host.pause().resume();
        await(() -> message() != null);
        JSONObject paid = pageMessage();
        assertEquals("cb-9", paid.getString("__callback_id"));
        assertEquals(0, paid.getJSONObject("__params").getInt("retCode"));
        // The paid answer carries retCode 0 and the backend order id as miOrderId.
        assertEquals(orderId, paid.getJSONObject("__params").getString("miOrderId"));
    }

    @Test
    public void hookPayOpensTheLinkInTheWebkitOrInAlipayOnlyOnceInstalled() throws Exception {
        String alipay = "{method:'hook_pay',param:{routeUrl:'alipays://platformapi/startapp?o=1',payWay:2,payUrlType:2}}";
        bridge("cb-12", alipay);
        // While the Alipay package is not installed, the alipays link starts no activity.
        assertNull(shadowOf(host.get()).getNextStartedActivity());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.eg.android.AlipayGphone";
        shadowOf(host.get().getPackageManager()).installPackage(app);
        bridge("cb-12", alipay);
        assertEquals("alipays://platformapi/startapp?o=1", shadowOf(host.get()).getNextStartedActivity().getDataString());
        // payUrlType 1 opens an https link in the app's own webkit activity through a
        // tinygamecenter openwebkit URL, with the raw link in web_kit.
        bridge("cb-12", "{method:'hook_pay',param:{routeUrl:'https://mclient.alipay.com/pay?o=1',payWay:2,payUrlType:1}}");
        Intent inWebkit = shadowOf(host.get()).getNextStartedActivity();
        assertEquals("tinygamecenter://openwebkit/https://mclient.alipay.com/pay?o=1", inWebkit.getDataString());
        assertEquals(TinyHomeWebKitActivity.class.getName(), inWebkit.getComponent().getClassName());
        assertEquals("https://mclient.alipay.com/pay?o=1", inWebkit.getStringExtra("web_kit"));
    }

    @Test
    public void rechargeByWeChatWithoutWeChatFailsAndTellsTheUser() throws Exception {
        ConfigCache.getInstance().put("session", "S-old");
        bridge("cb-10", "{method:'h5_pay',param:{type:'charge',paymentType:1,productCode:'coin_6'}}");
        await(() -> message() != null);
        // The page is answered with retCode -3, and UnavailableWXDlg is started to tell the user.
        assertEquals(-3, pageMessage().getJSONObject("__params").getInt("retCode"));
        Intent dialog = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(UnavailableWXDlg.class.getName(), dialog.getComponent().getClassName());
        UnavailableWXDlg shown = Robolectric.buildActivity(UnavailableWXDlg.class, dialog).setup().get();
        // Pressing the dialog's positive button and draining the looper finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown.isFinishing());
    }
}
