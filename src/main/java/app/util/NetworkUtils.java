/*
 * Answers connectivity questions from the system's active network, and gives an MD5 hex digest of
 * the Wi-Fi MAC address.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.util.crypto.CipherUtil;

public class NetworkUtils {
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A connected network of any other type, such as mobile data, gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * MD5 of the Wi-Fi MAC address, or "" when the system does not give it.
	 */
	public static String getMacMd5(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : CipherUtil.md5(mac);
		} catch (Exception e) {
			// Any failure, such as a missing Wi-Fi service leaving wifi null, gives the same empty
			// string as an absent MAC.
			return "";
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no active network, so both checks return false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
