/*
 * Robolectric tests of the capture screens, each reached from Home after the given settings are
 * written over the splash's defaults. The helpers fire the preview surface callbacks by hand and
 * tap the preview to shoot. They then wait for each photo to land in the Temp folder, read the
 * counter, and drag across the spin screen to count its distinct photos. Timed capture is driven
 * by moving the main looper's fake clock forward, so counters and files are checked at known
 * points in time.
 */
package com.quadavik.spinimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	/** After the splash's defaults and the given settings (name, value, ...), opens a capture screen from Home's button. */
	static <T extends Activity> T open(int button, Class<T> screen, String... settings) {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Settings come in pairs, settings[i] the key and settings[i + 1] its value; an odd count
		// runs off the end of the array.
		for (int i = 0; i < settings.length; i += 2)
			SharedUserPrefs.setDataInSharedPrefrence(splash, settings[i], settings[i + 1]);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Screens.tap(home, button);
		T a = Screens.next(home, screen);
		// Fires the surface callbacks straight away, so the returned screen is ready to shoot.
		surface(a, true);
		return a;
	}

	/** The phone makes the camera surface when the screen shows and destroys it when the screen goes; Robolectric does not. */
	static void surface(Activity a, boolean shown) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.camerapreview))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			if (shown) {
				c.surfaceCreated(holder);
				// Each callback gets surfaceCreated and then surfaceChanged, with format 0 and a
				// 320 by 470 surface, in the order a device calls them.
				c.surfaceChanged(holder, 0, 320, 470);
			} else {
				c.surfaceDestroyed(holder);
			}
		}
	}

	/**
	 * The folder the capture screens write myImageN.jpg into, as these tests read it.
	 */
	static File temp() {
		return new File(Environment.getExternalStorageDirectory(), "Spinimation/Temp");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the preview for shots from+1 to to; after each the counter shows it and its photo is in Temp. */
	static void shoot(Activity a, int from, int to, int limit, int counter) {
		// shoot(a, 0, 12, 12, id) taps twelve times and expects 1/12 up to 12/12. The counter is
		// read only once that shot's file is non-empty, because the save finishes after the tap.
		for (int n = from + 1; n <= to; n++) {
			Screens.tap(a, R.id.camerapreview);
			final File photo = new File(temp(), "myImage" + n + ".jpg");
			Screens.waitFor(() -> photo.length() > 0);
			assertEquals(n + "/" + limit, text(a, counter));
		}
	}

	/** Drags a finger across the spin screen and counts the different photos it turns through. */
	static int frames(Activity spin, int imageId) {
		final ImageView image = (ImageView) spin.findViewById(imageId);
		Screens.waitFor(() -> image.getDrawable() != null);
		// Drawable does not override equals, so the set counts the distinct Drawable objects the
		// view has shown.
		Set<Drawable> seen = new HashSet<>();
		// One ACTION_MOVE per pixel across the display width at a fixed height; no ACTION_DOWN is
		// sent first.
		for (int x = 0; x < spin.getResources().getDisplayMetrics().widthPixels; x++) {
			spin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 200, 0));
			seen.add(image.getDrawable());
		}
		return seen.size();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void walkAroundTakesTwelveTappedShotsWithCounterAndPieGuideAndTheThirteenthOpensTheSpin() {
		WalkAround walk = open(R.id.walkAround, WalkAround.class, "isCapturePerson", "on");
		assertEquals("0/12", text(walk, R.id.txtCounter_walk));
		// With isCapturePerson on, only the first pie segment shows before any shot.
		assertTrue(shown(walk, R.id.personView) && shown(walk, R.id.piePerson1) && !shown(walk, R.id.piePerson2));
		// The first shot comes from the capture button, which then hides; later shots are taps on
		// the preview.
		Screens.tap(walk, R.id.walk_around_capture_image);
		Screens.waitFor(() -> new File(temp(), "myImage1.jpg").length() > 0);
		assertEquals("1/12", text(walk, R.id.txtCounter_walk));
		assertFalse(shown(walk, R.id.walk_around_capture_image));
		assertTrue(shown(walk, R.id.piePerson2));
		shoot(walk, 1, 12, 12, R.id.txtCounter_walk);
		assertTrue(shown(walk, R.id.piePerson12));
		// Exactly twelve files, so no shot past the limit was saved.
		assertEquals(12, temp().list().length);
		// Once the limit is reached, a thirteenth tap finishes the screen instead of shooting.
		Screens.tap(walk, R.id.camerapreview);
		Screens.waitFor(walk::isFinishing);
		// The camera is read before the surface goes, because the release is checked as the
		// surface is destroyed.
		Camera camera = ReflectionHelpers.getField(walk, "mCamera");
		surface(walk, false);
		assertTrue("the camera is free for other screens", shadowOf(camera).isReleased());
		assertEquals(12, frames(Screens.next(walk, AutoCaptureSpinView.class), R.id.imageviewspin));
	}

	@Test
	public void walkAroundTimedShotsKeepEveryPhotoAndOpenTheSpin() {
		WalkAround walk = open(R.id.walkAround, WalkAround.class, "isAutoCapture", "on");
		// With timed capture the capture button is hidden from the start.
		assertFalse(shown(walk, R.id.walk_around_capture_image));
		// Stop with no shot taken is refused with a toast.
		Screens.tap(walk, R.id.walk_around_stop);
		assertEquals("Please capture some images to stop", ShadowToast.getTextOfLatestToast());

		Screens.tap(walk, R.id.walk_capture_start);
		assertFalse(shown(walk, R.id.walk_capture_start));
		// the screen goes after the first shot's arrow cue: no shot while it is away, the rest when it is back
		while (walk.findViewById(R.id.arrow_view_walk).getVisibility() == View.GONE)
			shadowOf(Looper.getMainLooper()).runOneTask();
		surface(walk, false);
		// Ten seconds of fake time with no surface leaves the count at one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("1/12", text(walk, R.id.txtCounter_walk));
		surface(walk, true);
		// "1 Sec": a shot every half second, each saved while the next is taken
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The screen finishes on its own after the twelfth timed shot.
		Screens.waitFor(walk::isFinishing);
		for (int n = 1; n <= 12; n++)
			assertTrue("photo " + n, new File(temp(), "myImage" + n + ".jpg").length() > 0);
		assertEquals(12, frames(Screens.next(walk, AutoCaptureSpinView.class), R.id.imageviewspin));
	}

	@Test
	public void walkAroundStopsAfterTwoShotsAndBackClearsTempAndReturnsHome() {
		WalkAround walk = open(R.id.walkAround, WalkAround.class);
		shoot(walk, 0, 1, 12, R.id.txtCounter_walk);
		// After one shot the stop button is not clickable yet.
		assertFalse(walk.findViewById(R.id.walk_around_stop).isClickable());
		shoot(walk, 1, 2, 12, R.id.txtCounter_walk);
		// After two shots the ext1 stop button is clickable and opens the spin with those two
		// photos.
		assertTrue(walk.findViewById(R.id.walk_capture_stop_ext1).isClickable());
		Screens.tap(walk, R.id.walk_capture_stop_ext1);
		assertEquals(2, frames(Screens.next(walk, AutoCaptureSpinView.class), R.id.imageviewspin));

		walk = open(R.id.walkAround, WalkAround.class);
		shoot(walk, 0, 1, 12, R.id.txtCounter_walk);
		Screens.tap(walk, R.id.walk_around_back);
		// Back deletes every photo taken so far.
		assertEquals(0, temp().list().length);
		Screens.next(walk, HomeActivity.class);
		assertTrue(walk.isFinishing());
	}

	@Test
	public void autoCaptureShowsThePersonGuideAndOpensTheSpinAfterEightShots() {
		AutoCapture auto = open(R.id.autoCaptuer, AutoCapture.class, "isCapturePerson", "on");
		assertTrue(shown(auto, R.id.personView) && shown(auto, R.id.piePerson1) && !shown(auto, R.id.piePerson2));
		// AutoCapture's limit is eight, so the counter reads n/8, and the eighth pie segment
		// already shows after the seventh shot.
		shoot(auto, 0, 7, 8, R.id.txtCounter);
		assertTrue(shown(auto, R.id.piePerson8));
		shoot(auto, 7, 8, 8, R.id.txtCounter);
		Screens.waitFor(auto::isFinishing);
		assertEquals(8, frames(Screens.next(auto, AutoCaptureSpinView.class), R.id.imageviewspin));
	}

	@Test
	public void freeStyleOpensTheSpinAfterTwelveShots() {
		FreeStyle free = open(R.id.freeStyle, FreeStyle.class);
		shoot(free, 0, 12, 12, R.id.txtCounter_free);
		Screens.waitFor(free::isFinishing);
		assertEquals(12, frames(Screens.next(free, AutoCaptureSpinView.class), R.id.imageviewspin));
	}

	@Test
	public void productOpensTheProductSpinAfterTwelveShots() {
		Product product = open(R.id.product, Product.class);
		shoot(product, 0, 12, 12, R.id.txtCounter_product);
		Screens.waitFor(product::isFinishing);
		assertEquals(12, frames(Screens.next(product, ProductSpinView.class), R.id.imageviewspin));
	}

	@Test
	public void captureScreensTakeTimedShotsStopAfterTwoAndBackClearsTemp() {
		Product product = open(R.id.product, Product.class, "isAutoCapture", "on", "isAutoInterVal", "3 Sec");
		Screens.tap(product, R.id.product_capture_start);
		// With "3 Sec", the first shot is checked after 500 ms of fake time and the second after a
		// further 2000 ms. A stop in between, with one photo, is refused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Screens.waitFor(() -> new File(temp(), "myImage1.jpg").length() > 0);
		Screens.tap(product, R.id.product_around_stop);
		assertEquals("Please capture some images to stop", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Screens.waitFor(() -> new File(temp(), "myImage2.jpg").length() > 0);
		assertEquals("2/12", text(product, R.id.txtCounter_product));
		// With two photos, the ext2 stop button opens the product spin with both.
		Screens.tap(product, R.id.product_capture_stop_ext2);
		assertEquals(2, frames(Screens.next(product, ProductSpinView.class), R.id.imageviewspin));

		// Timed capture is off for FreeStyle, and its back button clears Temp as well.
		FreeStyle free = open(R.id.freeStyle, FreeStyle.class, "isAutoCapture", "off");
		shoot(free, 0, 1, 12, R.id.txtCounter_free);
		Screens.tap(free, R.id.free_around_back);
		assertEquals(0, temp().list().length);
		Screens.next(free, HomeActivity.class);
	}
}
