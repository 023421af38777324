// Stand-in for the Tencent QQ SDK's listener interface (the SDK is not served by a registry).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
