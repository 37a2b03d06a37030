/*
 * Shared endpoint settings for the JSON services: the server URL, a connection timeout and the
 * service method names.
 */
package com.quadavik.spinimation.servercommunication;

public interface WebServiceDetails {
	public static final String WS_URL = "http://203.0.113.10/webService.php";
	public static final String SERVICENAMESPACE = "";
	/**
	 * Five minutes if read as milliseconds: 1000*60*5 = 300000.
	 */
	public static final int CONNECTION_TIMEOUT = 1000*60*5;

	//For JSON
	public static final String METHOD_NAME_LOGIN_USER = "login";
	public static final String METHOD_NAME_ADD_USER = "registration";
	public static final String METHOD_NAME_LOGIN_FACEBOOK= "fbLogin";
	public static final String METHOD_NAME_ONLINE_SPIN = "filterByMostCommented";
	public static final String METHOD_NAME_ONLINE_SPIN_PREVIEW = "getChildMedia";
	public static final String METHOD_NAME_SAVE_MEDIA_SPIN = "saveMediaSpinBase64";
	public static final String METHOD_NAME_SAVE_VIDEO_MEDIA_SPIN = "saveMediaSpinBase64Video";
	public static final String METHOD_NAME_ONLINE_SPIN_COMMENT = "newestSpin";
	public static final String METHOD_NAME_CHECK_STATUS = "getUserType";
}
