package com.bradatro.h2mgc.mipush;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/**
 * Opened by the push receiver when the push SDK needs runtime permissions: requests the ones in the
 * "permission" extra and closes once the user has answered.
 */
public class PermissionActivity extends Activity {
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permission");
        if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < 23) {
            finish();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
