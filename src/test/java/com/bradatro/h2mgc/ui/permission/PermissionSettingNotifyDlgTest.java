/*
 * Grants only GET_ACCOUNTS and builds PermissionSettingNotifyDlg. It expects the account row
 * hidden and the imei and storage rows shown, then clicks open_permission and checks the action
 * that is started and that the dialog finishes.
 */
package com.bradatro.h2mgc.ui.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import app.net.http.ConfigCache;

import com.bradatro.h2mgc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionSettingNotifyDlgTest {

    @Test
    public void aRowPerPermissionNotGrantedAndOpenGoesToSettings() {
        ConfigCache.getInstance().put("prvcy_agree", "20240101");
        // With only this permission granted, the account row must be gone while the rows for the
        // permissions not granted stay visible.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        PermissionSettingNotifyDlg dlg = Robolectric.buildActivity(PermissionSettingNotifyDlg.class).setup().get();
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.permisson_imei).getVisibility());
        assertEquals(View.GONE, dlg.findViewById(R.id.permisson_account).getVisibility());
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.permisson_storage).getVisibility());

        dlg.findViewById(R.id.open_permission).performClick();
        // The click starts this exact action string and then finishes the dialog.
        assertEquals("miui.intent.action.APP_PERM_EDITOR_PRIVATE", shadowOf(dlg).getNextStartedActivity().getAction());
        assertTrue(dlg.isFinishing());
    }

}
