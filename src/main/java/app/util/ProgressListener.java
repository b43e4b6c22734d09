/*
 * Maps the SIM operator code to one of three carrier labels, or to UNKNOWN.
 */
package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 运营商信息工具
 */
public class ProgressListener {

	/**
	 * 获取运营商名称
	 * @param context
	 * @return 运营商名称
	 */
	public static String getCarrierName(Context context) {
		String tag = null;
		try {
			// Any failure, such as a missing telephony service, leaves tag null. A null or
			// unlisted code then falls through every check to UNKNOWN, while for example "46001"
			// gives UNICOM.
			tag = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		}
		catch(Throwable e) {
			e.printStackTrace();
		}

		/** 1. 检查是否是中国移动： 460-00, 460-02, 454-12, 460-07  */
		if("46000".equals(tag) || "46002".equals(tag) || "45412".equals(tag) || "46007".equals(tag)) {
			return "CMCC";
		}

		/** 2. 检查是否是中国联通： 460-01 */
		else if("46001".equals(tag)) {
			return "UNICOM";
		}

		/** 3. 检查是否是中国电信： 460-03 */
		else if("46003".equals(tag)) {
			return "TELECOM";
		}

		return "UNKNOWN";
	}
}
