/*
 * Stand-in for the Facebook Android SDK sign-in service (com.facebook.android.AsyncFacebookRunner):
 * runs Facebook.request and Facebook.logout on a background thread and hands the reply, or the
 * error, to the RequestListener on that thread.
 */
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private interface Call {
		String run() throws IOException;
	}

	public void request(final String graphPath, RequestListener listener) {
		start(new Call() {
			public String run() throws IOException {
				return fb.request(graphPath);
			}
		}, listener);
	}

	public void logout(final Context context, RequestListener listener) {
		start(new Call() {
			public String run() throws IOException {
				return fb.logout(context);
			}
		}, listener);
	}

	private void start(final Call call, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The state argument is always null here, as this stub offers no overload that
					// takes one.
					listener.onComplete(call.run(), null);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
				}
			}
		}.start();
	}
}
