/*
 * Robolectric tests of Home. They cover the tutorial flipper's timed advance and its swipes, the
 * wake lock and timer following the activity life cycle, the flip to and from the info panel, and
 * the tabs and buttons that open other screens. The timer tests wait on the real clock, idling the
 * main looper every 20 ms, and assert only within windows around the six-second step.
 */
package com.quadavik.spinimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.quadavik.spinimation.alladapters.Rotate3dAnimation;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** A new user: the splash, then the sign-in screen, left with back, opens Home. */
	private static HomeActivity home() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Three seconds of fake time lets the splash move on to sign-in for a user with no stored
		// login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		SignInSignUp signIn = Screens.next(splash, SignInSignUp.class);
		// Back on sign-in leads to Home without signing in.
		signIn.onBackPressed();
		return Screens.next(signIn, HomeActivity.class);
	}

	private static void touch(View v, int action, float x) {
		// A new event at the current uptime with y fixed at 100, recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void swipe(View v, float fromX, float toX) {
		touch(v, MotionEvent.ACTION_DOWN, fromX);
		touch(v, MotionEvent.ACTION_MOVE, toX);
		touch(v, MotionEvent.ACTION_UP, toX);
	}

	@Test
	public void tutorialImagesAdvanceEverySixSecondsAndFollowASwipe() throws Exception {
		long start = System.currentTimeMillis();
		HomeActivity home = home();
		long shown = System.currentTimeMillis();
		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.flipper);
		assertEquals(4, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());
		// A leftward drag shows the next image and a rightward drag goes back.
		swipe(flipper, 300, 200);
		assertEquals(1, flipper.getDisplayedChild());
		swipe(flipper, 100, 200);
		assertEquals(0, flipper.getDisplayedChild());

		// Real time passes here, not the fake clock: 5.5 s after the start the flipper must still
		// show the first image.
		while (System.currentTimeMillis() - start < 5500) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(0, flipper.getDisplayedChild());
		// Then the step to the second image must come within 10 s of Home showing.
		while (System.currentTimeMillis() - shown < 10000 && flipper.getDisplayedChild() == 0) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void tutorialAndWakeLockStopWithTheScreenAndGoOnWhenItComesBack() throws Exception {
		long start = System.currentTimeMillis();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		// The lock Home took on start, checked as the activity stops and resumes.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		ViewFlipper flipper = (ViewFlipper) controller.get().findViewById(R.id.flipper);
		controller.pause().stop();
		assertFalse(lock.isHeld());
		// 6.5 s of real time while stopped, longer than one step, must not move the flipper.
		while (System.currentTimeMillis() - start < 6500) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("advanced while stopped", 0, flipper.getDisplayedChild());
		controller.restart().start().resume();
		assertTrue(lock.isHeld());
		long back = System.currentTimeMillis();
		// Once resumed, the step must come within 7 s.
		while (System.currentTimeMillis() - back < 7000 && flipper.getDisplayedChild() == 0) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void infoButtonTurnsThePanelToTheInfoSideAndBack() {
		HomeActivity home = home();
		final View panel = home.findViewById(R.id.mainlayout);
		final View front = home.findViewById(R.id.child1), info = home.findViewById(R.id.child2);
		// The info side is still hidden as the turn starts. It becomes visible only after the turn
		// has ended, with the front side hidden.
		Screens.tap(home, R.id.btn_about);
		Animation turn = panel.getAnimation();
		assertTrue(turn instanceof Rotate3dAnimation);
		assertEquals(View.GONE, info.getVisibility());
		Screens.waitFor(() -> info.getVisibility() == View.VISIBLE);
		assertTrue(turn.hasEnded());
		assertEquals(View.GONE, front.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// tabbar_select turns the panel back to the front the same way.
		Screens.tap(home, R.id.tabbar_select);
		turn = panel.getAnimation();
		assertTrue(turn instanceof Rotate3dAnimation);
		assertEquals(View.GONE, front.getVisibility());
		Screens.waitFor(() -> front.getVisibility() == View.VISIBLE);
		assertTrue(turn.hasEnded());
		assertEquals(View.GONE, info.getVisibility());
	}

	@Test
	public void tabsAndButtonsOpenTheirScreens() {
		Object[][] targets = { { R.id.tabHome, HomeActivity.class }, { R.id.tabLibrary, LibraryActivity.class },
				{ R.id.tabOnline, OnlineActivity.class }, { R.id.tabSetting, SettingActivity.class },
				{ R.id.autoCaptuer, AutoCapture.class }, { R.id.freeStyle, FreeStyle.class },
				{ R.id.videoCaptuer, VideoCapture.class }, { R.id.walkAround, WalkAround.class },
				{ R.id.product, Product.class } };
		Screens.server();
		HomeActivity home = home();
		for (Object[] target : targets) {
			// Each tap finishes Home, so a fresh Home is built for the next target; the tabHome
			// entry checks Home reopening itself.
			Screens.tap(home, (Integer) target[0]);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) target[1];
			Screens.next(home, screen);
			assertTrue(home.isFinishing());
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		}
	}
}
