/*
 * Stand-in for the Facebook Android SDK sign-in service: the error a sign-in dialog reports.
 * The stand-in's sign-in never fails this way; the class is here for DialogListener.onError.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	/**
	 * The SDK's version also carries an error code and failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
