/*
 * Runs one capture session for the three subclass screens. Each subclass constructor supplies the
 * overlay layout, the shot count, the spin screen and nine overlay view ids, and onCreate reads
 * the preferences and wires the buttons. The preview surface callbacks open, configure and release
 * the camera. shoot and onPictureTaken form a loop: each picture is handed to a single-thread
 * executor for saving, and then either the next timed shot is posted or, on the last shot, leave
 * opens the spin screen. leave waits for the pending saves before it navigates, so every queued
 * file is written before Temp is kept or cleared.
 */
package com.quadavik.spinimation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.spinimation.constants.Constants;
import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The capture screens AutoCapture, FreeStyle and Product (WalkAround's flow): the camera preview of
 * main_camera with the screen's overlay on top; a shot on a tap, or, with Auto Capture on, timed
 * shots at the Autocapture Interval after the start button; shot n is saved as Temp/myImageN.jpg;
 * the last shot, or a stop after two shots, opens the spin screen; back clears Temp and returns Home.
 ***************************/
public abstract class CaptureScreen extends Activity implements SurfaceHolder.Callback,
		OnClickListener, PictureCallback {

	/** The overlay layout, the number of shots and the screen the spin opens in. */
	private final int layout, captureCount;
	private final Class<?> spinScreen;

	/** Overlay ids: capture, start, back, stop, stop ext1, stop ext2, counter, flash, arrow. */
	private final int[] ids;

	/**
	 * These preference strings are read once in onCreate and compared against Constants.VALUE_ON
	 * wherever they are used.
	 */
	private String autoCapture, flashOn, frontCam;
	private long captureTimeInterval;
	/**
	 * Display size in pixels; save uses it, with width and height swapped, as the target size of
	 * each stored photo.
	 */
	private int disWidth, disHeight;
	private Camera mCamera;
	/**
	 * front records whether the opened camera faces the front, which sets the rotation direction
	 * in save. shooting blocks a second takePicture until the callback for the first one arrives.
	 */
	private boolean front, shooting;
	/**
	 * Number of shots started so far, which is also the file number of the latest shot; it starts
	 * at 0 and only grows.
	 */
	private int captureStart = 0;
	private ImageButton mbtnCapture, mbtnStart, mbtnBack, mbtnStop, btnStop1, btnStop2;
	private ImageView flash_View, arrow_View;
	private Animation flashAnimation, alphaAnimation;
	private TextView txtpicCounter;
	private File temp;
	private final Handler handler = new Handler();

	/** Writes the photos one after another, off the UI thread. */
	private final ExecutorService saver = Executors.newSingleThreadExecutor();

	/**
	 * Posted on handler for the timed shots; releaseCamera removes it, so no timed shot fires
	 * after the camera is gone.
	 */
	private final Runnable captureRunnable = new Runnable() {
		@Override
		public void run() {
			shoot();
		}
	};

	/**
	 * ids must hold at least nine entries in the order given on the field, because onCreate reads
	 * indices 0 through 8.
	 */
	protected CaptureScreen(int layout, int captureCount, Class<?> spinScreen, int... ids) {
		this.layout = layout;
		this.captureCount = captureCount;
		this.spinScreen = spinScreen;
		this.ids = ids;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_camera);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		disWidth = size.x;
		disHeight = size.y;

		// "N Sec": one second gives 500 ms between shots, longer settings a second less (as WalkAround)
		String[] interval = SharedUserPrefs.getSharedPrefData(this, Constants.IS_AUTOCAPTURE_INTERVAL).split(" ");
		// Example: "2 Sec" gives 2 * 1000 = 2000, so the interval becomes 1000 ms, while "1 Sec"
		// gives 1000, which is halved to 500 ms. The second word must turn into a number once Sec
		// is replaced, otherwise parseInt throws.
		long timeSet = Integer.parseInt(interval[0]) * Integer.parseInt(interval[1].replaceAll("Sec", "1000"));
		captureTimeInterval = timeSet == 1000 ? timeSet / 2 : timeSet - 1000;

		autoCapture = SharedUserPrefs.getSharedPrefData(this, Constants.IS_AUTO_CAPTURE);
		flashOn = SharedUserPrefs.getSharedPrefData(this, Constants.IS_CAMERA_FLASH);
		frontCam = SharedUserPrefs.getSharedPrefData(this, Constants.IS_FRONT_CAMERA);

		// Taps on the preview reach onClick and fall into the manual-shot branch; the holder
		// callback drives surfaceCreated, surfaceChanged and surfaceDestroyed.
		SurfaceView preview = (SurfaceView) findViewById(R.id.camerapreview);
		preview.setOnClickListener(this);
		preview.getHolder().addCallback(this);
		// the overlay goes on top of the preview
		addContentView(LayoutInflater.from(this).inflate(layout, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mbtnCapture = button(ids[0]);
		mbtnStart = button(ids[1]);
		mbtnBack = button(ids[2]);
		mbtnStop = button(ids[3]);
		btnStop1 = button(ids[4]);
		btnStop2 = button(ids[5]);
		// With Auto Capture on, only Start is shown and the shots are timed; otherwise only the
		// capture button is shown.
		boolean auto = autoCapture.equals(Constants.VALUE_ON);
		mbtnStart.setVisibility(auto ? View.VISIBLE : View.INVISIBLE);
		mbtnCapture.setVisibility(auto ? View.INVISIBLE : View.VISIBLE);

		txtpicCounter = (TextView) findViewById(ids[6]);
		txtpicCounter.setText(captureStart + "/" + captureCount);
		flash_View = (ImageView) findViewById(ids[7]);
		arrow_View = (ImageView) findViewById(ids[8]);
		flashAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_arrow);

		// Shots are written here as myImageN.jpg; if the folder already exists it is reused.
		temp = new File(Environment.getExternalStorageDirectory() + "/Spinimation/Temp");
		temp.mkdirs();
	}

	private ImageButton button(int id) {
		ImageButton button = (ImageButton) findViewById(id);
		button.setOnClickListener(this);
		return button;
	}

	/** Called after shot n (below the limit) is taken; AutoCapture shows its next pie slice. */
	protected void shotTaken(int n) {
	}

	@Override
	public void onBackPressed() {
		// Back takes the back button's branch, so it also releases the camera, waits for the
		// pending saves and clears Temp.
		onClick(mbtnBack);
	}

	@Override
	public void onClick(View v) {
		if (v == mbtnBack) {
			leave(HomeActivity.class, true);
		} else if (v == mbtnStart) {
			mbtnStart.setVisibility(View.INVISIBLE);
			// The first timed shot comes 500 ms after Start; each later one is posted from
			// onPictureTaken.
			handler.postDelayed(captureRunnable, 500);
		} else if (v == mbtnStop || v == btnStop1 || v == btnStop2) {
			// With fewer than two shots a stop only shows a toast; otherwise the spin screen opens
			// with the shots taken so far.
			if (captureStart < 2) {
				Toast.makeText(this, "Please capture some images to stop", Toast.LENGTH_SHORT).show();
			} else {
				leave(spinScreen, false);
			}
		} else if (!autoCapture.equals(Constants.VALUE_ON)) {
			// a tap on the preview or on the capture button takes a shot
			mbtnCapture.setVisibility(View.GONE);
			// Any other click, which is the preview or the capture button, takes a shot only in
			// manual mode; in auto mode these taps do nothing.
			shoot();
		}
	}

	/**
	 * Counts the shot, flashes the overlay and asks the camera for a JPEG that arrives in
	 * onPictureTaken. It returns without counting while a picture is still pending or after the
	 * camera has been released.
	 */
	private void shoot() {
		// one picture at a time
		if (shooting || mCamera == null) {
			return;
		}
		shooting = true;
		// counted before takePicture, so the callback sees this shot's number even if it comes at once
		captureStart = captureStart + 1;
		txtpicCounter.setText(captureStart + "/" + captureCount);
		flash_View.setVisibility(View.VISIBLE);
		flash_View.startAnimation(flashAnimation);
		// The view is hidden again at once; ViewGroup still draws a child that has a running
		// animation, so the flash plays and the view stays hidden afterwards. The arrow below uses
		// the same pattern.
		flash_View.setVisibility(View.INVISIBLE);
		mCamera.takePicture(null, null, this);
	}

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		// shooting is cleared first so that a timed shot posted below can run. n is copied because
		// the saver task runs later, after captureStart may have moved on.
		shooting = false;
		final int n = captureStart;
		// Saves run on the single saver thread, one at a time in shot order, while the UI carries
		// on.
		saver.execute(new Runnable() {
			@Override
			public void run() {
				save(data, n);
			}
		});

		arrow_View.setVisibility(View.VISIBLE);
		arrow_View.startAnimation(alphaAnimation);
		arrow_View.setVisibility(View.INVISIBLE);
		// Each shot plays the move sound, and the player releases itself when the sound completes.
		MediaPlayer player = MediaPlayer.create(this, R.raw.move);
		player.setOnCompletionListener(MediaPlayer::release);
		player.start();

		// On the last shot the spin opens; the preview is not restarted and no further shot is
		// posted. For example, Product's twelfth shot opens ProductSpinView.
		if (n == captureCount) {
			leave(spinScreen, false);
			return;
		}
		// takePicture stops the preview, so it is restarted here before the next shot.
		mCamera.startPreview();
		shotTaken(n);
		if (autoCapture.equals(Constants.VALUE_ON)) {
			// Timed mode chains itself: each callback posts the next shoot after
			// captureTimeInterval.
			handler.postDelayed(captureRunnable, captureTimeInterval);
		}
	}

	/** Writes shot n, scaled to the screen turned sideways and then turned upright. */
	private void save(byte[] data, int n) {
		try {
			Bitmap shot = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Example: a 1080 by 1920 display scales the shot to 1920 by 1080 before rotation. The
			// direction is -90 for the front camera and 90 otherwise.
			Bitmap image = WalkAround.rotate(Bitmap.createScaledBitmap(shot, disHeight, disWidth, false),
					front ? -90 : 90);
			shot.recycle();
			// File numbers come from captureStart, running from 1 to captureCount, so a new
			// session overwrites files that have the same number.
			FileOutputStream out = new FileOutputStream(new File(temp, "myImage" + n + ".jpg"));
			image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			image.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the session and opens screen. The isFinishing check makes any call after the first do
	 * nothing, for example a stop tap after the last shot has already left.
	 */
	private void leave(Class<?> screen, boolean clearTemp) {
		if (isFinishing()) {
			return;
		}
		// The camera is released and pending timed shots are removed before waiting, so no timed
		// shot is posted during the wait.
		releaseCamera();
		// the photos still being written are finished before Temp is read or cleared
		saver.shutdown();
		try {
			// Blocks the UI thread for up to 30 seconds while the queued saves finish.
			saver.awaitTermination(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (clearTemp) {
			// Only going back clears Temp; opening the spin screen leaves the files in place.
			for (File file : temp.listFiles()) {
				file.delete();
			}
		}
		Intent intent = new Intent(this, screen);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Can run more than once: it cancels timed shots and resets shooting every time, and the null
	 * check skips a camera that is already released.
	 */
	private void releaseCamera() {
		handler.removeCallbacks(captureRunnable);
		shooting = false;
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// With Front Camera on, this opens the first front-facing camera; if there is none, or the
		// setting is off, Camera.open opens the default back-facing camera.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		front = false;
		if (frontCam.equals(Constants.VALUE_ON)) {
			for (int camIdx = 0; camIdx < Camera.getNumberOfCameras() && !front; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mCamera = Camera.open(camIdx);
					front = true;
				}
			}
		}
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		// The preview is turned 90 degrees to match the portrait display.
		mCamera.setDisplayOrientation(90);
		Camera.Parameters p = mCamera.getParameters();

		// torch for the whole session, if this camera has one
		List<String> flashModes = p.getSupportedFlashModes();
		// The torch is used only if the camera lists it. When the camera reports no flash modes at
		// all, the flash mode is left untouched.
		boolean torch = flashModes != null && flashModes.contains(Parameters.FLASH_MODE_TORCH);
		if (flashOn.equals(Constants.VALUE_ON) && !torch) {
			Toast.makeText(this, "No flash light available in your device.", Toast.LENGTH_LONG).show();
		}
		if (flashModes != null) {
			p.setFlashMode(flashOn.equals(Constants.VALUE_ON) && torch ? Parameters.FLASH_MODE_TORCH
					: Parameters.FLASH_MODE_OFF);
		}

		p.setPictureFormat(ImageFormat.JPEG);
		Camera.Size largest = null;
		// Picks the largest picture size by pixel count; on a tie the earlier size is kept.
		for (Camera.Size s : p.getSupportedPictureSizes()) {
			if (largest == null || s.width * s.height > largest.width * largest.height) {
				largest = s;
			}
		}
		p.setPictureSize(largest.width, largest.height);
		mCamera.setParameters(p);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// The preview is stopped and restarted on every surface change so that it binds to the
		// current holder.
		mCamera.stopPreview();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
}
