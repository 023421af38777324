/*
 * Runs the login screen, which offers QQ and Sina Weibo third-party login, the app's own account
 * login, registration, and browsing without an account. A QQ tap hands an openid to onQqResult
 * through QQtencentUtil. A Sina tap starts umeng OAuth, whose sina_call_lis passes the uid on to
 * requestSinaLogin. Both paths post the id, a timestamp, the device id and a token to the server
 * with AQuery. On status "1" they store hash, uid, username and device in SharedPreUtil, then
 * either finish or move on to city selection or the main frame. init must run in onCreate before
 * any click, because the handlers rely on sUtil, aq and ld.
 */
package cn.albevex.citylife;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.albevex.citylife.bean.UserInfo;
import cn.albevex.citylife.util.DataParser;
import cn.albevex.citylife.util.ManagerUtil;
import cn.albevex.citylife.util.PhoneInfoUtil;
import cn.albevex.citylife.util.PublicMethod;
import cn.albevex.citylife.util.QQtencentUtil;
import cn.albevex.citylife.util.SharedPreUtil;
import cn.albevex.citylife.util.ToastUtil;
import cn.albevex.citylife.util.TokenUtil;
import cn.albevex.citylife.util.UrlPath;
import cn.albevex.citylife.view.LoadDialog;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;

public class LoginActivity extends BaseActivity {
	ImageView iv_qq, iv_sina, iv_tongcheng, iv_register, iv_look;
	LoadDialog ld;
	SharedPreUtil sUtil;
	AQuery aq;
	/**
	 * These hold the id of the latest Sina or QQ login, so the "-30" branches can forward it to
	 * LoginInfoActivity.
	 */
	String sin_uid, qq_uid;
	UserInfo userinfo;
	boolean isShow = false;
	QQtencentUtil qqQtencentUtil;
	/**
	 * Read from the launching intent. When it is "1", a successful login marks "isCahe" and just
	 * finishes back to the caller instead of opening another screen.
	 */
	String Intentflag;
	private String isCahe;
	/**
	 * Start time of the latest login request. The response callback measures elapsed time against
	 * it.
	 */
	long lastTime;

