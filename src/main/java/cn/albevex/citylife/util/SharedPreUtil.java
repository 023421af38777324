package cn.albevex.citylife.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings; a value never set reads as "". */
public class SharedPreUtil {
	private final SharedPreferences prefs;

	public SharedPreUtil(Context context) {
		prefs = context.getSharedPreferences("citylife", Context.MODE_PRIVATE);
	}

	public String getValue(String key) {
		return prefs.getString(key, "");
	}

	public void setValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
