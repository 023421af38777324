// Stand-in for the Umeng social SDK's Sina Weibo SSO handler (the SDK is not served by a registry):
// it opens Weibo's authorization screen with request code 64132.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(SHARE_MEDIA.SINA, "com.sina.weibo.action.SSO", 64132);
	}
}
