/*
 * Runs the app's home screen: a carousel of four images that advances every six seconds or on a
 * horizontal drag, five buttons that each open a capture or product screen and finish this one,
 * footer tabs routed through clickHandler, and a 3D flip of the main container. onCreate acquires
 * a full wake lock and starts the carousel timer thread. onStop releases the lock and interrupts
 * that thread, and onRestart acquires and starts them again, so these calls stay paired. The touch
 * listener and the timer both drive the same flipper through moveToNextScreen and
 * moveToPrevScreen, and the timer posts its step to the UI thread.
 */
package com.quadavik.spinimation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.quadavik.spinimation.alladapters.DisplayNextView;
import com.quadavik.spinimation.alladapters.Rotate3dAnimation;
import com.quadavik.spinimation.constants.Constants;

public class HomeActivity extends Activity implements View.OnClickListener {

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private ViewFlipper flipper;
	private Button autoCapture, freeStyle, video, walkAround, product;
	/**
	 * Pixel x positions from touch events. lastX is reset after every move, so each drag is
	 * measured in steps between events, not from where the finger first touched.
	 */
	private int currentX = 0;
	private int lastX = 0;
	private ImageButton info, home;
	private RelativeLayout relChild1, relChild2, mContainer;
	/**
	 * Read by applyRotation when it builds the DisplayNextView listener, so it must be set before
	 * each rotation starts.
	 */
	private boolean isFirstView;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Loop guard for the carousel timer thread, which keeps advancing the flipper while this is
	 * false.
	 */
	private boolean imageTime = false;
	/**
	 * Holds the thread from the latest playBtnImage call so onStop can interrupt it. Each call
	 * replaces the thread stored here.
	 */
	private Thread flipperThread;
	/**
	 * Drawables added in this order as flipper pages, so this order is the carousel order.
	 */
	int flipperImages[] = { R.drawable.share_text1,
			R.drawable.share_text2, R.drawable.share_text3,
			R.drawable.share_text4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);

		setFooter(Constants.FooterName.HOME);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on and bright while the home screen is shown. onStop releases it and
		// onRestart acquires it again.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"MyWakeLock");
		wakeLock.acquire();
		mContainer = (RelativeLayout) findViewById(R.id.mainlayout);
		relChild1 = (RelativeLayout) findViewById(R.id.child1);
		relChild2 = (RelativeLayout) findViewById(R.id.child2);
		info = (ImageButton) findViewById(R.id.btn_about);
		info.setOnClickListener(this);
		home = (ImageButton) findViewById(R.id.tabbar_select);
		home.setOnClickListener(this);
		flipper = (ViewFlipper) findViewById(R.id.flipper);

