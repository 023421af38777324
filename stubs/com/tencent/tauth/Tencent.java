// Stand-in for the Tencent QQ SDK's Tencent class (the SDK is not served by a registry): members
// that the app calls only. login opens QQ's authorization screen for a result; onActivityResult
// turns that result into the listener's onComplete (a JSONObject with the result's "openid"),
// onCancel or onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/** The request code of the authorization screen. */
	public static final int REQUEST_LOGIN = 11101;
	/** The action that opens QQ's authorization screen. */
	public static final String ACTION_LOGIN = "com.tencent.qq.action.LOGIN";
	private final String appId;
	private IUiListener listener;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		this.listener = listener;
		activity.startActivityForResult(
				new Intent(ACTION_LOGIN).putExtra("client_id", appId).putExtra("scope", scope), REQUEST_LOGIN);
		return 0;
	}

	/** Hands a login result to the listener; false when it is not one. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_LOGIN || listener == null) {
			return false;
		}
		IUiListener l = listener;
		listener = null;
		String openid = data == null ? null : data.getStringExtra("openid");
		if (resultCode == Activity.RESULT_CANCELED) {
			l.onCancel();
		} else if (openid == null) {
			l.onError(new UiError(-1, "no openid", null));
		} else {
			try {
				l.onComplete(new JSONObject().put("openid", openid));
			} catch (JSONException e) {
				l.onError(new UiError(-1, e.getMessage(), null));
			}
		}
		return true;
	}
}
