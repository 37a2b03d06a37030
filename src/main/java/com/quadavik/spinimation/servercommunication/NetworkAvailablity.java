/*
 * Reports connectivity from the active network; with no active network the info is null and the
 * answer is false.
 */
package com.quadavik.spinimation.servercommunication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkAvailablity {

	/** True when the device has a connected network. */
	public static boolean chkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
