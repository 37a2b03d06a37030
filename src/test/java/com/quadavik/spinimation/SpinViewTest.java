/*
 * Tests the screens that show a freshly captured spin. Capture output is faked as 12 solid-colour
 * JPEGs whose red channel encodes the frame number, so frameOf can trace any image that is shown,
 * saved or uploaded back to its frame. Each test writes the shots (or the recording's frames),
 * opens a spin screen and drives turning, playing, saving, deleting and uploading through taps and
 * touch events. It then checks the dialogs, the Spinimation folders and the web service's answers.
 * start() runs before every test to reset the server, apply the splash's defaults and set autoplay
 * speed "2", which plays() times as 200 ms per step. VideoCaptureTest reuses several of the static
 * helpers.
 */
package com.quadavik.spinimation;

import static com.quadavik.spinimation.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPowerManager;

/** The spin just made: AutoCaptureSpinView in full, then what ProductSpinView and VideoCaptureSpinView do otherwise. */
@RunWith(RobolectricTestRunner.class)
public class SpinViewTest {
	/**
	 * UPGRADE is matched with contains because the plan refusal has more text around it; UPLOADED
	 * is matched exactly.
	 */
	static final String UPGRADE = "upgrade your plan", UPLOADED = "Spin uploaded to server successfully.";

	@Before
	public void start() {
		server();
		Robolectric.buildActivity(SplashScreen.class).setup(); // the defaults a new user has
		// This replaces the splash's default of "1" (see StartTest) with the speed plays() is
		// timed against.
		SharedUserPrefs.setDataInSharedPrefrence(RuntimeEnvironment.getApplication(), "isSeekBarTime", "2");
	}

	static File dir(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Spinimation/" + name);
	}

	/** Frame k of a spin: one plain colour whose red part tells k. */
	static Bitmap frame(int k, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Red is 20 * k, so frame 12 has red 240, which stays within 255. Green 40 and blue 80 are
		// the same in every frame.
		b.eraseColor(Color.rgb(20 * k, 40, 80));
		return b;
	}

