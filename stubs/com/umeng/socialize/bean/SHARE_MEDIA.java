// Stand-in for the Umeng social SDK's platforms (the SDK is not served by a registry).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA
}
