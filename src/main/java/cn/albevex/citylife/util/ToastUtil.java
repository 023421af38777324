package cn.albevex.citylife.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** The server could not be reached. */
	public static void showConnFail(Context context) {
		showToast(context, "网络连接失败，请检查网络");
	}
}