	static int frameOf(Bitmap b) {
		// This reads the centre pixel and divides its red by 20, rounding so that JPEG drift of a
		// few units still gives k. For example, red 238 gives 11.9, which rounds to 12.
		return Math.round(Color.red(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)) / 20f);
	}

	static void jpeg(File f, int k, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Quality 100 keeps the colours close enough for frameOf to round correctly.
			frame(k, w, h).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	/** Temp as a capture screen leaves it: shots 1 to 12, screen sized, as myImage1.jpg .. myImage12.jpg. */
	static void shots() throws Exception {
		for (int k = 1; k <= 12; k++)
			jpeg(new File(dir("Temp"), "myImage" + k + ".jpg"), k, 320, 470);
	}

	static int shown(Activity a, int imageId) {
		// This expects a BitmapDrawable in the ImageView; any other drawable makes the cast throw.
		return frameOf(((BitmapDrawable) ((ImageView) a.findViewById(imageId)).getDrawable()).getBitmap());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent, int imageId) {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		// The first image arrives after setup returns, so this waits until the view has a
		// drawable.
		waitFor(() -> ((ImageView) a.findViewById(imageId)).getDrawable() != null);
		return a;
	}

	/** A finger across the screen shows frames 1 to 12, one per equal slice of the width. */
	static void turns(Activity a, int imageId) {
		for (int k = 0; k < 12; k++) {
			// Each touch lands 5 px into the k-th slice, each slice 26 px wide: k = 3 gives x 83,
			// which must show frame 4. A down and a move at the same point are sent, and the frame
			// is read after the move.
			a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, k * 26 + 5, 240, 0));
			a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, k * 26 + 5, 240, 0));
			assertEquals(k + 1, shown(a, imageId));
		}
	}

	/** Play steps a frame per autoplay step (isSeekBarTime 2: 200 ms), never sooner; a second tap stops it. */
	static void plays(Activity a, int playId, int imageId) throws Exception {
		long begin = System.nanoTime(), step = 200_000_000L;
		int last = shown(a, imageId), steps = -1; // the first step goes on from where play was, not from the frame touched
		tap(a, playId);
		while (steps < 4) {
			idleAfter(20);
			int now = shown(a, imageId);
			if (now != last)
				steps += steps < 0 ? 1 : (now - last + 12) % 12;
			last = now;
			// The first change itself is one step, so steps counted so far need (steps + 1) * 200
			// ms since the tap. At steps 4 that is 1 s.
			assertTrue("faster than the autoplay speed", (steps + 1) * step <= System.nanoTime() - begin);
			// The loop fails once 25 steps' time (5 s) passes without 4 steps counted.
			assertTrue("does not play", System.nanoTime() - begin < 25 * step);
		}
		tap(a, playId);
		// A 500 ms wait lets any step already due happen; the frame must then hold for 600 ms,
		// which is three steps' time.
		idleAfter(500);
		int stopped = shown(a, imageId);
		idleAfter(600);
		assertEquals("still playing", stopped, shown(a, imageId));
	}

	static void idleAfter(long ms) throws InterruptedException {
		// Real time passes first, then the main looper runs what it has queued, so work timed by
		// the clock gets its chance to post.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void press(int buttonId) {
		dialog().findViewById(buttonId).performClick();
		waitFor(() -> true);
	}

	/** Taps upload: the plan check's refusal, or the form sent with this name and the answer; then Ok. */
	static String upload(Activity a, int shareId, String name) {
		tap(a, shareId);
		// This waits for whichever dialog comes: the naming form, which has spin_name, or a
		// message dialog.
		waitFor(() -> dialog().isShowing() && (dialog().findViewById(R.id.spin_name) != null || dialogText() != null));
		// Only the form is filled and sent; a plan refusal goes straight to ok().
		if (dialog().findViewById(R.id.spin_name) != null) {
			((EditText) dialog().findViewById(R.id.spin_name)).setText(name);
			dialog().findViewById(R.id.send_right).performClick();
		}
		return ok();
	}

	/** The message shown, closed with its Ok. */
	static String ok() {
		String text = awaitDialog();
		press(R.id.dialog_single_btn_first);
		return text;
	}

	static void paid(String userType) {
		// This sets the plan on the server for the signed-in user's id. Plan "1" uploads image
		// spins but is refused for video; "104" is accepted for video.
		server().setPaid(userId(), userType);
	}

	/** Signs up on the sign-in screen the spin screen opened, which closes back onto the spin screen. */
	static void signInFrom(Activity spin, String email) {
		// The spin screen must have started SignInSignUp; after signUp it must start nothing more
		// and stay open.
		assertEquals(SignInSignUp.class.getName(), shadowOf(spin).getNextStartedActivity().getComponent().getClassName());
		signUp(email, "pw");
		assertNull("not back on the spin screen", shadowOf(spin).getNextStartedActivity());
		assertFalse(spin.isFinishing());
	}

	static void wentHome(Activity a) {
		assertTrue(a.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static String userId() {
		return SharedUserPrefs.getSharedPrefData(RuntimeEnvironment.getApplication(), "selfUserId");
	}

	/** Asks the web-service stand-in, as any client would, with fields like "methodName=newestSpin". */
	static JSONArray service(String... fields) throws Exception {
		URLConnection c = new URL("http://203.0.113.10/webService.php").openConnection();
		c.setDoOutput(true);
		// The fields are joined with & and written as the request body; the reply's Response array
		// is returned.
		c.getOutputStream().write(String.join("&", fields).getBytes("UTF-8"));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("Response");
		}
	}

	/** The user's newest spin online: its type; its photos: frames 1 to 12, w x h, watermarked bottom right. */
	static String online(int w, int h) throws Exception {
		// newestSpin gives the spin's media_id and type. getChildMedia gives spin_images, a
		// comma-separated list of 12 photo links in frame order.
		JSONObject spin = service("methodName=newestSpin", "user_id=" + userId()).getJSONObject(0);
		String[] links = service("methodName=getChildMedia", "media_id=" + spin.getString("media_id"))
				.getJSONObject(0).getString("spin_images").split(",");
		assertEquals(12, links.length);
		for (int k = 1; k <= 12; k++) {
			try (InputStream in = new URL(links[k - 1]).openStream()) {
				Bitmap b = BitmapFactory.decodeStream(in);
				// Size and frame are compared as one string so that a failure shows all three
				// together.
				assertEquals(w + "x" + h + " frame " + k, b.getWidth() + "x" + b.getHeight() + " frame " + frameOf(b));
				// Every frame's own green is 40, so green above 140 at 60 px from the right and 20
				// px from the bottom shows that something was drawn over the photo there.
				assertTrue("no watermark", Color.green(b.getPixel(w - 60, h - 20)) > 140);
			}
		}
		return spin.getString("type");
	}

	/** The saved spin: children name_0 .. name_11 hold frames 1 to 12, the parent name_12 frame 1. */
	static void assertSaved(String parent, String name) {
		for (int i = 0; i < 12; i++)
			assertEquals(i + 1, frameOf(BitmapFactory.decodeFile(dir("children") + "/" + name + "_" + i + ".jpg")));
		assertEquals(1, frameOf(BitmapFactory.decodeFile(dir(parent) + "/" + name + "_12.jpg")));
	}

	/** Opens the screen, which keeps the screen on while it shows: the lock goes when it stops and comes back on return. */
	static <T extends Activity> T openKeepingScreenOn(Class<T> screen, int imageId) {
		ActivityController<T> c = Robolectric.buildActivity(screen).setup();
		// Robolectric keeps the latest wake lock made, which is the one this screen's setup took.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// pause and stop must release the lock; restart, start and resume must take it again.
		c.pause().stop();
		assertFalse("screen kept on after stop", lock.isHeld());
		c.restart().start().resume();
		assertTrue(lock.isHeld());
		waitFor(() -> ((ImageView) c.get().findViewById(imageId)).getDrawable() != null);
		return c.get();
	}

	/** Home opens with clear-top, so the screens below it close. */
	static void clearTop(Activity a) {
		// peek, not get, leaves the intent in place so that wentHome can still read it afterwards.
		assertTrue("clear-top lost", (shadowOf(a).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	// ---- AutoCaptureSpinView ----

	@Test
	public void turnPlayAndSaveAfterSigningIn() throws Exception {
		shots();
		AutoCaptureSpinView spin = open(AutoCaptureSpinView.class, null, R.id.imageviewspin);
		turns(spin, R.id.imageviewspin);
		plays(spin, R.id.btn_play_view, R.id.imageviewspin);

		tap(spin, R.id.img_arrow);
		// While signed out, the first save opens sign-in instead of saving.
		tap(spin, R.id.img_save);
		signInFrom(spin, "save@spin.test");
		// Once signed in, the same tap saves.
		tap(spin, R.id.img_save);
		assertEquals("Spin saved to library.", ok());
		clearTop(spin);
		wentHome(spin);
		// Saving moves the shots out, leaving Temp empty.
		assertEquals(0, dir("Temp").list().length);
		assertSaved("parent", "imageMedia0");
	}

	@Test
	public void backAndDeleteAskThenDiscardTheShots() throws Exception {
		shots();
		AutoCaptureSpinView spin = openKeepingScreenOn(AutoCaptureSpinView.class, R.id.imageviewspin);
		tap(spin, R.id.btn_Back_Camera);
		assertEquals("All Captured Images will be lost.", awaitDialog());
		// The first button cancels: the screen stays and all 12 shots remain.
		press(R.id.dialog_btn_first);
		assertFalse(spin.isFinishing());
		assertEquals(12, dir("Temp").list().length);
		tap(spin, R.id.img_arrow);
		tap(spin, R.id.img_delete);
		assertEquals("Are you sure want to delete the spin?", awaitDialog());
		// The second button confirms the deletion, which empties Temp and goes Home.
		press(R.id.dialog_btn_second);
		wentHome(spin);
		assertEquals(0, dir("Temp").list().length);
	}

	@Test
	public void uploadNeedsAPaidPlanAndANameThenSendsTheWatermarkedSpin() throws Exception {
		signUp("upload@spin.test", "pw");
		shots();
		AutoCaptureSpinView spin = open(AutoCaptureSpinView.class, null, R.id.imageviewspin);
		tap(spin, R.id.img_arrow);
		// A signed-in user on the free plan is refused before any form is shown.
		assertTrue(upload(spin, R.id.img_share, "Tower").contains(UPGRADE));
		paid("1");
		// An empty name gets its own message, different from the server's answer to a blank one
		// below.
		assertEquals("Can not upload without spin name", upload(spin, R.id.img_share, ""));
		// the server refuses a blank name; the retry must send the 12 photos once
		assertEquals("Please enter a spin name.", upload(spin, R.id.img_share, " "));
		assertEquals(UPLOADED, upload(spin, R.id.img_share, "Tower"));
		wentHome(spin);
		// The shots were 320 x 470, but each photo online must be 360 x 480 and carry the
		// watermark.
		assertEquals("image", online(360, 480));
		// A copy of the parent photo is also kept locally under parent.
		assertTrue(new File(dir("parent"), "imageMedia0_12.jpg").exists());
	}

	// ---- ProductSpinView: its own sign-in flag and file names ----

	@Test
	public void productSpinSavesAsProMediaAfterSigningIn() throws Exception {
		shots();
		ProductSpinView spin = openKeepingScreenOn(ProductSpinView.class, R.id.imageviewspin);
		turns(spin, R.id.imageviewspin);
		tap(spin, R.id.img_arrow);
		tap(spin, R.id.img_save);
		signInFrom(spin, "product@spin.test");
		// a copy that fails keeps the shots and says so
		assertTrue(dir("children").delete());
		tap(spin, R.id.img_save);
		// A first message is closed unread; the second one carries the failure.
		ok();
		assertTrue(ok().startsWith("Spin could not be saved."));
		assertFalse(spin.isFinishing());
		assertEquals(12, dir("Temp").list().length);
		assertTrue(dir("children").mkdir());
		tap(spin, R.id.img_save);
		// With the folder back, one message is shown and then Home is started.
		ok();
		clearTop(spin);
		wentHome(spin);
		assertSaved("parent", "proMedia0");
	}

	// ---- VideoCaptureSpinView: cuts the recording into videoTemp, saves to videoParent, uploads for 101/104 ----

	/** The recording VideoCapture leaves: 6.5 s, frame k at k * 500 ms. */
	static void recording() {
		String path = new File(Environment.getExternalStorageDirectory(), "videocapture_example.mp4").getAbsolutePath();
		// A duration of 6500 ms, with frames 1 to 12 at 500, 1000 … 6000 ms, each 240 x 320.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "6500");
		for (int k = 1; k <= 12; k++)
			ShadowMediaMetadataRetriever.addFrame(path, k * 500_000L, frame(k, 240, 320));
	}

	@Test
	public void videoSpinCutsTheRecordingTurnsPlaysAndSavesToVideoParent() throws Exception {
		recording();
		VideoCaptureSpinView spin = open(VideoCaptureSpinView.class, null, R.id.image_video);
		// Opening the screen cuts the recording into 12 photos in videoTemp.
		assertEquals(12, dir("videoTemp").list().length);
		turns(spin, R.id.image_video);
		plays(spin, R.id.btn_play_view_video, R.id.image_video);
		tap(spin, R.id.img_arrow_video);
		tap(spin, R.id.img_save_video);
		signInFrom(spin, "video@spin.test");
		tap(spin, R.id.img_save_video);
		assertEquals("Spin saved to library.", ok());
		wentHome(spin);
		// After the save, videoTemp is gone as a folder, whereas Temp is only emptied.
		assertFalse(dir("videoTemp").exists());
		assertSaved("videoParent", "VimageVideo0");
	}

	@Test
	public void videoUploadNeedsUserType101Or104() throws Exception {
		signUp("clip@spin.test", "pw");
		recording();
		VideoCaptureSpinView spin = open(VideoCaptureSpinView.class, null, R.id.image_video);
		tap(spin, R.id.img_arrow_video);
		paid("1");
		// Plan "1", which uploads image spins, is refused for a video spin.
		assertTrue(upload(spin, R.id.img_share_video, "Clip").contains(UPGRADE));
		paid("104");
		assertEquals("Please enter a spin name.", upload(spin, R.id.img_share_video, " "));
		assertEquals(UPLOADED, upload(spin, R.id.img_share_video, "Clip"));
		wentHome(spin);
		// The newest spin online must be typed "video" and have 12 watermarked 360 x 480 photos.
		assertEquals("video", online(360, 480));
	}
}
