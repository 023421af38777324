package cn.albevex.citylife.util;

import android.app.Activity;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/** QQ login through the Tencent SDK: hands the openid of the login reply to onQQResult. */
public class QQtencentUtil {
	/** The app's QQ app id; the first commit gives none. */
	private static final String APP_ID = "";
	public static Tencent mTencent;

	public interface onQQResult {
		void onResult(String openid);
	}

	private final Activity activity;
	private final onQQResult result;
	private boolean log = true;

	public QQtencentUtil(Activity activity, onQQResult result) {
		this.activity = activity;
		this.result = result;
		mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
	}

	/** Stops logging the QQ replies. */
	public void dismissLog() {
		log = false;
	}

	public void Login() {
		mTencent.login(activity, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				if (log) {
					Log.d("QQtencentUtil", String.valueOf(response));
				}
				result.onResult(((JSONObject) response).optString("openid"));
			}

			@Override
			public void onError(UiError e) {
				ToastUtil.showToast(activity, e.errorMessage);
			}

			@Override
			public void onCancel() {
			}
		});
	}
}
