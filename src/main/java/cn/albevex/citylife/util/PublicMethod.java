package cn.albevex.citylife.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class PublicMethod {
	/** The Umeng social service that signs in with Weibo. */
	public static final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.login");

	/** Whether the active network is connected. */
	public static boolean checkNetWorkStatus(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether the text is a whole number of digits. */
	public static boolean isNumber(String str) {
		return str != null && str.matches("\\d+");
	}
}
