// Stand-in for the Umeng social SDK's exception (the SDK is not served by a registry).
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	public SocializeException(String message) {
		super(message);
	}
}