	/**
	 * Creates the shared helpers and routes every image button's click to this activity's onClick.
	 */
	private void init() {
		Intentflag = getIntent().getStringExtra("Intentflag");
		sUtil = new SharedPreUtil(getApplicationContext());
		aq = new AQuery(this);
		// 声明Dialog
		ld = new LoadDialog(this);
		iv_qq = (ImageView) findViewById(R.id.login_iv_qq);
		iv_qq.setOnClickListener(this);
		iv_sina = (ImageView) findViewById(R.id.login_iv_sina);
		iv_sina.setOnClickListener(this);
		iv_tongcheng = (ImageView) findViewById(R.id.login_iv_tongcheng);
		iv_tongcheng.setOnClickListener(this);
		iv_register = (ImageView) findViewById(R.id.login_iv_register);
		iv_register.setOnClickListener(this);
		iv_look = (ImageView) findViewById(R.id.login_iv_look);
		iv_look.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes the loading dialog opened by the Sina tap, whatever result arrives.
		ld.dismiss();
		// A result code of 2 with data is passed straight back to this activity's caller.
		// Otherwise, once a QQ login has been started, the result goes to the shared Tencent
		// instance.
		if (resultCode == 2 && data != null) {
			setResult(2, data);
			finish();
		} else if (qqQtencentUtil != null) {
			QQtencentUtil.mTencent.onActivityResult(requestCode,
					resultCode, data);
		}
		// 新浪sso授权回调
		UMSsoHandler ssoHandler = PublicMethod.controller.getConfig()
				.getSinaSsoHandler();
		// This check runs for every result, not only in the else branch. Only request code 64132
		// is passed to the Sina handler.
		if (ssoHandler != null) {
			if (requestCode == 64132) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_iv_qq:
			// QQ登录
			if (PublicMethod.checkNetWorkStatus(this)) {
				// A new helper per tap. Its being non-null is what lets onActivityResult forward
				// results to Tencent.
				qqQtencentUtil = new QQtencentUtil(this, onQqResult);
				qqQtencentUtil.dismissLog();
				qqQtencentUtil.Login();
			} else {
				ToastUtil.showConnFail(this);
			}
			break;
		case R.id.login_iv_sina:
			// 新浪微博登录
			ld.show();
			ld.setMessage("请稍等...");
			PublicMethod.controller.getConfig().setSinaSsoHandler(
					new SinaSsoHandler());
			PublicMethod.controller.doOauthVerify(this, SHARE_MEDIA.SINA,
					sina_call_lis);

			break;
		case R.id.login_iv_tongcheng:
			// Opens the app's own account login and finishes this screen.
			Intent intent = new Intent(this, CityLifeLoginActivity.class);
			ManagerUtil.getInstance().goTo(this, intent);
			finish();
			break;
		case R.id.login_iv_look:
			MobclickAgent.onEvent(this, "login_look");
			// "1" marks a first run. The user is then recorded as browsing ("look") and sent to
			// city selection; otherwise the main frame opens. This screen stays open in both
			// cases.
			if ("1".equals(sUtil.getValue("isfirstUsed"))) {
				sUtil.setValue("look", "1");
				Intent intent2 = new Intent();
				intent2.setClass(this, ChooseCity.class);
				intent2.putExtra("isFrist", true);
				startActivity(intent2);

			} else {
				ManagerUtil.getInstance().goTo(this, BaseFrameActivity.class);
			}
			break;
		case R.id.login_iv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		MobclickAgent.onEvent(this, "login");
		init();
	}

	// 捕获qq异步消息
	QQtencentUtil.onQQResult onQqResult = new QQtencentUtil.onQQResult() {
		// Called with the QQ openid once QQ authorisation succeeds. It builds the signed request
		// and handles the server reply.
		public void onResult(String qq_uid) {

			ld.show();
			ld.setMessage("登录中...");
			isShow = true;
			LoginActivity.this.qq_uid = qq_uid;
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("openid", qq_uid);
			param.put("source", "1");
			// Seconds, not milliseconds: 12345678 ms becomes "12345".
			param.put("t", new Date().getTime() / 1000 + "");
			// A missing device id is sent as "", so the map never holds null.
			param.put("mobileid",
					(PhoneInfoUtil.getInstance(LoginActivity.this)
							.getDeviceId() == null ? "" : PhoneInfoUtil
							.getInstance(LoginActivity.this).getDeviceId()));
			// The token is built before "token" is added, so it covers only openid, source, t and
			// mobileid.
			String token = TokenUtil.makeToken(param);
			param.put("token", token);
			lastTime = System.currentTimeMillis();
			aq.ajax(UrlPath.QQ_LOGIN, param, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String result,
						AjaxStatus status) {
					super.callback(url, result, status);
					// 请求返回过快时稍作停留，避免加载框一闪而过
					long curTime = System.currentTimeMillis();
					// For example, a reply after 300 ms waits another 800 ms, so the dialog shows
					// for about 1100 ms; a reply after 1200 ms is not delayed.
					if ((curTime - lastTime) < 1000l)
						try {
							Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					ld.dismiss();
					// A null result means the request itself failed, so a connection-failure toast
					// is shown instead of parsing.
					if (result != null) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							if ("1".equals(jsonObj.getString("status"))) {
								DataParser<UserInfo> usp = new DataParser<UserInfo>(
										UserInfo.class);
								UserInfo userinfo = usp.getDataBean(result,
										"data");
								sUtil.setValue("hash", userinfo.getHash());
								sUtil.setValue("uid", userinfo.getUid());
								sUtil.setValue("username",
										userinfo.getUsername());
								sUtil.setValue(
										"device",
										(PhoneInfoUtil.getInstance(
												LoginActivity.this)
												.getDeviceId() == null ? ""
												: PhoneInfoUtil.getInstance(
														LoginActivity.this)
														.getDeviceId()));
								// The QQ path marks the QZone and Tencent share settings; the Sina
								// path marks only the Weibo one.
								sUtil.setValue("setting_qzoen", "1");
								sUtil.setValue("setting_tencent", "1");
								ld.dismiss();
								ToastUtil.showToast(getApplicationContext(),
										"登录成功");
								Intent intent = new Intent();
								if ("1".equals(Intentflag)) {
									SharedPreUtil util = new SharedPreUtil(
											LoginActivity.this);
									util.setValue("isCahe", "1");
									finish();
								} else {
									if ("1".equals(sUtil
											.getValue("isfirstUsed"))) {
										intent.setClass(LoginActivity.this,
												ChooseCity.class);
										intent.putExtra("isFrist", true);
										startActivity(intent);
										finish();

									} else {
										intent.setClass(LoginActivity.this,
												BaseFrameActivity.class);
										ManagerUtil.getInstance().goTo(
												LoginActivity.this, intent);
										finish();
									}
								}

							} else {
								// Any other status carries an errmsg object. "-14" shows the
								// server's own message. "-30" sends the user to complete their
								// profile with the openid and an empty username. Any other code
								// gives a generic failure toast.
								String errno = jsonObj.getJSONObject("errmsg")
										.getString("errno");
								if (errno.equals("-14")) {
									String msg = jsonObj
											.getJSONObject("errmsg").getString(
													"msg");
									ToastUtil.showToast(LoginActivity.this,
											msg);
								} else if (errno.equals("-30")) {
									ToastUtil
											.showToast(LoginActivity.this, "请先完善信息");
									ManagerUtil
											.getInstance()
											.goTo(LoginActivity.this,
													new Intent(
															LoginActivity.this,
															LoginInfoActivity.class)
															.putExtra("openid",
																	qq_uid)
															.putExtra(
																	"username",
																	""));
									finish();
								} else {
									ToastUtil.showToast(
											getApplicationContext(),
											"登录失败");
								}
							}
						} catch (Exception e) {
							ToastUtil.showToast(getApplicationContext(),
									"登录失败");
						}
					} else {
						ToastUtil.showConnFail(LoginActivity.this);
					}
				}
			});
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks whether to leave the app and is consumed; all other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManagerUtil.getInstance().isExitDialog(LoginActivity.this);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	SocializeListeners.UMAuthListener sina_call_lis = new SocializeListeners.UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
			ToastUtil.showToast(LoginActivity.this, "新浪登录失败，请确认是否有安装最新的微博客服端");
		}

		@Override
		public void onComplete(Bundle values, SHARE_MEDIA platform) {
			if (values != null) {
				isShow = true;
				ld.show();
				ld.setMessage("登录中...");
				requestSinaLogin(values.getString("uid"));
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
		}
	};

	// 根据新浪微博ID，登录
	void requestSinaLogin(String sina_uid) {

		// Kept in a field so the "-30" branch can pass it to LoginInfoActivity.
		sin_uid = sina_uid;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("weibo_uid", sin_uid);
		param.put("source", "1");
		// The same timestamp, device id and token scheme as the QQ request, with weibo_uid in
		// place of openid.
		param.put("t", new Date().getTime() / 1000 + "");
		param.put("mobileid",
				(PhoneInfoUtil.getInstance(this).getDeviceId() == null ? ""
						: PhoneInfoUtil.getInstance(this).getDeviceId()));
		String token = TokenUtil.makeToken(param);
		param.put("token", token);

		lastTime = System.currentTimeMillis();
		aq.ajax(UrlPath.WEIBO_LOGIN, param, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						isShow = false;
						// 请求返回过快时稍作停留，避免加载框一闪而过
						long curTime = System.currentTimeMillis();
						if ((curTime - lastTime) < 1000l)
							try {
								Thread.sleep(800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						ld.dismiss();
						if (result != null) {
							try {
								JSONObject jsonObj = new JSONObject(result);
								String status_flag = jsonObj
										.getString("status");
								if (status_flag.equals("1")) {
									DataParser<UserInfo> usp = new DataParser<UserInfo>(
											UserInfo.class);
									userinfo = usp.getDataBean(result, "data");
									sUtil.setValue("hash", userinfo.getHash());
									sUtil.setValue("uid", userinfo.getUid());
									sUtil.setValue("username",
											userinfo.getUsername());
									sUtil.setValue(
											"device",
											(PhoneInfoUtil.getInstance(
													LoginActivity.this)
													.getDeviceId() == null ? ""
													: PhoneInfoUtil
															.getInstance(
																	LoginActivity.this)
															.getDeviceId()));
									sUtil.setValue("setting_weibo", "1");
									ToastUtil.showToast(getApplicationContext(),
											"登录成功");
									Intent intent = new Intent();
									// Marks "isCahe" and returns at once, so super.callback at the
									// end of this method is not reached on this path. The same
									// holds for the "-14" return.
									if ("1".equals(Intentflag)) {
										SharedPreUtil util = new SharedPreUtil(
												LoginActivity.this);
										util.setValue("isCahe", "1");
										finish();
										return;
									} else {
										intent.setClass(LoginActivity.this,
												BaseFrameActivity.class);
										// The target starts as the main frame and is swapped for
										// city selection on first use. Either way this screen is
										// finished, as on the QQ path.
										if ("1".equals(sUtil
												.getValue("isfirstUsed"))) {
											intent.setClass(LoginActivity.this,
													ChooseCity.class);
											intent.putExtra("isFrist", true);
											startActivity(intent);
											finish();

										} else {
											ManagerUtil.getInstance().goTo(
													LoginActivity.this, intent);
											finish();
										}
									}
								} else {
									String errno = jsonObj.getJSONObject(
											"errmsg").getString("errno");
									// Same errno handling as the QQ path, except that "-30"
									// forwards the Sina uid under "sina_uid".
									if (errno.equals("-14")) {
										String msg = jsonObj.getJSONObject(
												"errmsg").getString("msg");
										ToastUtil.showToast(LoginActivity.this,
												msg);
										return;
									} else if ("-30".equals(errno)) {
										ToastUtil
												.showToast(LoginActivity.this, "请先完善信息");
										ld.dismiss();
										ManagerUtil
												.getInstance()
												.goTo(LoginActivity.this,
														new Intent(
																LoginActivity.this,
																LoginInfoActivity.class)
																.putExtra(
																		"sina_uid",
																		sin_uid)
																.putExtra(
																		"username",
																		""));
										finish();
									} else {
										ToastUtil.showToast(
												getApplicationContext(),
												"登录失败");
									}
								}
							} catch (Exception e) {
								ToastUtil.showToast(getApplicationContext(),
										"登录失败");
							}
						} else {
							ToastUtil.showConnFail(LoginActivity.this);
						}
						// Unlike the QQ callback, the superclass callback runs last here, after
						// navigation or toasts.
						super.callback(url, result, status);
					}
				});

	}
}
