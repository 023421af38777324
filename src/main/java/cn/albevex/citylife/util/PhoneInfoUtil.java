package cn.albevex.citylife.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoUtil {
	private final Context context;

	private PhoneInfoUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PhoneInfoUtil getInstance(Context context) {
		return new PhoneInfoUtil(context);
	}

	/** The device id, or null where there is none or the system withholds it. */
	public String getDeviceId() {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
