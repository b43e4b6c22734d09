/*
 * Requests runtime permissions on API 23 and later. It skips GET_ACCOUNTS on the EMUI ROM type or
 * when DeviceInfo.isMiuiAndroidO() holds, and skips READ_PHONE_STATE until the privacy policy is
 * agreed. The first time something is denied after agreement, a tips dialog is shown and the
 * system request waits for its dismissal through DialogDismissListener. Otherwise
 * requestDeniedPermissions asks at once and records the app version in ConfigCache.
 */
package com.bradatro.h2mgc.util;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.net.http.ConfigCache;
import app.util.AppInfo;
import app.util.PermissionSettingsHelper;

import com.bradatro.h2mgc.dialog.PrivacyDialogs;
import com.bradatro.h2mgc.ui.PrivacyActivity;

import java.util.ArrayList;

public class PermissionUtils {
    private static final String[] ALL_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS,
            "com.android.launcher.permission.INSTALL_SHORTCUT",
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    private static final String[] PHONE_STATE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    private static final String[] NON_PHONE_PERMISSIONS = {
            Manifest.permission.GET_ACCOUNTS,
            "com.android.launcher.permission.INSTALL_SHORTCUT",
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    /**
     * Request code 2 is used for the full set and 3 for the set without phone state.
     */
    public static void requestPermissions(Activity activity) {
        requestPermissions(activity, ALL_PERMISSIONS, 2);
    }

    public static void requestNonPhonePermissions(Activity activity) {
        requestPermissions(activity, NON_PHONE_PERMISSIONS, 3);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity == null) return;
        // Runtime permission requests exist only from API 23 (M), so below that nothing is done.
        if (DeviceInfo.sdkInt < Build.VERSION_CODES.M) return;

        try {
            PermissionSettingsHelper.RomType rom = PermissionSettingsHelper.getRomType();
            ArrayList<String> denied = new ArrayList<>();

            for (String permission : permissions) {
                // EMUI 或 DeviceInfo.isMiuiAndroidO() 时不申请 GET_ACCOUNTS
                if (TextUtils.equals(permission, Manifest.permission.GET_ACCOUNTS)
                        && (PermissionSettingsHelper.RomType.EMUI == rom || DeviceInfo.isMiuiAndroidO())) {
                    continue;
                }

                // 用户同意隐私政策后才申请
                if (TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)
                        && !PrivacyActivity.isPrivacyAgreed()) {
                    continue;
                }
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }

            // Nothing denied means no dialog and no system request.
            if (denied.isEmpty()) return;

            SharedPreferences prefs = GameCenterUtil.getDefaultPrefs();
            // The flag is set before the dialog is shown, so the tips appear at most once. Every
            // later call goes straight to the system request, as does any call made before privacy
            // agreement.
            if (!prefs.getBoolean("key_permission_dialog_tips", false) && PrivacyActivity.isPrivacyAgreed()) {
                prefs.edit().putBoolean("key_permission_dialog_tips", true).apply();
                PrivacyDialogs.showPermissionTips(activity, new DialogDismissListener(activity, denied, requestCode));
            } else {
                requestDeniedPermissions(activity, denied, requestCode);
            }
        } catch (Exception e) {
            // Exceptions are only printed, so a failure here means no request is made and the
            // caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Called directly or from DialogDismissListener. permissions must be non-null, and an empty
     * list makes no request and records nothing.
     */
    static void requestDeniedPermissions(Activity activity, ArrayList<String> permissions, int requestCode) {
        // Records the app version in the config cache on each system request (BaseWebViewClient compares it).
        String[] denied = permissions.toArray(new String[0]);
        if (denied != null && denied.length > 0) {
            activity.requestPermissions(denied, requestCode);
            ConfigCache.getInstance().put("dly_rqst_prmssn", AppInfo
                    .getVersion());
            ConfigCache.getInstance().saveAsync();
        }
    }
}
