/*
 * Runs a guided photo session: the user walks around a subject while the camera takes twelve
 * pictures, either on a timer or one per tap, and then opens AutoCaptureSpinView. onCreate reads
 * the shared preferences and builds the overlay. surfaceCreated opens and configures the camera,
 * and surfaceChanged starts the preview. Each take goes through takePicture to the jpeg callback,
 * which starts a background thread that writes the photo into Spinimation/Temp, advances the
 * pie-chart overlay and schedules the next take through captureRunnable. The fields captureStart,
 * handler, saving and mCamera are shared by the click handlers, the surface callbacks and the
 * picture callback; the stop and back paths join the last writer before they release the camera
 * and start the next screen.
 */
package com.quadavik.spinimation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 
 * The Class WalkAround.
 ***************************/
public class WalkAround extends Activity implements SurfaceHolder.Callback,
		OnClickListener {

	
	/** The autocapture. */
	private String autoCapture;
	
	/** The flash on. */
	private String flashOn;
	
	/** The capture person. */
	private String capturePerson;
	
	/** The front cam. */
	private String frontCam;
	
	/** The layout inflater. */
	private LayoutInflater controlInflater = null;
	
	/** The capture time interval. */
	private long captureTimeInterval=0;
	// a variable to control the camera

    /** The m camera. */
    private Camera mCamera=null;
	
	// a surface holder
	
	/** The surface holder. */
	private SurfaceHolder mHolder;
	
	/** The surface view. */
	private SurfaceView mSurfaceView;

	// a variable to check if the preview is running.
	// we cannot start the preview if it is already running.
	
	/** The m preview running. */
	private boolean mPreviewRunning = false;
	
	/** The Constant FOTO_MODE. */
	private static final int FOTO_MODE = 0;

	// buttons
	
	/** The mbtn captures the image button. */

	private ImageButton mbtnCapture;
	
	/** The mbtn start. */
	private ImageButton mbtnStart;
	
	/** The mbtn back. */
	private ImageButton mbtnBack;
	
	/** The mbtn stop. */
	private ImageButton mbtnStop,btnStop1,btnStop2;

	/** The capture count and the capture start. */
	private int captureCount=12,captureStart=0;

	// animation variables
	
	/** The flash animation. */
	private Animation flashAnimation = null;
	
	/** The alpha animation. */
	private Animation alphaAnimation = null;
	
	/** The pie animation11. */
	private Animation pieAnimation = null, pieAnimation1 = null, pieAnimation2 = null,
			pieAnimation3 = null, pieAnimation4 = null, pieAnimation5 = null, pieAnimation6 = null,
			pieAnimation7 = null, pieAnimation8 = null, pieAnimation9 = null, pieAnimation10 = null,pieAnimation11 = null;

	// flash variables
	
	/** The flash, arrow, person and pie chart views. */
	private ImageView flash_View, arrow_View, personImage, pieImage,
			pieImage1, pieImage2, pieImage3, pieImage4, pieImage5, pieImage6,
			pieImage7, pieImage8, pieImage9, pieImage10,pieImage11;
	
	/** The capture runnable. */
	private Runnable captureRunnable = null;
	
	/** The txtpic counter. */
	private TextView txtpicCounter;
	
	/** The handler. */
	private Handler handler;

	// camera parameters
	
	/** The camera info. */
	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

	/** The wake lock. */
	private PowerManager.WakeLock wakeLock;
	
	/** The touch. */
	private boolean touch = false;

	/** The m player. */
	private MediaPlayer mPlayer;
	
	/** The my image. */
	private Bitmap myImage = null;
	/**
	 * Assigned only on the main thread, right after a new writer starts. Each later writer, each
	 * stop or back path and the session-ending branch join it first, so at most one photo is
	 * written at a time and no screen change happens while a file is still open.
	 */
	private Thread saving; // the thread writing the latest photo

	/** The dis height. */
	private long disHeight = 0, disWidth = 0;

	
	/** The shutter. */
	private ShutterCallback shutter;
	
	/** The raw. */
	private PictureCallback raw;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preview layout is set first, and the walk_around controls are added over it later
		// with addContentView, so the buttons sit above the SurfaceView.
		this.setContentView(R.layout.main_camera);

		// To set prevent the Screen from going into the screen saver mode.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on during a timed session. onStop releases it and
		// onRestart takes it again.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyWakeLock");
		wakeLock.acquire();

		// Used to get the width and height of the device screen.
		Display display = getWindowManager().getDefaultDisplay();
		
		// The screen size is kept so the writer thread can scale every photo to it.
		Point size = new Point();
		display.getSize(size);
		disWidth = size.x;
		disHeight = size.y;

		// The preference must hold a number, a space and a unit word, and only the word "Sec" is
		// swapped for a multiplier. For example, "3 Sec" gives tym "3", suffix "1000" and timeSet
		// 3000 ms. Any other unit text makes parseInt throw.
		String timeInt = SharedUserPrefs.getSharedPrefData(WalkAround.this,"isAutoInterVal");
		String[] tymInt = timeInt.split(" ");
		String tym = tymInt[0];
		String suffix = tymInt[1].replaceAll("Sec", "1000");
		long timeSet = Integer.parseInt(tym) * Integer.parseInt(suffix);

		// A one-second setting gives half a second between takes, and any other setting is cut by
		// one second. So "3 Sec" waits 2000 ms and "2 Sec" waits 1000 ms. The delay is counted
		// from each jpeg callback, not from the shutter.
		if (timeSet == 1000) {
			captureTimeInterval = timeSet / 2;
		} else {
			captureTimeInterval = (timeSet - 1000);
		}

		//autoCapture -- auto capturing on or off by help of this variable 
		autoCapture = SharedUserPrefs.getSharedPrefData(WalkAround.this,"isAutoCapture");
		//same for the capturePerson
		capturePerson = SharedUserPrefs.getSharedPrefData(WalkAround.this,"isCapturePerson");
		//same for flashOn...
		flashOn = SharedUserPrefs.getSharedPrefData(WalkAround.this,"isCameraFlash");

		this.getWindow().setFormat(PixelFormat.UNKNOWN);
		mSurfaceView = (SurfaceView) this.findViewById(R.id.camerapreview);
		mSurfaceView.setClickable(true);
		// A tap on the preview is handled the same way as the capture button; see onClick.
		mSurfaceView.setOnClickListener(this);
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		// SURFACE_TYPE_PUSH_BUFFERS is what older platform releases require for a camera preview
		// surface; newer releases set it themselves.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		controlInflater = LayoutInflater.from(getBaseContext());
		View viewControl = controlInflater.inflate(R.layout.walk_around, null);
		LayoutParams layoutParamsControl = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.addContentView(viewControl, layoutParamsControl);

		mbtnBack = (ImageButton) this.findViewById(R.id.walk_around_back);
		mbtnBack.setOnClickListener(this);

		mbtnCapture = (ImageButton) this.findViewById(R.id.walk_around_capture_image);
		mbtnCapture.setOnClickListener(this);

		mbtnStart = (ImageButton) this.findViewById(R.id.walk_capture_start);
		// The start button is shown only in auto mode. Later, its visibility also tells the stop
		// cases whether a timed session has begun.
		mbtnStart.setVisibility(View.INVISIBLE);
		mbtnStart.setOnClickListener(this);

		mbtnStop = (ImageButton) this.findViewById(R.id.walk_around_stop);
		mbtnStop.setOnClickListener(this);
		// The stop buttons start unclickable. In manual mode the jpeg callback enables them from
		// the second saved shot. In auto mode they are enabled below, but until start is pressed
		// they only show a toast.
		mbtnStop.setClickable(false);

		btnStop1 = (ImageButton) this.findViewById(R.id.walk_capture_stop_ext1);
		btnStop1.setOnClickListener(this);
		btnStop1.setClickable(false);

		btnStop2 = (ImageButton) this.findViewById(R.id.walk_capture_stop_ext2);
		btnStop2.setOnClickListener(this);
		btnStop2.setClickable(false);

		personImage = (ImageView) this.findViewById(R.id.personView);
		personImage.setVisibility(View.INVISIBLE);

		// The person outline is shown only when the preference is exactly "on"; any other value
		// leaves it hidden.
		if(capturePerson.equals("on")){
			personImage.setVisibility(View.VISIBLE);
		}

		if(autoCapture.equals("on")){
		mbtnStart.setVisibility(View.VISIBLE);
		mbtnCapture.setVisibility(View.INVISIBLE);
		mbtnStop.setClickable(true);
		btnStop1.setClickable(true);
		btnStop2.setClickable(true);
		}

		txtpicCounter = (TextView) findViewById(R.id.txtCounter_walk);
		// Shows "0/12" before the first take.
		txtpicCounter.setText(captureStart + "/" + captureCount);

		flash_View = (ImageView) this.findViewById(R.id.alpha_view_walk);
		arrow_View = (ImageView) this.findViewById(R.id.arrow_view_walk);

		flashAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		// setAnimation attaches the flash animation, and GONE keeps the view hidden until
		// captureImage shows it for each take.
		flash_View.setAnimation(flashAnimation);
		flash_View.setVisibility(View.GONE);

		alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_arrow);
		// The arrow overlay is hidden the same way until sound plays it after each saved shot.
		arrow_View.setAnimation(alphaAnimation);
		arrow_View.setVisibility(View.GONE);

		// There is one animation and one image per pie slice. Slice 0 is shown below in onCreate,
		// and slices 1 to 11 appear in the jpeg callback as captureStart reaches each value,
		// giving one slice per shot.
		pieAnimation = AnimationUtils.loadAnimation(this, R.anim.pie_anim_walk);
		pieAnimation1 = AnimationUtils.loadAnimation(this, R.anim.pie_anim_walk1);
		pieAnimation2 = AnimationUtils.loadAnimation(this, R.anim.pie_anim_walk2);
		pieAnimation3 = AnimationUtils.loadAnimation(this, R.anim.pie_anim_walk3);
		pieAnimation4 = AnimationUtils.loadAnimation(this, R.anim.pie_anim_walk4);
		pieAnimation5 = AnimationUtils.loadAnimation(this, R.anim.pie_anim_walk5);
		pieAnimation6 = AnimationUtils.loadAnimation(this, R.anim.pie_anim_walk6);
		pieAnimation7 = AnimationUtils.loadAnimation(this, R.anim.pie_anim_walk7);
		pieAnimation8 = AnimationUtils.loadAnimation(this, R.anim.pie_anim_walk8);
		pieAnimation9 = AnimationUtils.loadAnimation(this, R.anim.pie_anim_walk9);
		pieAnimation10 = AnimationUtils.loadAnimation(this, R.anim.pie_anim_walk10);
		pieAnimation11 = AnimationUtils.loadAnimation(this, R.anim.pie_anim_walk11);
		
		pieImage = (ImageView) this.findViewById(R.id.piePerson1);
		pieImage.setAnimation(pieAnimation);
		pieImage.setVisibility(View.GONE);
		
		pieImage1 = (ImageView) this.findViewById(R.id.piePerson2);
		pieImage1.setAnimation(pieAnimation1);
		pieImage1.setVisibility(View.GONE);
		
		pieImage2 = (ImageView) this.findViewById(R.id.piePerson3);
		pieImage2.setAnimation(pieAnimation2);
		pieImage2.setVisibility(View.GONE);

		pieImage3 = (ImageView) this.findViewById(R.id.piePerson4);
		pieImage3.setAnimation(pieAnimation3);
		pieImage3.setVisibility(View.GONE);

		pieImage4 = (ImageView) this.findViewById(R.id.piePerson5);
		pieImage4.setAnimation(pieAnimation4);
		pieImage4.setVisibility(View.GONE);

		pieImage5 = (ImageView) this.findViewById(R.id.piePerson6);
		pieImage5.setAnimation(pieAnimation5);
		pieImage5.setVisibility(View.GONE);

		pieImage6 = (ImageView) this.findViewById(R.id.piePerson7);
		pieImage6.setAnimation(pieAnimation6);
		pieImage6.setVisibility(View.GONE);

		pieImage7 = (ImageView) this.findViewById(R.id.piePerson8);
		pieImage7.setAnimation(pieAnimation7);
		pieImage7.setVisibility(View.GONE);

		pieImage8 = (ImageView) this.findViewById(R.id.piePerson9);
		pieImage8.setAnimation(pieAnimation8);
		pieImage8.setVisibility(View.GONE);

		pieImage9 = (ImageView) this.findViewById(R.id.piePerson10);
		pieImage9.setAnimation(pieAnimation9);
		pieImage9.setVisibility(View.GONE);

		pieImage10 = (ImageView) this.findViewById(R.id.piePerson11);
		pieImage10.setAnimation(pieAnimation10);
		pieImage10.setVisibility(View.GONE);
		
		pieImage11 = (ImageView) this.findViewById(R.id.piePerson12);
		pieImage11.setAnimation(pieAnimation11);
		pieImage11.setVisibility(View.GONE);

		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/Spinimation");
		// Makes the Spinimation folder. mkdirs simply returns false if it already exists.
		myDir.mkdirs();

		//=============== To show the first image of the pie chart ============
		if (capturePerson.equals("on") && captureStart == 0) {
			// The slice is hidden, its animation is started and the slice is shown again; the jpeg
			// callback uses the same three steps for the later slices.
			pieImage.setVisibility(View.INVISIBLE);
			pieImage.startAnimation(pieAnimation);
			pieImage.setVisibility(View.VISIBLE);
		}

		// This is the timed step. The jpeg callback and surfaceChanged post it, and it takes a
		// picture only in auto mode. takePicture returns at once, and its picture arrives later in
		// the jpeg callback on the main thread, after this run has raised captureStart, so the
		// callback sees the new count.
		captureRunnable = new Runnable() {
			@Override
			public void run() {

				if (autoCapture.equals("on") ) {
					mCamera.takePicture(shutter, raw, jpeg);

					captureImage();

					captureStart = captureStart + 1;

					// The counter text stops at "12/12". The thirteenth take raises captureStart
					// to 13 without updating the text, and the callback for that take ends the
					// session.
					if (captureStart <= captureCount) {
						txtpicCounter.setText(captureStart + "/"+ captureCount);
					}
				}

			}
		};
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		//after onStop of the WalkAround screen, releasing wake lock.
		if (wakeLock.isHeld()) {
			// Release happens only while the lock is held, because releasing an unheld
			// reference-counted wake lock throws.
			wakeLock.release();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Takes the lock again when the screen returns, so the screen stays on for the rest of the
		// session.
		wakeLock.acquire();
	}

	/**
	 * An empty body makes the system back key do nothing. The user can leave only through the
	 * on-screen back button, which clears Temp and releases the camera first.
	 */
	@Override
	public void onBackPressed(){

	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.walk_around_capture_image:
		case R.id.camerapreview:
			// The capture button hides after the first tap; later manual shots are taken by
			// tapping the preview, which shares this case.
			mbtnCapture.setVisibility(View.GONE);

			//to capture the image without pressing the capture button
			if (autoCapture.equals("off")){
				 // In manual mode each tap posts one take at once. touch is set before takePicture
				 // and cleared only in the jpeg callback, so taps made while a picture is in
				 // flight are dropped and each accepted tap yields one photo. In auto mode a tap
				 // only hides the button.
				 Handler hand=new Handler();
		         hand.postDelayed(new Runnable() {
		            @Override
		            public void run() {
				if(!touch){
					touch = true;
					mCamera.takePicture(shutter, raw,jpeg);
					captureImage();
					
					captureStart = captureStart+1;
					
					if(captureStart<=captureCount)
						txtpicCounter.setText(captureStart + "/" + captureCount);
				}
		           		}
			            }, 0);
				}

			break;

			// Capture images ............
		case R.id.walk_capture_start:

			// Start hides itself, so this case runs once. It locks the stop buttons until the jpeg
			// callback enables them again at the second shot. The first take runs 500 ms later,
			// and every later take is scheduled by the jpeg callback.
			mbtnStart.setVisibility(View.INVISIBLE);
			mbtnStop.setClickable(false);
			btnStop1.setClickable(false);
			btnStop2.setClickable(false);
			
			// With mPreviewRunning false, the back button takes its full stop-and-release branch,
			// which also drops a pending timed shot.
			mPreviewRunning = false;

		     Handler hand= new Handler();
	         hand.postDelayed(new Runnable() {
	            @Override
		    public void run() {

				if (autoCapture.equals("on")) {
					mCamera.takePicture(shutter,raw, jpeg);
					captureImage();
					
					captureStart = captureStart + 1;

					// This is always the first take, so no range check is needed; the counter
					// shows "1/12".
					txtpicCounter.setText(captureStart + "/" + captureCount);

				}
	            }
			}, 500);
			
			break;

		case R.id.walk_around_back:

			if(myImage!=null){
			myImage.recycle();
			myImage=null;
			}

			// Back is locked to one press. The join waits for a writer still saving so that
			// emptying Temp below does not run alongside it.
			mbtnBack.setClickable(false);
			// Temp is cleared below: the last photo is written first
			try { if (saving != null) saving.join(); } catch (InterruptedException e) { }
			
			// Every file in Temp is deleted, so a session left through back keeps no photos. mkdir
			// creates the folder if it is missing, and isDirectory confirms it before the listing.
			File picDir = new File(Environment.getExternalStorageDirectory() + "/Spinimation/Temp/");
			picDir.mkdir();
			if (picDir.isDirectory()) {
				String[] children = picDir.list();
				for (int i = 0; i < children.length; i++) {
					new File(picDir, children[i]).delete();
				}
			}
			
				// mPreviewRunning is false after start, after surfaceChanged resumed a timed
				// session, after surfaceDestroyed and before the first preview. Here any pending
				// take is removed and the preview stopped before the camera is released.
				if (mPreviewRunning==false) {
					
						if (mCamera != null) {
							// no capture may have been scheduled yet
							if (handler != null) {
								handler.removeCallbacks(captureRunnable);
							}
							// release camera in order to be used from other
							// applications
							mCamera.stopPreview();
							mCamera.release();
							mCamera = null;

							flashAnimation.cancel();
							alphaAnimation.cancel();
							
							// CLEAR_TOP returns to an existing HomeActivity and drops the
							// activities above it. NO_ANIMATION together with
							// overridePendingTransition(0, 0) switches without a transition, and
							// finish removes this screen.
							Intent intent = new Intent(WalkAround.this,HomeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
							overridePendingTransition(0, 0);
							finish();
						}
					
					return;
				}
			// This path is for a running preview with no timed take pending, such as manual mode.
			// It only releases the camera and leaves.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;

				Intent intent = new Intent(WalkAround.this,HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}

			break;

		case R.id.walk_around_stop:

			if(myImage!=null){
			myImage.recycle();
			myImage=null;
			}

			// While start is still visible, a timed session has not begun, so stopping is refused
			// with a toast.
			if (mbtnStart.getVisibility() == View.VISIBLE) {
				Toast.makeText(WalkAround.this,"Please capture some images to stop", Toast.LENGTH_SHORT).show();
			} else {

				// The pressed button is disabled at once, so a second tap cannot run the release
				// again.
				mbtnStop.setClickable(false);
				mbtnStop.setEnabled(false);
				
				if (mCamera != null) {
					// handler is set by now, because this branch is reachable only after the jpeg
					// callback has enabled the buttons, and that callback assigns handler. The
					// pending take is removed so that no takePicture reaches the released camera.
					handler.removeCallbacks(captureRunnable);
					// the spin screen lists Temp: the last photo is written first
					try { if (saving != null) saving.join(); } catch (InterruptedException e) { }
					// release camera in order to be used from other
					// applications
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;

					flashAnimation.cancel();
					alphaAnimation.cancel();

					// Unlike back, this path keeps Temp: AutoCaptureSpinView opens with the photos
					// saved so far.
					Intent intent = new Intent(WalkAround.this,AutoCaptureSpinView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			}

			break;
			
		case R.id.walk_capture_stop_ext1:

			if(myImage!=null){
			myImage.recycle();
			myImage=null;
			}

			if (mbtnStart.getVisibility() == View.VISIBLE) {
				Toast.makeText(WalkAround.this,"Please capture some images to stop", Toast.LENGTH_SHORT).show();
			} else {

				// This button is handled exactly like walk_around_stop; only the button that gets
				// disabled differs.
				btnStop1.setClickable(false);
				btnStop1.setEnabled(false);
				
				if (mCamera != null) {
					handler.removeCallbacks(captureRunnable);
					// The last writer is joined before the camera is released and the spin screen
					// lists Temp.
					try { if (saving != null) saving.join(); } catch (InterruptedException e) { }
					// release camera in order to be used from other
					// applications
					mCamera.stopPreview();
					
					mCamera.release();
					mCamera = null;

					flashAnimation.cancel();
					alphaAnimation.cancel();

					Intent intent = new Intent(WalkAround.this,AutoCaptureSpinView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			}

			break;	
			
		case R.id.walk_capture_stop_ext2:

			if(myImage!=null){
			myImage.recycle();
			myImage=null;
			}

			if (mbtnStart.getVisibility() == View.VISIBLE) {
				Toast.makeText(WalkAround.this,"Please capture some images to stop", Toast.LENGTH_SHORT).show();
			} else {

				// This is the same stop handling for the second extra button.
				btnStop2.setClickable(false);
				btnStop2.setEnabled(false);
				
				if (mCamera != null) {
					handler.removeCallbacks(captureRunnable);
					try { if (saving != null) saving.join(); } catch (InterruptedException e) { }
					// release camera in order to be used from other
					// applications
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;

					flashAnimation.cancel();
					alphaAnimation.cancel();

					Intent intent = new Intent(WalkAround.this,AutoCaptureSpinView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			}

			break;				
			
		}
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, acquire the camera.
				frontCam = SharedUserPrefs.getSharedPrefData(WalkAround.this,"isFrontCamera");
				
				// In front mode every camera index is checked, and mCamera keeps the last
				// front-facing camera that opened. An open failure is swallowed and leaves mCamera
				// as it was.
				if(frontCam.equals("on")){
					for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
			            Camera.getCameraInfo(camIdx, cameraInfo);
			            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			                try {
			                    mCamera = Camera.open(camIdx);
			                } catch (RuntimeException e) {

			                }
			            }
			        }
					
				}else{
					// Camera.open() with no argument opens the first back-facing camera.
					mCamera = Camera.open();
				}
				// The preview is turned 90 degrees for the portrait layout. This setting does not
				// change the JPEG data, which is why the writer thread rotates each photo itself.
				mCamera.setDisplayOrientation(90);
				Camera.Parameters p = mCamera.getParameters();
				
				if(flashOn.equals("on")){
					
					if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
					{
						// Torch mode keeps the light on for the whole session instead of firing
						// once per shot. The feature check applies to the device, not to the
						// chosen camera.
						p.setFlashMode(Parameters.FLASH_MODE_TORCH);
					}else{
						
						Toast.makeText(WalkAround.this, "No flash light available in your device.", Toast.LENGTH_LONG).show();
						
					}
					
					
				}else{
					p.setFlashMode(Parameters.FLASH_MODE_OFF);
				}
				
				
				p.setPictureFormat(ImageFormat.JPEG);
				
				List<Camera.Size> supportedSizes = p.getSupportedPictureSizes();
		    	// The first entry of the supported list is used. The writer thread later scales
		    	// each photo to the screen size anyway.
		    	Camera.Size pictureSize  = supportedSizes.get(0);
				
		    	p.setPictureSize(pictureSize.width, pictureSize.height);
				
				// None of these settings reach the camera until setParameters applies them
				// together.
				mCamera.setParameters(p);

	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		// surfaceChanged can run more than once, so a running preview is stopped before the
		// display is reattached.
		if (mPreviewRunning) {
			mCamera.stopPreview();
		}

		// Attach the preview to the surface and begin the preview.

		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			System.out.println("Caught exception in surface chagned");
			e.printStackTrace();
		}

		mCamera.startPreview();
		mPreviewRunning = true;

		// Timed shots that surfaceDestroyed held go on, and back keeps its full branch (as after start).
		if (autoCapture.equals("on") && handler != null) {
			// handler is non-null only after a jpeg callback, so this branch resumes a session
			// already under way; the first timed take still needs the start button.
			// removeCallbacks before postDelayed keeps at most one take pending.
			mPreviewRunning = false;
			handler.removeCallbacks(captureRunnable);
			handler.postDelayed(captureRunnable, captureTimeInterval);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Release the camera whether or not the preview is running, and hold the timed shots:
		// surfaceCreated opens the camera again when the screen comes back and surfaceChanged
		// lets the shots go on.
		if (handler != null) {
			// Any pending take is dropped first, so no takePicture runs on a camera that is about
			// to be released.
			handler.removeCallbacks(captureRunnable);
		}
		if (mCamera != null) {
			mPreviewRunning = false;
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		if (mCamera != null) {
			mPreviewRunning = false;
			mCamera.release();
		}
	}
	


	// Saves each captured picture and schedules the next capture.
	Camera.PictureCallback jpeg = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (null != data) {

				Intent mIntent = new Intent();

				// takePicture stops the preview, so it is restarted here before the next take.
				// setResult passes FOTO_MODE back to any caller that started this screen for a
				// result.
				mCamera.startPreview();
				setResult(FOTO_MODE, mIntent);

				// Trace: the first take arrives with captureStart 1, which is at most 12, and is
				// saved as myImage1.jpg. The twelfth is saved as myImage12.jpg. The thirteenth
				// arrives with 13 and goes to the else branch, so its picture is not saved and the
				// session ends.
				if (captureStart <= captureCount) {

					// The counter is copied because captureStart keeps changing on the main thread
					// while this writer runs.
					final int shot = captureStart;
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {

							File storePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Spinimation/Temp/");
							// The file name comes from the counter as it was for this shot.
							File filePath = new File(storePath, "myImage"+ shot + ".jpg");

							if (filePath.exists()) {
								filePath.delete();
							}

							try {

								BitmapFactory.Options options = null;
								options = new BitmapFactory.Options();
								options.inSampleSize = 1;			
								// inSampleSize 1 decodes the picture at full resolution.
								Bitmap myImage = BitmapFactory.decodeByteArray(data,0, data.length,options);
								// Width and height are swapped because the rotation comes next. On
								// a 1080 by 1920 screen, the picture is scaled to 1920 by 1080,
								// ignoring aspect ratio, and the 90 degree turn brings it to 1080
								// by 1920.
								myImage = Bitmap.createScaledBitmap(myImage,(int) disHeight,(int) disWidth, false);

								// The front camera's picture is turned -90 degrees and the back
								// camera's 90 degrees. rotate recycles its input, so only the
								// returned bitmap is kept.
								if(frontCam.equals("on")){
									myImage = rotate(myImage, -90);
								}else{
									myImage = rotate(myImage, 90);	
								}

								FileOutputStream fos = new FileOutputStream(filePath);

								BufferedOutputStream bos = new BufferedOutputStream(fos);

								// The photo is written as JPEG at quality 100 through a buffered
								// stream.
								if(myImage!= null)
									myImage.compress(Bitmap.CompressFormat.JPEG,100, bos);
								if (bos != null) {
									bos.flush();
									bos.close();
								}
								if (fos != null) {
									fos.close();
								}

								// The rotated bitmap (this thread's own) is recycled after writing.
								myImage.recycle();
							} catch (Exception e) {
								// A failure in decoding or writing is only printed. The shot still
								// counts, and the main thread schedules the next take as usual.
								e.printStackTrace();
							}

						}
					});
					// one photo is written at a time, the last before the spin screen lists Temp
					try { if (saving != null) saving.join(); } catch (InterruptedException e) { }
					t.start();
					saving = t;
					// Plays the arrow overlay and the sound for each shot handed to a writer.
					sound();

					// Clears touch so that the next manual tap is accepted.
					touch = false;

					// From the second saved shot, the stop buttons can end the session.
					if (captureStart >= 2) {
						mbtnStop.setClickable(true);
						btnStop1.setClickable(true);
						btnStop2.setClickable(true);
					}

					// In auto mode the next take follows after captureTimeInterval, for example
					// 2000 ms for "3 Sec". In manual mode captureRunnable is posted at once but
					// does nothing, because autoCapture is not "on". A new Handler replaces the
					// field each time, and the stop paths remove callbacks through the latest one.
					if (autoCapture.equals("on")){
						handler = new Handler();
						handler.postDelayed(captureRunnable, captureTimeInterval);
					}else{
						handler = new Handler();
						handler.postDelayed(captureRunnable, 0);
					}

					if (capturePerson.equals("on")) {

						// captureStart 1 to 11 shows slices 1 to 11. Slice 0 came from onCreate,
						// and 12 adds no slice.
						if (captureStart == 1) {
							pieImage1.setVisibility(View.INVISIBLE);
							pieImage1.startAnimation(pieAnimation1);
							pieImage1.setVisibility(View.VISIBLE);
						} else if (captureStart == 2) {
							pieImage2.setVisibility(View.INVISIBLE);
							pieImage2.startAnimation(pieAnimation2);
							pieImage2.setVisibility(View.VISIBLE);
						} else if (captureStart == 3) {
							pieImage3.setVisibility(View.INVISIBLE);
							pieImage3.startAnimation(pieAnimation3);
							pieImage3.setVisibility(View.VISIBLE);
						} else if (captureStart == 4) {
							pieImage4.setVisibility(View.INVISIBLE);
							pieImage4.startAnimation(pieAnimation4);
							pieImage4.setVisibility(View.VISIBLE);
						} else if (captureStart == 5) {
							pieImage5.setVisibility(View.INVISIBLE);
							pieImage5.startAnimation(pieAnimation5);
							pieImage5.setVisibility(View.VISIBLE);
						} else if (captureStart == 6) {
							pieImage6.setVisibility(View.INVISIBLE);
							pieImage6.startAnimation(pieAnimation6);
							pieImage6.setVisibility(View.VISIBLE);
						} else if (captureStart == 7) {
							pieImage7.setVisibility(View.INVISIBLE);
							pieImage7.startAnimation(pieAnimation7);
							pieImage7.setVisibility(View.VISIBLE);
						} else if (captureStart == 8) {
							pieImage8.setVisibility(View.INVISIBLE);
							pieImage8.startAnimation(pieAnimation8);
							pieImage8.setVisibility(View.VISIBLE);
						} else if (captureStart == 9) {
							pieImage9.setVisibility(View.INVISIBLE);
							pieImage9.startAnimation(pieAnimation9);
							pieImage9.setVisibility(View.VISIBLE);
						} else if (captureStart == 10) {
							pieImage10.setVisibility(View.INVISIBLE);
							pieImage10.startAnimation(pieAnimation10);
							pieImage10.setVisibility(View.VISIBLE);
						} else if (captureStart == 11) {
							pieImage11.setVisibility(View.INVISIBLE);
							pieImage11.startAnimation(pieAnimation11);
							pieImage11.setVisibility(View.VISIBLE);
						}

					}
				} else {
					
					// saving is set here because earlier takes started writers. Waiting for the
					// last file makes the spin screen see all twelve photos.
					try { saving.join(); } catch (InterruptedException e) { }
					flashAnimation.cancel();
					alphaAnimation.cancel();

					Intent intent = new Intent(WalkAround.this,AutoCaptureSpinView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}
			}
		}
	};

	/**
	 * Rotate.
	 *
	 * @param b the b
	 * @param degrees the degrees
	 * @return the bitmap
	 *******************************************************************/
	public static Bitmap rotate(Bitmap b, int degrees) {
		// A zero angle or a null bitmap returns the input untouched.
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			// The rotation is about the bitmap's centre. createBitmap sizes the result to the
			// turned bounds, so 1920 by 1080 turned 90 degrees becomes 1080 by 1920.
			m.setRotate(degrees, (float) b.getWidth() / 2,
					(float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), m, true);
				// When a new bitmap is created, the input is recycled, so callers must use only
				// the returned bitmap.
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
				// An OutOfMemoryError is passed to the caller unchanged.
				throw ex;
			}
		}
		return b;
	}

	//flash
	
	/**
	 * Capture image.
	 ********/
	public void captureImage() {
		// Called right after each takePicture, this gives a visible shutter flash through the
		// overlay animation.
		flash_View.setVisibility(View.VISIBLE);
		flash_View.startAnimation(flashAnimation);
		flash_View.setVisibility(View.INVISIBLE);
	}

	// capture sound
	
	/**
	 * Sound.
	 *********/
	private void sound(){
		// Plays the arrow overlay and a sound after each saved shot. A new MediaPlayer is created
		// for every capture.
		// Each is released when its sound ends.
		arrow_View.setVisibility(View.VISIBLE);
		arrow_View.startAnimation(alphaAnimation);
		arrow_View.setVisibility(View.INVISIBLE);
		
		// MediaPlayer.create returns a prepared player. The completion listener releases each
		// player once its sound ends, and mPlayer refers only to the most recent one.
		mPlayer = MediaPlayer.create(WalkAround.this, R.raw.move);
		mPlayer.setOnCompletionListener(MediaPlayer::release);
		mPlayer.start(); 
		
	}
}
