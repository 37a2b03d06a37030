/*
 * Checks the Settings list row by row: the toggles, the pickers, the autoplay-speed slider and the
 * two account rows, reading back what each stores in the shared preferences and what later screens
 * do with it. Rows are found by list position through row(), which idles the main looper first so
 * that the list has laid out its children. The tall 900dp screen set by the qualifier is needed
 * because a ListView only creates children for visible rows. The account tests go through the real
 * sign-in form and the facebook login, and they end in confirmSignOut(), which follows the restart
 * to the splash and then to the sign-in form.
 */
package com.quadavik.spinimation;

import static com.quadavik.spinimation.Screens.tap;
import static com.quadavik.spinimation.Screens.type;
import static com.quadavik.spinimation.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class SettingsTest {

	/**
	 * Positions in the settings list; rows 0, 8 and 9 are not touched by these tests.
	 */
	private static final int CAPTURE_PERSON = 1, AUTO_CAPTURE = 2, INTERVAL = 3, FRONT_CAMERA = 4, FLASH = 5,
			VIDEO_LENGTH = 6, AUTOPLAY_SPEED = 7, OWN_ACCOUNT = 10, FACEBOOK = 11;

	@After
	public void noFacebookAccount() {
		// The properties are JVM-wide, and clearing the id after every test keeps later tests from
		// seeing an account; the name and email are left as they are.
		System.clearProperty("facebook.account.id");
	}

	/** Settings as the user opens it: the app's defaults from the splash, then Home's Settings tab. */
	private static SettingActivity openSettings() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		tap(home, R.id.tabSetting);
		return Screens.next(home, SettingActivity.class);
	}

	private static View row(SettingActivity settings, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = settings.getListView();
		// getChildAt counts from the first visible row, hence the shift; a row scrolled off screen
		// gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static ToggleButton toggle(SettingActivity settings, int position) {
		return (ToggleButton) row(settings, position).findViewById(R.id.tBtn_item_settings);
	}

	private static Spinner picker(SettingActivity settings, int position) {
		return (Spinner) row(settings, position).findViewById(R.id.spinner_item_setting);
	}

	private static View button(SettingActivity settings, int position) {
		return row(settings, position).findViewById(R.id.btn_item_settings);
	}

	/** The drawable a row's button shows: login_btn_new or logout_btn_new. */
	private static int buttonImage(SettingActivity settings, int position) {
		// getCreatedFromResId reports the resource the background was loaded from, which tells the
		// sign-in image from the sign-out image.
		return shadowOf(button(settings, position).getBackground()).getCreatedFromResId();
	}

	private static String pref(String key) {
		return SharedUserPrefs.getSharedPrefData(RuntimeEnvironment.getApplication(), key);
	}

	/** Drags the slider's thumb to the given step of 10 and lifts the finger. */
	private static void drag(SeekBar bar, int step) {
		float y = bar.getHeight() / 2f;
		// x is the left padding plus step tenths of the inner width; for a 300 px bar with 10 px
		// padding on each side and step 7 this is 10 + 280 * 7 / 10 = 206.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * step / 10f;
		long t = SystemClock.uptimeMillis();
		// The finger goes down at the track's left edge and moves 50 ms later, so the thumb is
		// dragged rather than just tapped.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the row's button: the autoplay-speed dialog opens with its slider. */
	private static SeekBar openSpeedDialog(SettingActivity settings) {
		button(settings, AUTOPLAY_SPEED).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
	}

	/** Answers the "Sign Out" question with "Sign out"; the app restarts at the splash. */
	private static void confirmSignOut(SettingActivity settings) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure want to Sign Out?", ((TextView) dialog.findViewById(R.id.txtViewMessage)).getText().toString());
		dialog.findViewById(R.id.dialog_btn_second).performClick();
		assertTrue(settings.isFinishing());
		SplashScreen splash = Screens.next(settings, SplashScreen.class);
		// Advances the looper clock three seconds so that the splash's delayed start of the next
		// screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse("the sign-in form is shown again", Screens.next(splash, SignInSignUp.class).isFinishing());
		assertEquals("", pref("selfUserId"));
		assertEquals("", pref("selfUserName"));
	}

	@Test
	public void eachSettingIsStoredShownOnReopeningAndUsedByTheVideoCapture() {
		SettingActivity settings = openSettings();
		// A second Settings instance serves only the wake-lock check: stop releases the lock and
		// resume takes it again.
		ActivityController<SettingActivity> again = Robolectric.buildActivity(SettingActivity.class).setup();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		again.pause().stop();
		assertFalse(lock.isHeld());
		again.restart().start().resume();
		assertTrue(lock.isHeld());
		int[] toggles = { CAPTURE_PERSON, AUTO_CAPTURE, FRONT_CAMERA, FLASH };
		for (int position : toggles)
			assertFalse(toggle(settings, position).isChecked());
		for (int position : new int[] { CAPTURE_PERSON, AUTO_CAPTURE, FRONT_CAMERA })
			toggle(settings, position).performClick();
		assertEquals("1 Sec", picker(settings, INTERVAL).getSelectedItem());
		// Index 3 of the interval picker is expected to store 5 Sec, and index 1 of the length
		// picker 10 Sec.
		picker(settings, INTERVAL).setSelection(3);
		picker(settings, VIDEO_LENGTH).setSelection(1);
		SeekBar speed = openSpeedDialog(settings);
		assertEquals(1, speed.getProgress());
		drag(speed, 7);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_done).performClick();
		// Spinner selections reach their listener through the main looper, so the stored length is
		// waited for rather than read at once.
		waitFor(() -> "10 Sec".equals(pref("isVideoDuration")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Stored in the form the capture and spin screens read.
		assertEquals("on on on off", pref("isCapturePerson") + " " + pref("isAutoCapture") + " "
				+ pref("isFrontCamera") + " " + pref("isCameraFlash"));
		assertEquals("5 Sec", pref("isAutoInterVal"));
		// The slider's progress is stored as its number, here 7 from the drag.
		assertEquals("7", pref("isSeekBarTime"));

		// Leaving through the Home tab and reopening shows that every value is read back from
		// storage.
		tap(settings, R.id.tabHome);
		settings = openSettings();
		for (int position : toggles)
			assertEquals("row " + position, position != FLASH, toggle(settings, position).isChecked());
		assertEquals("5 Sec", picker(settings, INTERVAL).getSelectedItem());
		assertEquals("10 Sec", picker(settings, VIDEO_LENGTH).getSelectedItem());
		assertEquals(7, openSpeedDialog(settings).getProgress());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_done).performClick();
		// Flash goes on and capture-person off, and both are written straight away.
		toggle(settings, FLASH).performClick();
		toggle(settings, CAPTURE_PERSON).performClick();
		assertEquals("on off", pref("isCameraFlash") + " " + pref("isCapturePerson"));

		// The video capture records for the chosen length, 10 s, then shows the spin.
		VideoCapture video = Robolectric.buildActivity(VideoCapture.class).setup().get();
		SurfaceHolder holder = ((SurfaceView) video.findViewById(R.id.CameraView)).getHolder();
		// The surface holder does not create a surface on its own, so its callbacks are fired here
		// to let the capture set up the camera view.
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())
			callback.surfaceCreated(holder);
		tap(video, R.id.start_video_capture);
		// Still running at 9.9 s and finished at 10.1 s, which brackets the 10 Sec length chosen
		// above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
		assertFalse(video.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(video.isFinishing());
		assertEquals(VideoCaptureSpinView.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ownAccountRowSignsInThroughTheSignInScreenAndSignsOut() {
		Screens.server();
		SettingActivity settings = openSettings();
		// Signed out, the own-account row shows the sign-in image.
		assertEquals(R.drawable.login_btn_new, buttonImage(settings, OWN_ACCOUNT));
		button(settings, OWN_ACCOUNT).performClick();
		SignInSignUp screen = Screens.next(settings, SignInSignUp.class);
		tap(screen, R.id.btn_signup1);
		type(screen, R.id.ed_email, "eve@settings.test");
		type(screen, R.id.ed_name, "Eve");
		type(screen, R.id.ed_password, "pw");
		type(screen, R.id.ed_rePassword, "pw");
		((CheckBox) screen.findViewById(R.id.checkbox_termCondition)).setChecked(true);
		tap(screen, R.id.btn_signup);
		waitFor(screen::isFinishing);
		// Started-activity records are shared across screens, so the sign-up's leftovers are
		// cleared before openSettings reads the next one.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		settings = openSettings();
		assertEquals(R.drawable.logout_btn_new, buttonImage(settings, OWN_ACCOUNT));
		button(settings, OWN_ACCOUNT).performClick();
		confirmSignOut(settings);
		// Signing out clears the login flag and the stored email as well as the id and name.
		assertEquals("no", pref("isLogIn"));
		assertEquals("", pref("selfMUserEmail"));
	}

	@Test
	public void facebookRowSignsInThroughFbLoginAndSignsOut() {
		Screens.server();
		// The stored id and name are checked below against the values set here.
		System.setProperty("facebook.account.id", "fb-9001");
		System.setProperty("facebook.account.name", "Finn Fb");
		System.setProperty("facebook.account.email", "finn@fb.test");
		SettingActivity settings = openSettings();
		button(settings, FACEBOOK).performClick();
		// Settings finishes and starts itself again after the login, so the new instance is taken
		// with Screens.next.
		waitFor(settings::isFinishing);
		assertEquals("yes", pref("isLogInFb"));
		assertEquals("fb-9001", pref("selfFBId"));
		assertEquals("Finn Fb", pref("selfUserName"));

		settings = Screens.next(settings, SettingActivity.class);
		assertEquals(R.drawable.logout_btn_new, buttonImage(settings, FACEBOOK));
		assertEquals(R.drawable.login_btn_new, buttonImage(settings, OWN_ACCOUNT));
		// While signed in with facebook, the own-account tap is refused with a message and starts
		// no screen.
		button(settings, OWN_ACCOUNT).performClick();
		assertEquals("You are already login with Facebook account.", Screens.awaitDialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_btn_first).performClick();
		assertNull(shadowOf(settings).getNextStartedActivity());
		// The facebook row now shows sign-out, and its sign-out clears the facebook flag and id.
		button(settings, FACEBOOK).performClick();
		confirmSignOut(settings);
		assertEquals("no", pref("isLogInFb"));
		assertEquals("", pref("selfFBId"));
	}
}
