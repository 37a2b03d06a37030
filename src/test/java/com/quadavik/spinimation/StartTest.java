/*
 * Checks the splash on its own: it holds a wake lock only while in front, writes its defaults and
 * the Spinimation folders during setup, and starts the sign-in screen only once 3 s have passed.
 */
package com.quadavik.spinimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;

import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashStoresDefaultsMakesFoldersAndOpensSignInAfterThreeSeconds() {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();
		// The latest wake lock is the splash's; stopping must release it and resuming must take it
		// back.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		controller.pause().stop();
		assertFalse(lock.isHeld());
		controller.restart().start().resume();
		assertTrue(lock.isHeld());
		assertEquals("1 Sec", SharedUserPrefs.getSharedPrefData(splash, "isAutoInterVal"));
		assertEquals("1", SharedUserPrefs.getSharedPrefData(splash, "isSeekBarTime"));
		assertEquals("no", SharedUserPrefs.getSharedPrefData(splash, "isLogIn"));
		for (String folder : new String[] { "Temp", "parent", "children", "videoTemp", "videoParent" })
			assertTrue(folder, new File(Environment.getExternalStorageDirectory(), "Spinimation/" + folder).isDirectory());

		// The two idles bracket the delay: nothing has started at 2900 ms, and SignInSignUp has
		// started by 3100 ms, after which the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Screens.next(splash, SignInSignUp.class);
		assertTrue(splash.isFinishing());
	}
}
