package com.bradatro.h2mgc.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.data.CouponInfo;

/**
 * One coupon row (the root of coupon_item_layout): value, name, rule and expiry, marked when it is
 * the selected coupon.
 */
public class CouponView extends LinearLayout {
    private CouponInfo coupon;

    public CouponView(Context context) {
        super(context);
    }

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(CouponInfo info, long selectedCertId) {
        coupon = info;
        ((TextView) findViewById(R.id.coupon_value)).setText(getContext().getString(R.string.product_price_no_unit, info.certAmount / 100.0f));
        ((TextView) findViewById(R.id.coupon_name)).setText(info.certName);
        ((TextView) findViewById(R.id.coupon_rule)).setText(info.consumeRuleDesc);
        ((TextView) findViewById(R.id.coupon_expire)).setText(getContext().getString(R.string.coupon_expire_format,
                DateFormat.format("yyyy-MM-dd", info.expireTime)));
        setSelected(info.personalCertId > 0 && info.personalCertId == selectedCertId);
        findViewById(R.id.coupon_check).setBackgroundResource(isSelected() ? R.drawable.pay_check_pressed : R.drawable.shape_paytype_check_normal);
    }

    /** The bound coupon's cert id (Long) and value in cents (Long), or null before a bind. */
    public Pair<Long, Long> getSelection() {
        if (coupon == null) {
            return null;
        }
        return new Pair<Long, Long>(coupon.personalCertId, coupon.certAmount);
    }
}
