/*
 * Starts a new thread on each call. The view is touched only on the UI thread, through
 * runOnUiThread. Any failure is printed and leaves the view as it was.
 */
package com.quadavik.spinimation.imageloader;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DrawableManager {

	/** Loads the image at the url off the UI thread and sets it on the view on the UI thread. */
	public void fetchDrawableOnThread(final String urlString, final ImageView imageView, final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(urlString).openStream();
					// The second argument is only a source name given to the Drawable.
					final Drawable drawable = Drawable.createFromStream(in, "src");
					in.close();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							imageView.setImageDrawable(drawable);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
