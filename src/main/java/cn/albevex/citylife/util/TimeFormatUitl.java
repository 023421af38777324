package cn.albevex.citylife.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUitl {

	/** The current time to the millisecond, as text that can name a file. */
	public static String getNowTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}
}
