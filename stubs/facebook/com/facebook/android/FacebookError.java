/*
 * Stand-in for the Facebook Android SDK sign-in service: the error the service answers, for
 * instance for a request without a valid access token.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	/**
	 * The SDK's version can also carry an error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
