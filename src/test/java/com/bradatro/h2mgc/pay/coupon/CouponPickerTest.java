/*
 * Checks coupon handling around the cashier. It covers the default coupon choice and picking
 * another one in AvailCouponListActivity, whose result is routed back. It also checks the picker's
 * list order, a CouponInfo Parcel round trip and CouponComparator on its own. The cashier is built
 * directly with a PayCallbackRegistry callback that records the coupon id handed to payment, and
 * coupon lists come from the BackendServer rule.
 */
package com.bradatro.h2mgc.pay.coupon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import app.net.http.ConfigCache;

import com.belsanex.pay.model.PayOrder;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.data.CouponInfo;
import com.bradatro.h2mgc.pay.CashierActivity;
import com.bradatro.h2mgc.pay.PayCallbackRegistry;
import com.bradatro.h2mgc.server.BackendServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CouponPickerTest {
    @Rule
    public BackendServer backend = new BackendServer();

    /**
     * Polls up to 500 times, 20 ms apart (about 10 seconds), idling the main looper so loaded
     * coupons reach the views, and fails if done never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ok);
    }

    @Test
    public void pickedCouponReachesTheCashierAndItsPayButton() throws Exception {
        ConfigCache.getInstance().put("tg_service_token", "token-alice");
        ConfigCache.getInstance().put("prvcy_agree", "1");
        List<Long> paid = new ArrayList<>();
        Intent intent = new Intent().putExtra("ty_game_id", "1001")
                .putExtra("payInfo", PayOrder.fromJson(new JSONObject("{gameId:'1001',gameName:'Star Drift',amount:1000,"
                        + "availCouponCount:3,payChannels:['wxpay']}")))
                .putExtra("_callback", PayCallbackRegistry.register((code, type, fee, coupon) -> paid.add(coupon)));
        // The intent is given CashierActivity as its class before the activity is built from it.
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), CashierActivity.class)).setup().get();
        TextView payValue = cashier.findViewById(R.id.pay_value);
        // the best coupon below the price is chosen by default: 5.00 off
        await(() -> "¥5.00".equals(payValue.getText().toString()));

        cashier.findViewById(R.id.coupon_layout).performClick();
        // The coupon row starts the picker for a result. The recorded intent is used both to build
        // the picker and to route its result back.
        Intent pick = shadowOf(cashier).getNextStartedActivityForResult().intent;
        AvailCouponListActivity picker = Robolectric.buildActivity(AvailCouponListActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        // The picker fills its list after loading, so the test waits for all three coupons.
        await(() -> list.getAdapter().getCount() == 3);
        // value first, then coupons with a threshold before threshold-free ones
        assertEquals(Arrays.asList(502L, 503L, 501L), Arrays.asList(id(list, 0), id(list, 1), id(list, 2)));

        // Clicking the second row, coupon 503, sets a result and finishes the picker.
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(cashier).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // With coupon 503 the 10.00 price drops to 8.00, so that coupon is worth 2.00.
        assertEquals("¥8.00", payValue.getText().toString());
        cashier.findViewById(R.id.pay_btn).performClick();
        // The payment callback receives the picked coupon, not the default one.
        assertEquals(Collections.singletonList(503L), paid);
    }

    @Test
    public void aCouponThroughAParcelKeepsItsScope() throws Exception {
        Parcel parcel = Parcel.obtain();
        // Written to a Parcel and read back from position 0, the copy keeps scope, weight and id.
        new CouponInfo(new JSONObject("{personalCertId:4,certAmount:200,scope:2,weight:5}")).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CouponInfo copy = CouponInfo.CREATOR.createFromParcel(parcel);
        assertEquals(2, copy.scope);
        assertEquals(5, copy.weight);
        assertEquals(4, copy.personalCertId);
    }

    /**
     * Reads the coupon id of the adapter item at the given position.
     */
    private static long id(ListView list, int position) {
        return ((CouponInfo) list.getAdapter().getItem(position)).personalCertId;
    }

    @Test
    public void comparatorPutsSoonerExpiryFirstAndNullsLast() throws Exception {
        CouponInfo later = new CouponInfo(new JSONObject("{personalCertId:1,certAmount:200,expireTime:2000,consumeRuleDesc:'无门槛'}"));
        CouponInfo sooner = new CouponInfo(new JSONObject("{personalCertId:2,certAmount:200,expireTime:1000,consumeRuleDesc:'无门槛'}"));
        CouponInfo weighty = new CouponInfo(new JSONObject("{personalCertId:3,certAmount:200,expireTime:3000,weight:5}"));
        List<CouponInfo> coupons = new ArrayList<>(Arrays.asList(null, later, sooner, weighty));
        // Coupon 3 sorts first although it expires last. Then comes 2 (expiry 1000) before 1
        // (expiry 2000), with the null entry at the end.
        Collections.sort(coupons, new CouponComparator(null));
        assertEquals(3, coupons.get(0).personalCertId);
        assertEquals(2, coupons.get(1).personalCertId);
        assertEquals(1, coupons.get(2).personalCertId);
        assertEquals(null, coupons.get(3));
    }
}
