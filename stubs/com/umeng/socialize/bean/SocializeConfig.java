// Stand-in for the Umeng social SDK's configuration (the SDK is not served by a registry): it holds
// the Sina SSO handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.UMSsoHandler;

public class SocializeConfig {
	private UMSsoHandler sinaSsoHandler;

	public UMSsoHandler getSinaSsoHandler() {
		return sinaSsoHandler;
	}

	public void setSinaSsoHandler(UMSsoHandler handler) {
		sinaSsoHandler = handler;
	}
}
