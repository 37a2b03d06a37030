/*
 * Launches the app as its host would and saves what the first screen draws: the server is started,
 * the splash is built, and 3 s of main-looper time let it start its next activity. That activity
 * is then built from the splash's own intent.
 */
package com.quadavik.spinimation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (outside the default test run): does the host's part, starting the web-service
 * stand-in, launching the launcher activity, letting the splash delay pass, and saving a picture
 * of the screen it reaches to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Screens.server();
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and drawing the view onto a Canvas over
		// it renders the screen.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// This is a relative path, so target must already exist in the working directory or the
		// stream cannot be opened.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Reached " + screen.getClass().getSimpleName() + "; picture in target/screen.png");
	}
}
