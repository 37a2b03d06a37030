/*
 * Runs at launch: keeps the screen awake, records the screen density, and writes a default for
 * each setting that has none yet. It also creates the Spinimation folders on external storage,
 * then after three seconds opens the sign-in screen. Other screens read these defaults and
 * folders, such as isSeekBarTime for playback speed and the parent, children and videoParent
 * folders for a spin's images.
 */
package com.quadavik.spinimation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;

import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.File;

public class SplashScreen extends Activity {
	private PowerManager.WakeLock wakeLock;
	/**
	 * Screen density in dpi, stored statically when this screen is created so other code can read
	 * it.
	 */
	public static int density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK
		        | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
		        "MyWakeLock");
		wakeLock.acquire();
		density = getResources().getDisplayMetrics().densityDpi;

		// Each default is written only when the key is still null, so values the user already
		// chose are kept.
		if (SharedUserPrefs.getSharedPrefData(this, "isLogIn") == null) {
			SharedUserPrefs.setDataInSharedPrefrence(this, "isLogIn", "no");
		}
		if (SharedUserPrefs.getSharedPrefData(this, "isLogInFb") == null) {
			SharedUserPrefs.setDataInSharedPrefrence(this, "isLogInFb", "no");
		}
		if (SharedUserPrefs.getSharedPrefData(this, "isCapturePerson") == null) {
			SharedUserPrefs.setDataInSharedPrefrence(this, "isCapturePerson", "off");
		}

		if (SharedUserPrefs.getSharedPrefData(this, "isAutoCapture") == null) {
			SharedUserPrefs.setDataInSharedPrefrence(this, "isAutoCapture", "off");
		}
		if (SharedUserPrefs.getSharedPrefData(this, "isCapturePerson") == null) {
			SharedUserPrefs.setDataInSharedPrefrence(this, "isCapturePerson", "off");
		}
		if (SharedUserPrefs.getSharedPrefData(this, "isAutoInterVal") == null) {
			SharedUserPrefs.setDataInSharedPrefrence(this, "isAutoInterVal", "1 Sec");
		}

		if (SharedUserPrefs.getSharedPrefData(this, "isFrontCamera") == null) {
			SharedUserPrefs.setDataInSharedPrefrence(this, "isFrontCamera", "off");
		}

		if (SharedUserPrefs.getSharedPrefData(this, "isCameraFlash") == null) {
			SharedUserPrefs.setDataInSharedPrefrence(this, "isCameraFlash", "off");
		}
		if (SharedUserPrefs.getSharedPrefData(this, "isSeekBarTime") == null) {
			SharedUserPrefs.setDataInSharedPrefrence(this, "isSeekBarTime", "1");
		}
		if (SharedUserPrefs.getSharedPrefData(this, "isVideoDuration") == null) {
			SharedUserPrefs.setDataInSharedPrefrence(this, "isVideoDuration", "5 Sec");
		}
		// mkdir creates only the last folder in the path, so /Spinimation must exist before its
		// subfolders are made below.
		File spinimation = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Spinimation");
		if (!spinimation.exists()) {
			spinimation.mkdir();
		}
		File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Spinimation/Temp");
		if (!temp.exists())
		{
			temp.mkdir();
			// deleteOnExit asks the JVM to delete the folder when it exits normally, and
			// File.delete removes a folder only if it is empty. It is requested only when the
			// folder was just created.
			temp.deleteOnExit();
		}

		File parent = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Spinimation/parent");
		if (!parent.exists()) {
			parent.mkdir();
		}
		File children = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Spinimation/children");
		if (!children.exists()) {
			children.mkdir();
		}

		File video = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Spinimation/videoTemp");
		if (!video.exists()) {
			video.mkdir();
			video.deleteOnExit();
		}

		File video_parent = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Spinimation/videoParent");
		if (!video_parent.exists()) {
			video_parent.mkdir();
			video_parent.deleteOnExit();
		}
		Handler handler = new Handler();
		// After 3000 ms the intent built with this runnable opens SignInSignUp with CLEAR_TOP, and
		// this screen finishes so back cannot return to it.
		handler.postDelayed(new Runnable() {
			Intent intent = new Intent(SplashScreen.this, SignInSignUp.class);

			@Override
			public void run() {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}, 3000);
	}
	/**
	 * Releases the wake lock only if it is held; onRestart takes it again.
	 */
	protected void onStop() {
		super.onStop();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		wakeLock.acquire();
	}

	@Override
	public void onBackPressed() {

	}
}
