package cn.albevex.citylife.util;

/** Addresses of the CityLife API; the system property citylife.server sets its base address. */
public class UrlPath {
	public static final String BASE = System.getProperty("citylife.server", "http://127.0.0.1:8090");
	public static final String QQ_LOGIN = BASE + "/qqlogin";
	public static final String WEIBO_LOGIN = BASE + "/weibologin";
	public static final String GETINDEXRECOMTHREADS = BASE + "/getindexrecomthreads";
}
