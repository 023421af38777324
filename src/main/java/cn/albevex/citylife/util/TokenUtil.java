package cn.albevex.citylife.util;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/** Signs request parameters: the token is the MD5 of "key=value&" for each parameter in key order. */
public class TokenUtil {

	public static String makeToken(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The url with the parameters and their token in its query. */
	public static String makeurlstr(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url).append('?');
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(e.getKey()).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8")).append('&');
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.append("token=").append(makeToken(params)).toString();
	}
}
