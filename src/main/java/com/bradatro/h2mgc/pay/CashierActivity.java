/*
 * Shows a checkout screen for the PayOrder in the intent and lets the user pick one discount and a
 * payment channel. The discount is either comis, capped by the comics_money balance, or one
 * coupon, never both; the channel is WeChat, Alipay or comis alone. onCreate binds the views and
 * calls refreshPrices, which works out the comis amount, restores an earlier benefit or starts a
 * coupon query answered in onCouponsLoaded, and picks a default channel. onClick keeps
 * comisChecked, couponCertId, couponFee and selectedPayType in step with the check marks and the
 * amount due. The pay button or Back hands the outcome to the PayCallback taken from
 * PayCallbackRegistry and closes the screen.
 */
package com.bradatro.h2mgc.pay;

import app.util.AppContext;
import app.util.AsyncTaskRunner;
import app.util.ScreenUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.belsanex.pay.model.PayOrder;
import com.belsanex.reporter.model.Report;
import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.channel.ChannelManager;
import com.bradatro.h2mgc.data.CouponInfo;
import com.bradatro.h2mgc.ui.BaseActivity;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.bradatro.h2mgc.pay.coupon.AvailCouponListActivity;
import com.bradatro.h2mgc.pay.coupon.CouponQueryTask;
import com.bradatro.h2mgc.pay.coupon.CouponsCallback;
import com.bradatro.h2mgc.widget.EmptyLoadingView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierActivity extends BaseActivity implements View.OnClickListener, CouponsCallback {

    private ImageView couponButton;
    private View wxPayLayout;
    private View wxPayDivider;
    private View alipayLayout;
    private ImageButton alipayButton;
    private ImageButton wxPayButton;
    private TextView payButton;
    private TextView payValue;
    private TextView purchaseName;
    private TextView purchasePrice;

    private View comisLayout;
    private ImageButton comisButton;
    private TextView comisName;   //显示米币名称
    private TextView comisValue;  //抵扣多少钱的米币
    private View comisDivider;

    /**
     * Default channel; refreshPrices and the channel rows overwrite it, and PAY_TYPE_COMIS is set
     * only when comis covers the whole fee.
     */
    private PayType selectedPayType = PayType.PAY_TYPE_WXWAPPAY;
    private PayOrder payInfo;
    private TextView couponValue;
    private TextView availCouponText;

    private View noCouponView;
    private TextView benefitCouponValue;

    /**
     * Personal id of the chosen coupon; any value above 0 means a coupon is applied, which blocks
     * the comis row and is passed to the callback on payment.
     */
    private long couponCertId;
    /**
     * Face value of the chosen coupon in cents, subtracted from the fee for the shown amount due
     * and for the pay-limit check.
     */
    private long couponFee;
    /**
     * Cents comis can take off this order: the fee rounded down to a multiple of 10, then capped
     * at comicsMoney (see refreshPrices).
     */
    private long comisAmount;
    private long comicsNumber;
    /**
     * Comis balance in cents from the comics_money extra; 0 or less hides the comis row in
     * onCreate.
     */
    private long comicsMoney;

    private EmptyLoadingView loadingView;

    /**
     * Whether comis is applied; kept in step with the comis check mark and decides whether
     * comisAmount is sent on payment.
     */
    private boolean comisChecked = true;
    /**
     * Taken out of PayCallbackRegistry in onCreate; null when the _callback id was not registered,
     * in which case neither pay nor Back reports anything.
     */
    private PayCallback payCallback;
    private String gameId;

    /**
     * Reapplies the benefit stored on the order, at start-up and after a rejected pay tap. For
     * comis (type 1) it clears comisChecked before performClick, so the comis branch of onClick
     * lands on the checked state. Any other type restores the coupon id and fee and shows them.
     * Nothing happens when the order carries no benefit.
     */
    private void restoreSelection() {
        if (null == this.payInfo.benefit) {
            return;
        }
        //用户之前选的是米币,就默认选上
        if (this.payInfo.benefit.type == 1) {
            this.comisChecked = false;
            this.comisLayout.performClick();
        } else {
            //用户之前选的是优惠券,就默认选上
            this.comisChecked = false;
            this.benefitCouponValue.setVisibility(View.GONE);
            this.comisButton.setBackgroundResource(R.drawable.shape_paytype_check_normal);
            this.comisValue.setVisibility(View.INVISIBLE);
            this.couponCertId = this.payInfo.benefit.certId;
            this.couponFee = this.payInfo.benefit.fee;
            showCouponState();
        }
    }

    private void refreshPrices() {
        // A missing order closes the screen at once, before any label is filled.
        if (null == this.payInfo) {
            finish();
            return;
        }
        int num = payInfo.getAvailCouponCount();
        if (num > 0) {
            availCouponText.setText(getString(R.string.format_avail_coupon, num));
        } else {
            availCouponText.setVisibility(View.GONE);
        }
        purchaseName.setText(payInfo.getGameName());
        long fee = payInfo.getFee();
        purchasePrice.setText(getString(R.string.product_price, fee / 100.0f));
        // Comis only covers whole multiples of 10 cents: a fee of 1234 leaves remainder 4, so
        // comisAmount becomes 1230; a fee of 0 or less is kept as is.
        long remainder = fee % 10;
        if (fee > 0) {
            this.comisAmount = fee - remainder;
        } else {
            this.comisAmount = fee;
        }
        // Capped at the balance, so with 500 cents of comis the 1230 above drops to 500.
        this.comisAmount = Math.min(this.comisAmount, this.comicsMoney);
        //restore the previously chosen benefit
        if (null != this.payInfo.benefit) {
            restoreSelection();
        } else if (num > 0) {
            this.comisChecked = false;
            this.comisButton.setBackgroundResource(R.drawable.shape_paytype_check_normal);
            this.comisValue.setVisibility(View.INVISIBLE);
            this.payValue.setText(getString(R.string.product_price, payInfo.getFee() / 100.0f));
            loadingView.startLoading(false, true);
            AsyncTaskRunner.executeOnPrimarySafely(new CouponQueryTask(this, this.gameId, payInfo.getGameName(), payInfo.getFee()), new Void[0]);
        } else {
            this.payValue.setText(getString(R.string.product_price, (payInfo.getFee() - this.comisAmount) / 100.0f));
            if (this.comisAmount > 0) {
                this.comisChecked = true;
                // Comis covering the whole price makes this a comis-only payment, as a tap on the row would.
                if (this.comisAmount >= payInfo.getFee()) selectedPayType = PayType.PAY_TYPE_COMIS;
                this.comisButton.setBackgroundResource(R.drawable.pay_check_pressed);
                this.comisValue.setVisibility(View.VISIBLE);
                this.benefitCouponValue.setVisibility(View.VISIBLE);
                this.benefitCouponValue.setText(getString(R.string.has_used_comis, getString(R.string.product_price_no_unit, this.comisAmount / 100.0f)));
            } else {
                this.comisChecked = false;
                this.comisButton.setBackgroundResource(R.drawable.shape_paytype_check_normal);
                this.comisValue.setVisibility(View.INVISIBLE);
            }
        }
        // Set after every branch, so the comis row always shows the current comisAmount, even when
        // it is unchecked.
        this.comisValue.setText(getString(R.string.product_price_minus, this.comisAmount / 100.0f));

        String[] methods = payInfo.getPayChannels();
        // With no channels only a discount can pay; the toast appears only when comis doesn't
        // cover the fee and there are no coupons to try.
        if (methods == null || methods.length == 0) {
            //不支持支付
            alipayLayout.setVisibility(View.GONE);
            wxPayLayout.setVisibility(View.GONE);
            wxPayDivider.setVisibility(View.GONE);
            if (this.comisAmount < payInfo.getFee() && num <= 0) {
                // 提示不支持支付
                GameCenterUtil.showToastById(R.string.pay_channel_close, Toast.LENGTH_SHORT);
            }
            return;
        }

        for (String item : methods) {
            // The WeChat row only appears when checked comis does not cover the whole price, and it
            // becomes the default channel.
            if (TextUtils.equals("wxpay", item) && (!this.comisChecked || this.comisAmount < payInfo.getFee())) { // wxpay
                wxPayLayout.setVisibility(View.VISIBLE);
                wxPayButton.setBackgroundResource(R.drawable.pay_check_pressed);
                selectedPayType = PayType.PAY_TYPE_WXWAPPAY;
            } else if (TextUtils.equals("alipay", item)) { // alipay
                alipayLayout.setVisibility(View.VISIBLE);
            }
        }
        // Alipay becomes the default only when the WeChat row stayed hidden and checked comis does
        // not settle the whole fee.
        if (methods.length > 0) {
            if (wxPayLayout.getVisibility() != View.VISIBLE && (!this.comisChecked || this.comisAmount < payInfo.getFee())) {  //weixin pay is disabled, then select alipay
                alipayButton.setBackgroundResource(R.drawable.pay_check_pressed);
                selectedPayType = PayType.PAY_TYPE_ALIPAY;
                wxPayDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Puts the coupon row back to its unselected look with the count of available coupons and
     * shows the full fee as due; callers clear couponCertId themselves.
     */
    private void showNoCouponState() {
        couponValue.setVisibility(View.GONE);
        noCouponView.setVisibility(View.GONE);
        availCouponText.setVisibility(View.VISIBLE);
        int num = payInfo.getAvailCouponCount();
        availCouponText.setText(getString(R.string.format_avail_coupon, num));
        benefitCouponValue.setVisibility(View.GONE);
        payValue.setText(getString(R.string.product_price, payInfo.getFee() / 100.0f));
    }

    /**
     * Shows the chosen coupon and the fee less couponFee, e.g. a fee of 1000 and a coupon of 300
     * show 7.00 due; it reads couponFee, so that must be set first.
     */
    private void showCouponState() {
        availCouponText.setVisibility(View.GONE);
        couponValue.setVisibility(View.VISIBLE);
        noCouponView.setVisibility(View.VISIBLE);
        couponValue.setText(getString(R.string.product_price_minus, this.couponFee / 100.0f));
        benefitCouponValue.setVisibility(View.VISIBLE);
        benefitCouponValue.setText(getString(R.string.has_used_coupon, getString(R.string.product_price_no_unit, this.couponFee / 100.0f)));
        payValue.setText(getString(R.string.product_price, (payInfo.getFee() - this.couponFee) / 100.0f));
    }

    @Override
    public void onCouponsLoaded(ArrayList<CouponInfo> coupons) {
        loadingView.stopLoading(true, false);
        //默认选择第一张符合面额要求的优惠券
        if (coupons != null && !coupons.isEmpty()) {
            for (CouponInfo couponInfo : coupons) {
                if (payInfo.getFee() > couponInfo.certAmount) {
                    couponCertId = couponInfo.personalCertId;
                    couponFee = couponInfo.certAmount;
                    showCouponState();
                    break;
                }
            }

        }
    }

    @Override
    protected String getPageName() {
        return "cashier";
    }

    @Override
    public void finish() {
        // Replaces the exit animation with R.anim.disappear for every way the screen closes.
        super.finish();
        overridePendingTransition(0, R.anim.disappear);
    }

    @Override
    protected boolean isTransparentTitle() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 260 matches the request code used when onClick opens the coupon list; a cert id of 0 or
        // less, also the default when the extra is missing, means the user chose no coupon.
        if (260 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            this.couponCertId = data.getLongExtra("ty_personal_certid", 0L);
            this.couponFee = data.getLongExtra("ty_cpn_fee_value", 0L);
            if (this.couponCertId <= 0) {
                showNoCouponState();
            } else {
                showCouponState();
            }
        }
    }

    @Override
    public void onClick(View v) {
        String event = "";
        String id = null;
        long fee = 0;
        Report.Builder builder = new Report.Builder().setEvent("EVENT_CLICK").setPage(getPageName());
        builder.setGameId(payInfo.getGameId());
        builder.setChannel(ChannelManager.getInstance().getChannel());
        switch (v.getId()) {
            case R.id.payment_coupon:
            case R.id.coupon_layout:
            case R.id.avail_coupon:
                // The coupon list opens only when coupons exist and comis is not applied, keeping
                // coupon and comis exclusive.
                if (payInfo.getAvailCouponCount() <= 0) {
                    GameCenterUtil.showToastById(R.string.no_coupon, Toast.LENGTH_SHORT);
                    return;
                }
                if (this.comisChecked) {
                    GameCenterUtil.showToastById(R.string.coupon_comis_hint, Toast.LENGTH_SHORT);
                    return;
                }
                //选择优惠券
                Intent intent = new Intent(this, AvailCouponListActivity.class);
                intent.putExtra("ty_fee_value", payInfo.getFee());
                intent.putExtra("ty_game_id", this.gameId);
                intent.putExtra("ty_game_name", payInfo.getGameName());
                intent.putExtra("ty_personal_certid", this.couponCertId);
                startActivityForResult(intent, 260);
                break;
            case R.id.comis_layout:
            case R.id.payment_comis:
                //当选择优惠券不能使用米币
                if (couponCertId > 0) {
                    GameCenterUtil.showToastById(R.string.coupon_comis_hint, Toast.LENGTH_SHORT);
                    return;
                }
                // When comis covers the whole fee, a tap always selects comis as the sole payment
                // and clears both channel marks; otherwise the tap toggles comis on or off as a
                // partial discount.
                if (this.comisAmount >= this.payInfo.getFee()) {
                    this.selectedPayType = PayType.PAY_TYPE_COMIS;
                    fee = this.payInfo.getFee();
                    this.comisChecked = true;
                    this.comisButton.setBackgroundResource(R.drawable.pay_check_pressed);
                    this.comisValue.setVisibility(View.VISIBLE);
                    this.wxPayButton.setBackgroundResource(R.drawable.shape_paytype_check_normal);
                    this.alipayButton.setBackgroundResource(R.drawable.shape_paytype_check_normal);

                    //操作优惠标签
                    this.benefitCouponValue.setVisibility(View.VISIBLE);
                    this.benefitCouponValue.setText(getString(R.string.has_used_comis, getString(R.string.product_price_no_unit, fee / 100.f)));
                } else if (this.comisChecked) {
                    this.comisChecked = false;
                    this.benefitCouponValue.setVisibility(View.GONE);
                    this.comisButton.setBackgroundResource(R.drawable.shape_paytype_check_normal);
                    this.comisValue.setVisibility(View.INVISIBLE);
                } else {
                    this.comisChecked = true;
                    this.comisButton.setBackgroundResource(R.drawable.pay_check_pressed);
                    this.comisValue.setVisibility(View.VISIBLE);
                    fee = this.comisAmount;

                    //操作优惠标签
                    this.benefitCouponValue.setVisibility(View.VISIBLE);
                    this.benefitCouponValue.setText(getString(R.string.has_used_comis, getString(R.string.product_price_no_unit, fee / 100.f)));
                }
                // fee stays 0 when comis was just turned off, so the full price shows again.
                this.payValue.setText(AppContext.getAppContext().getString(R.string.product_price, (payInfo.getFee() - fee) / 100.0f));
                break;
            case R.id.no_coupon:
                this.couponCertId = 0;
                showNoCouponState();
                break;
            case R.id.wxpay_layout:
            case R.id.payment_wxwappay:
                selectedPayType = PayType.PAY_TYPE_WXWAPPAY;
                wxPayButton.setBackgroundResource(R.drawable.pay_check_pressed);
                alipayButton.setBackgroundResource(R.drawable.shape_paytype_check_normal);
                // Comis that covers the whole fee can't be combined with a channel, so picking
                // WeChat drops it and shows the full price.
                if (this.comisAmount >= payInfo.getFee()) {
                    this.comisChecked = false;
                    this.comisButton.setBackgroundResource(R.drawable.shape_paytype_check_normal);
                    this.comisValue.setVisibility(View.INVISIBLE);
                    this.payValue.setText(getString(R.string.product_price, payInfo.getFee() / 100.0f));
                    this.benefitCouponValue.setVisibility(View.GONE);
                }
                break;
            case R.id.alipay_layout:
            case R.id.payment_alipay:
                selectedPayType = PayType.PAY_TYPE_ALIPAY;
                wxPayButton.setBackgroundResource(R.drawable.shape_paytype_check_normal);
                alipayButton.setBackgroundResource(R.drawable.pay_check_pressed);
                // Same rule as the WeChat row: comis covering the whole fee is dropped when Alipay
                // is picked.
                if (this.comisAmount >= payInfo.getFee()) {
                    this.comisChecked = false;
                    this.comisButton.setBackgroundResource(R.drawable.shape_paytype_check_normal);
                    this.comisValue.setVisibility(View.INVISIBLE);
                    this.payValue.setText(AppContext.getAppContext().getString(R.string.product_price, payInfo.getFee() / 100.0f));
                    this.benefitCouponValue.setVisibility(View.GONE);
                }
                break;
            case R.id.pay_btn:
                event = "pay_btn";
                // A maxAmount of 0 means no limit. The check uses what a channel would charge: a
                // fee of 5000 with 1000 comis applied leaves 4000 cents, and 40.0 is compared with
                // maxAmount. Over the limit, the saved benefit is reapplied and the screen stays
                // open.
                if (payInfo.payLimit != null && payInfo.payLimit.maxAmount != 0) {
                    double amount = payInfo.getFee() - (this.comisChecked ? this.comisAmount : 0) - (this.couponCertId > 0 ? this.couponFee : 0);
                    if (amount / 100.0 > payInfo.payLimit.maxAmount) {
                        GameCenterUtil.showToastText(payInfo.payLimit.message, Toast.LENGTH_LONG);
                        restoreSelection();
                        return;
                    }
                }
                if (payCallback != null) {
                    // The fee argument is comisAmount when comis is applied and 0 otherwise, since
                    // the local fee is only set in the comis branch.
                    payCallback.onPayResult(0, this.selectedPayType, this.comisChecked ? this.comisAmount : fee, this.couponCertId);
                }
                // finish runs before the report id is chosen; the report is still sent at the end
                // of this method.
                finish();
                if (selectedPayType == PayType.PAY_TYPE_ALIPAY) {
                    id = "alipay";
                    if (this.comisChecked) {
                        id = "alipay_comis";
                    }
                } else if (selectedPayType == PayType.PAY_TYPE_WXWAPPAY) {
                    id = "wxpay";
                    if (this.comisChecked) {
                        id = "wxpay_comis";
                    }
                } else if (selectedPayType == PayType.PAY_TYPE_COMIS) {
                    id = "comis";
                }
                break;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("name", event);
            if (!TextUtils.isEmpty(id)) {
                param.put("id", id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setEventParam(param);
        builder.create().send();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.hideSystemUi(this);
        setContentView(R.layout.payment_cashier_layout);
        setStatusBarStyle(0, !AppConfig.getInstance().isDarkMode());
        //判断设备为平板
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm != null) {
            // Landscape screens get a content panel no wider than view_dimen_1080 and as tall as
            // view_dimen_900.
            if (dm.widthPixels > dm.heightPixels) {
                int maxWidth = getResources().getDimensionPixelSize(R.dimen.view_dimen_1080);
                View contentLayout = findViewById(R.id.content_layout);
                ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
                lp.width = Math.min(maxWidth, dm.widthPixels);
                lp.height = getResources().getDimensionPixelSize(R.dimen.view_dimen_900);
            }
        }
        Intent intent = getIntent();
        this.payInfo = (PayOrder) intent.getSerializableExtra("payInfo");
        long callbackId = intent.getLongExtra("_callback", -1L);
        // unregister removes the callback from the static registry, so a second screen with the
        // same id gets null; the default -1 never matches, because registered ids start at 1.
        payCallback = PayCallbackRegistry.unregister(callbackId);
        comicsNumber = intent.getLongExtra("comics_number", 0);
        comicsMoney = intent.getLongExtra("comics_money", 0);
        gameId = intent.getStringExtra("ty_game_id");
        purchaseName = findViewById(R.id.purchase_name);
        purchasePrice = findViewById(R.id.purchase_price);
        couponButton = findViewById(R.id.payment_coupon);
        couponButton.setOnClickListener(this);

        findViewById(R.id.coupon_layout).setOnClickListener(this);

        couponValue = findViewById(R.id.coupon_value);
        availCouponText = findViewById(R.id.avail_coupon);
        noCouponView = findViewById(R.id.no_coupon);
        noCouponView.setOnClickListener(this);

        comisLayout = findViewById(R.id.comis_layout);
        comisLayout.setOnClickListener(this);
        comisButton = findViewById(R.id.payment_comis);
        comisButton.setOnClickListener(this);
        comisValue = findViewById(R.id.comis_value);
        comisName = findViewById(R.id.comis_name);
        comisDivider = findViewById(R.id.comis_divider);
        // Without a comis balance the comis row is hidden; otherwise its button starts with the
        // pressed look until refreshPrices sets the real state.
        if (this.comicsMoney <= 0) { // 设置米币按钮的可用性
            this.comisLayout.setVisibility(View.GONE);
            this.comisDivider.setVisibility(View.GONE);
        } else {
            this.comisButton.setBackgroundResource(R.drawable.pay_check_pressed);
            this.comisName.setText(getString(R.string.comis_txt_format, comicsNumber));
        }
        alipayLayout = findViewById(R.id.alipay_layout);
        alipayLayout.setOnClickListener(this);

        alipayButton = findViewById(R.id.payment_alipay);
        alipayButton.setVisibility(View.VISIBLE);
        alipayButton.setOnClickListener(this);

        wxPayDivider = findViewById(R.id.wxpay_layout_divider);
        wxPayLayout = findViewById(R.id.wxpay_layout);
        wxPayLayout.setOnClickListener(this);
        wxPayButton = findViewById(R.id.payment_wxwappay);
        wxPayButton.setVisibility(View.VISIBLE);
        wxPayButton.setOnClickListener(this);

        payButton = findViewById(R.id.pay_btn);
        payButton.setOnClickListener(this);

        payValue = findViewById(R.id.pay_value);

        // 优惠券提示, 米币提示
        benefitCouponValue = findViewById(R.id.pay_benefit_coupon_value);
        loadingView = findViewById(R.id.loading);
        loadingView.init();

        // Needs every view above to be bound and payInfo to be read; it finishes the screen when
        // payInfo is null.
        refreshPrices();
        Report.Builder builder = new Report.Builder().setEvent("EVENT_PV").setPage(getPageName())
                .setChannel(ChannelManager.getInstance().getChannel());
        if (null != payInfo) {
            builder.setGameId(payInfo.getGameId());
        }
        builder.create().send();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back counts as cancellation: the callback gets result code -2, which PayCallback
        // documents as cancel, with no channel, fee or coupon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.payCallback != null) {
                payCallback.onPayResult(-2, null, 0, 0);
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
