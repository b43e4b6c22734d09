package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import app.base.util.log.Logger;

/**
 * Which system the device runs, and the generic way to the app's permission settings.
 */
public class PermissionSettingsHelper {
	public enum RomType {
		MIUI, EMUI, OTHER
	}

	public static RomType getRomType() {
		if (!TextUtils.isEmpty(DeviceInfo.getSystemProperty("ro.miui.ui.version.name"))) {
			return RomType.MIUI;
		}
		if (!TextUtils.isEmpty(DeviceInfo.getSystemProperty("ro.build.version.emui"))) {
			return RomType.EMUI;
		}
		return RomType.OTHER;
	}

	/**
	 * Opens the system page of this app's details, where its permissions are granted.
	 */
	public static boolean openPermissionSettings(Activity activity) {
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", activity.getPackageName(), null));
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			Logger.error(e);
			return false;
		}
	}
}
