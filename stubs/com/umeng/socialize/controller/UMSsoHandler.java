// Stand-in for the Umeng social SDK's SSO handler (the SDK is not served by a registry): it opens
// the platform's authorization screen for a result and turns that result into the listener's
// onComplete (the result's extras, with "uid"), onCancel or onError.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;

public abstract class UMSsoHandler {
	private final SHARE_MEDIA platform;
	private final String action;
	private final int requestCode;
	private UMAuthListener listener;

	protected UMSsoHandler(SHARE_MEDIA platform, String action, int requestCode) {
		this.platform = platform;
		this.action = action;
		this.requestCode = requestCode;
	}

	public void authorize(Activity activity, UMAuthListener listener) {
		this.listener = listener;
		activity.startActivityForResult(new Intent(action), requestCode);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || listener == null) {
			return;
		}
		UMAuthListener l = listener;
		listener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			l.onCancel(platform);
		} else if (data == null || data.getStringExtra("uid") == null) {
			l.onError(new SocializeException("no uid"), platform);
		} else {
			l.onComplete(data.getExtras(), platform);
		}
	}
}
