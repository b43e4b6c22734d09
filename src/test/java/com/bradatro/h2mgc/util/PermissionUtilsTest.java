/*
 * Checks PermissionUtils.requestPermissions on a plain Activity before and after privacy consent.
 * Before consent there is no tips dialog, and a fixed list is requested without READ_PHONE_STATE.
 * After consent the tips dialog comes first; only its dismissal issues the request, which includes
 * READ_PHONE_STATE and stores AppInfo.getVersion() under dly_rqst_prmssn. A later call with an
 * explicit array skips the tips.
 */
package com.bradatro.h2mgc.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import app.net.http.ConfigCache;
import app.util.AppInfo;

import com.bradatro.h2mgc.ui.PrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // The static privacyAgreed is reset to null so that a value cached by an earlier test
        // cannot decide consent; each test then sets consent through ConfigCache alone.
        ReflectionHelpers.setStaticField(PrivacyActivity.class, "privacyAgreed", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String[] requested() {
        // getLastRequestedPermission returns null until a request is made, which the consent test
        // relies on.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void beforeConsentNoTipsAndNoPhoneState() {
        PermissionUtils.requestPermissions(activity);
        assertNull(ShadowDialog.getLatestDialog());
        // assertArrayEquals checks the order too, so the request must list exactly these three in
        // this order.
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS,
                "com.android.launcher.permission.INSTALL_SHORTCUT", Manifest.permission.ACCESS_NETWORK_STATE}, requested());
    }

    @Test
    public void afterConsentTipsFirstThenTheRequest() {
        ConfigCache.getInstance().put("prvcy_agree", "20240101");
        PermissionUtils.requestPermissions(activity);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        // While the tips are showing, no permission request has been made.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        tips.dismiss();
        // Dismissal notifies its listener through the main looper, so idling lets that callback
        // issue the request.
        shadowOf(getMainLooper()).idle();
        assertTrue(Arrays.asList(requested()).contains(Manifest.permission.READ_PHONE_STATE));
        // the version the request was made in, which the page's login check compares with
        assertEquals(AppInfo.getVersion(), ConfigCache.getInstance().get("dly_rqst_prmssn"));

        // the tips only the first time
        PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, 3);
        // assertSame shows that no new dialog was shown: the latest is still the first tips
        // dialog.
        assertSame(tips, ShadowDialog.getLatestDialog());
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, requested());
    }
}
