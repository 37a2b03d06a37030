/*
 * Stand-in for the Facebook Android SDK sign-in service (com.facebook.android.Facebook).
 * The account that signs in is named by system properties: facebook.account.id (required),
 * facebook.account.name and facebook.account.email. authorize() completes on the main thread
 * with a new access token for that account, or calls onCancel() when facebook.account.id is not
 * set. request("me") answers the account as {"id","name","email"}; request("me/feed", params,
 * "POST") accepts a post and answers {"id"}; both need a token issued by authorize() and not
 * ended by logout(), else they throw FacebookError, as the service answers an OAuth error.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class Facebook {

	// Tokens the service has issued and not yet ended, shared by every Facebook instance.
	private static final Set<String> liveTokens = Collections.synchronizedSet(new HashSet<String>());
	private static final AtomicInteger counter = new AtomicInteger();

	private String accessToken = null;

	/**
	 * appId is ignored, so a null one is accepted here, where the SDK's constructor throws
	 * IllegalArgumentException.
	 */
	public Facebook(String appId) {
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		// The sign-in dialog answers later, on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String id = System.getProperty("facebook.account.id");
				if (id == null || id.length() == 0) {
					listener.onCancel();
					return;
				}
				accessToken = "standin-" + id + "-" + counter.incrementAndGet();
				liveTokens.add(accessToken);
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", "0");
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// authorize() starts no activity, so there is no result to finish.
	}

	/**
	 * Validity here means only that the token is still in liveTokens, with no expiry time checked
	 * as the SDK does.
	 */
	public boolean isSessionValid() {
		return accessToken != null && liveTokens.contains(accessToken);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		String token = parameters.containsKey("access_token")
				? parameters.getString("access_token") : accessToken;
		if (token == null || !liveTokens.contains(token)) {
			// This stub throws FacebookError, where the SDK's request returns the service's error
			// reply as a string for the caller to parse.
			throw new FacebookError("Invalid OAuth access token.");
		}
		String id = System.getProperty("facebook.account.id", "");
		Map<String, String> reply = new LinkedHashMap<String, String>();
		if (graphPath.equals("me") && httpMethod.equals("GET")) {
			reply.put("id", id);
			reply.put("name", System.getProperty("facebook.account.name", ""));
			reply.put("email", System.getProperty("facebook.account.email", ""));
		} else if (graphPath.equals("me/feed") && httpMethod.equals("POST")) {
			reply.put("id", id + "_" + counter.incrementAndGet());
		} else {
			throw new FacebookError("Unsupported request: " + httpMethod + " " + graphPath);
		}
		return new JSONObject(reply).toString();
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		if (accessToken != null) {
			liveTokens.remove(accessToken);
		}
		accessToken = null;
		return "true";
	}
}