		// Each drawable becomes one ImageView child of the flipper, which gives the carousel four
		// pages.
		for (int i = 0; i < flipperImages.length; i++) {
			setFlipperImage(flipperImages[i]);
		}
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);

		// Started after the slide animations are loaded, because each timer step hands them to the
		// flipper.
		playBtnImage();
		flipper.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				currentX = (int) event.getX();
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_DOWN:
					lastX = currentX;
					break;

				case MotionEvent.ACTION_MOVE:
					// Example: DOWN at x=100, then MOVE at x=115 gives 15 > 10, so the previous
					// page shows and lastX becomes 115. A MOVE to 108 differs by only 7, so
					// nothing flips, but lastX still becomes 108. Slow drags never flip, and one
					// long fast drag can flip several pages.
					if (currentX > lastX) {
						// Show Previous Element
						if ((currentX - lastX) > 10) {
							moveToPrevScreen();
						}

					} else {
						if ((lastX - currentX) > 10) {
							moveToNextScreen();
						}
					}
					lastX = currentX;
					break;
				}
				// Consuming every event, including DOWN, keeps the flipper receiving the MOVE
				// events that follow.
				return true;

			}
		});
		autoCapture = (Button) findViewById(R.id.autoCaptuer);
		autoCapture.setOnClickListener(this);
		freeStyle = (Button) findViewById(R.id.freeStyle);
		freeStyle.setOnClickListener(this);
		video = (Button) findViewById(R.id.videoCaptuer);
		video.setOnClickListener(this);
		walkAround = (Button) findViewById(R.id.walkAround);
		walkAround.setOnClickListener(this);
		product = (Button) findViewById(R.id.product);
		product.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.autoCaptuer:
			// Disabling the button blocks a second tap from starting the target screen twice
			// before finish takes effect.
			autoCapture.setBackgroundResource(R.drawable.hover_3);
			autoCapture.setEnabled(false);
			Intent intent = new Intent(HomeActivity.this, AutoCapture.class);
			// CLEAR_TOP clears any activities above an existing instance of the target.
			// NO_ANIMATION and overridePendingTransition(0, 0) make the switch instant, and finish
			// drops the home screen from the back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.freeStyle:
			freeStyle.setBackgroundResource(R.drawable.hover_2);
			freeStyle.setEnabled(false);
			Intent intent2 = new Intent(HomeActivity.this, FreeStyle.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent2);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.videoCaptuer:
			video.setBackgroundResource(R.drawable.hover_1);
			video.setEnabled(false);
			Intent intent1 = new Intent(HomeActivity.this, VideoCapture.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent1);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.walkAround:
			walkAround.setBackgroundResource(R.drawable.hover_4);
			walkAround.setEnabled(false);
			Intent intent3 = new Intent(HomeActivity.this, WalkAround.class);
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent3);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.product:
			product.setBackgroundResource(R.drawable.hover_5);
			product.setEnabled(false);
			Intent intent4 = new Intent(HomeActivity.this, Product.class);
			intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent4.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent4);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.btn_about:
			// The info button flips to 90 degrees with the flag true, and the home button flips to
			// -90 degrees with it false.
			isFirstView = true;
			applyRotation(0, 90);
			break;
		case R.id.tabbar_select:
			isFirstView = false;
			applyRotation(0, -90);
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the same screen as the auto capture button, without changing any button's look or
	 * state.
	 */
	public void openCamera() {
		Intent intent = new Intent(HomeActivity.this, AutoCapture.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	public void clickHandler(View v) {
		switch (v.getId()) {
		case R.id.tabHome:
			Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			overridePendingTransition(0, 0);
			// Calling onStop directly releases the wake lock and stops the timer at once. When the
			// system later calls onStop again, the isHeld check skips a second release.
			onStop();
			finish();
			break;

		case R.id.tabLibrary:
			Intent lib = new Intent(HomeActivity.this, LibraryActivity.class);
			lib.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			lib.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(lib);
			overridePendingTransition(0, 0);
			onStop();
			finish();
			break;
		case R.id.tabOnline:
			Intent online = new Intent(HomeActivity.this, OnlineActivity.class);
			online.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			online.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(online);
			overridePendingTransition(0, 0);
			onStop();
			finish();
			break;
		case R.id.tabSetting:
			Intent setting = new Intent(HomeActivity.this, SettingActivity.class);
			setting.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setting.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(setting);
			overridePendingTransition(0, 0);
			onStop();
			finish();
			break;
		}

	}

	/**
	 * Every case sets all four tab images, one with its highlighted drawable, so no highlight is
	 * left over from an earlier call.
	 */
	public void setFooter(Constants.FooterName footername) {
		ImageView rlHomeTab = (ImageView) findViewById(R.id.imagetabHome);
		ImageView rlLibraryTab = (ImageView) findViewById(R.id.mktingtagimage);
		ImageView rlOnlineTab = (ImageView) findViewById(R.id.connectiontab);
		ImageView rlSettingTab = (ImageView) findViewById(R.id.profiletabimage);
		switch (footername) {
		case HOME:
			rlHomeTab.setImageResource(R.drawable.home_over);
			rlLibraryTab.setImageResource(R.drawable.my_spins);
			rlOnlineTab.setImageResource(R.drawable.online);
			rlSettingTab.setImageResource(R.drawable.setting);
			break;

		case ONLINE:
			rlHomeTab.setImageResource(R.drawable.home);
			rlLibraryTab.setImageResource(R.drawable.my_spins);
			rlOnlineTab.setImageResource(R.drawable.online_over);
			rlSettingTab.setImageResource(R.drawable.setting);
			break;

		case LIBRARY:
			rlHomeTab.setImageResource(R.drawable.home);
			rlLibraryTab.setImageResource(R.drawable.my_spins_over);
			rlOnlineTab.setImageResource(R.drawable.online);
			rlSettingTab.setImageResource(R.drawable.setting);
			break;
		case SETTING:
			rlHomeTab.setImageResource(R.drawable.home);
			rlLibraryTab.setImageResource(R.drawable.my_spins);
			rlOnlineTab.setImageResource(R.drawable.online);
			rlSettingTab.setImageResource(R.drawable.settin_over);
			break;

		default:
			break;
		}
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	private void applyRotation(float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 310.0f, true);
		// The 200 ms turn keeps the container at its end angle when it finishes, because fillAfter
		// holds the final transform until the listener takes over.
		rotation.setDuration(200);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(isFirstView,
				mContainer, relChild1, relChild2));

		mContainer.startAnimation(rotation);
	}

	/**
	 * Back presses are ignored, so this screen is left only through its buttons and tabs.
	 */
	@Override
	public void onBackPressed() {
		// DO NOTHING...
	}

	private void setFlipperImage(int res) {
		ImageView image = new ImageView(this);
		image.setBackgroundResource(res);
		flipper.addView(image);
	}

	public void moveToNextScreen() {
		flipper.setInAnimation(slideLeftIn);
		flipper.setOutAnimation(slideLeftOut);
		// ViewFlipper wraps around, so from the fourth page this shows the first.
		flipper.showNext();
	}

	public void moveToPrevScreen() {
		flipper.setInAnimation(slideRightIn);
		flipper.setOutAnimation(slideRightOut);
		// Also wraps, so from the first page this shows the fourth.
		flipper.showPrevious();
	}

	public void playBtnImage() {

		// The thread sleeps 6000 ms between steps and posts each step with runOnUiThread, because
		// the flipper must be changed on the UI thread. An interrupt during sleep throws
		// InterruptedException and ends the loop.
		Thread th = new Thread() {
			@Override
			public void run() {
				try {
					while (!imageTime) {
						sleep(6000);
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									moveToNextScreen();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (InterruptedException e) {
				}
			}
		};
		th.start();
		flipperThread = th;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		// If the thread is between sleeps, the interrupt flag makes its next sleep throw at once,
		// so the thread still ends.
		flipperThread.interrupt();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		wakeLock.acquire();
		// The earlier thread was ended by onStop, so a new one is created here.
		playBtnImage();
	}
}
