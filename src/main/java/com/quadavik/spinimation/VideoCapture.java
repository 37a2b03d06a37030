/*
 * Records one video from the back camera into a fixed MP4 file on external storage, then opens
 * VideoCaptureSpinView. onCreate reads the duration preference, opens the camera and wires the
 * buttons, and surfaceCreated starts the preview once the SurfaceView has a surface. The start
 * control hands the unlocked camera to a new MediaRecorder and starts a one-second Timer for the
 * elapsed label. Recording ends through a stop control or the recorder's max-duration event. The
 * camera field marks a live session: each exit path releases it and sets it to null, and onStop
 * and onRestart free and reopen it around a visit away.
 */
package com.quadavik.spinimation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCapture extends Activity implements View.OnClickListener,SurfaceHolder.Callback
{
	/**
	 * A new instance is made on each start press, since a released MediaRecorder cannot be
	 * configured again.
	 */
	private MediaRecorder recorder;
	private SurfaceHolder holder;
	private Button start_Capture,stop_Capture,back_button;
	private ImageButton btnStop1,btnStop2;
	/**
	 * Set once recorder.start() has run; the exit paths call recorder.stop() only when it is true,
	 * because stopping a recorder that never started throws IllegalStateException.
	 */
	private boolean recording = false;

	private TextView  textView = null;
	/**
	 * Seconds shown on the timer label; while it is 0 the stop controls do nothing, so they only
	 * act after the first tick.
	 */
	private int time = 0;
	/**
	 * Recording limit in milliseconds, passed to setMaxDuration.
	 */
	private long maxVideoCapture=0;
	private Camera camera = null;
	/**
	 * Upper bound for the label counter, in the preference's own units.
	 */
	private int maxSeconds;
	private Timer timer;
	private PowerManager.WakeLock wakeLock; 

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); //Power manager 
		// A full wake lock keeps the screen and CPU on while this screen is visible; onStop
		// releases it.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyWakeLock"); 
		wakeLock.acquire();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		String strDuration = SharedUserPrefs.getSharedPrefData(VideoCapture.this, "isVideoDuration");

		// stored as e.g. "10 Sec": number of units, then the unit
		String strValue = strDuration.split(" ")[0];
		maxSeconds = Integer.parseInt(strValue);
		// For "10 Sec", strValue is "10" and the unit becomes "1000", so maxVideoCapture is 10 *
		// 1000 = 10000 ms; unit text other than Sec leaves a non-number, and parseInt then throws
		// NumberFormatException.
		String strSec = strDuration.split(" ")[1].replaceAll("Sec", "1000");

		maxVideoCapture = Integer.parseInt(strValue) * Integer.parseInt(strSec);
		// The camera is opened before the layout so that surfaceCreated can attach the preview to
		// it; 90 degrees matches the locked portrait orientation, and initRecorder tags the file
		// with the same rotation.
		camera = Camera.open();
		camera.setDisplayOrientation(90);

		setContentView(R.layout.video_capture);
		textView=(TextView) findViewById(R.id.timer);
		// Shows 00:00, since time starts at 0.
		textView.setText(String.valueOf("00:0"+time));

		start_Capture=(Button)findViewById(R.id.start_video_capture);
		start_Capture.setOnClickListener(this);
		stop_Capture=(Button)findViewById(R.id.stop_video_capture);
		stop_Capture.setOnClickListener(this);
		btnStop1 = (ImageButton)findViewById(R.id.video_capture_stop_ext1);
		btnStop1.setOnClickListener(this);
		btnStop2 = (ImageButton)findViewById(R.id.video_capture_stop_ext2);
		btnStop2.setOnClickListener(this);

		back_button=(Button)findViewById(R.id.btn_Back_Video);
		back_button.setOnClickListener(this);

		SurfaceView cameraView = (SurfaceView) findViewById(R.id.CameraView);
		holder = cameraView.getHolder();
		holder.addCallback(this);
		// Older Android versions need this buffer type for a camera preview surface; newer ones
		// set it themselves.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Runs right after a new MediaRecorder is made and before prepareRecorder: the camera and both
	 * sources must be set before setProfile, which also sets the output format and encoders, and
	 * the output file and limits must be set before prepare.
	 */
	private void initRecorder() {
		recorder.setCamera(camera);

		recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
		CamcorderProfile cpHigh = CamcorderProfile
				.get(CamcorderProfile.QUALITY_HIGH);
		recorder.setProfile(cpHigh);
		recorder.setOutputFile(new File(Environment.getExternalStorageDirectory(), "videocapture_example.mp4").getAbsolutePath());
		recorder.setMaxDuration((int) maxVideoCapture);

		recorder.setOrientationHint(90);
		// When the recording reaches maxVideoCapture, this listener releases the recorder and
		// camera the same way a stop control does and moves on to VideoCaptureSpinView.
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
				{
						recorder.stop(); 
						recorder.release();

						camera.release();
						camera = null;

						Intent intent = new Intent(VideoCapture.this, VideoCaptureSpinView.class);
						startActivity(intent);
						finish();
				}
			}
		});
	}

	private void prepareRecorder() {
		// The preview surface must be set before prepare. On failure the activity finishes, and
		// onClick checks isFinishing so that start() is never called on an unprepared recorder.
		recorder.setPreviewDisplay(holder.getSurface());

		try {
			recorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_Back_Video:
			// backToHome runs on a separate thread; once camera is null it does nothing.
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					backToHome();
				}});
			thread.start();
			break;

			
			
		case R.id.start_video_capture:
			// The preview is stopped and the camera unlocked because MediaRecorder.setCamera can
			// only take over an unlocked camera.
			camera.stopPreview();
			camera.unlock();
			start_Capture.setVisibility(View.GONE);
			stop_Capture.setVisibility(View.VISIBLE);
			btnStop1.setVisibility(View.VISIBLE);
			btnStop2.setVisibility(View.VISIBLE);

			recorder = new MediaRecorder();
			initRecorder();
			prepareRecorder();
			if (isFinishing()) // prepare failed and the activity is closing
				break;

			recorder.start();
			recording = true;

			// update the elapsed-seconds label once per second
			timer=new Timer();
			timer.scheduleAtFixedRate(new TimerTask() { 
				public void run(){ 
					runOnUiThread(new Runnable() {
						public void run() {
							// Counting stops once time passes the configured duration maxSeconds.
							if(time<=maxSeconds)
							{
								String sR="00:0";
								String sT=String.valueOf(time);

								if(time>9)
								{
									// sR.split(":")[1] is "0", and replacing that 0 gives "00:",
									// so at time 12 the label reads "00:12"; below 10 it is "00:0"
									// plus the digit, such as "00:07".
									String prefix=sR.split(":")[1].replaceAll("0", "00:");

									textView.setText(prefix+sT);
								}else {
									textView.setText(sR+sT);
								}

								time++;
							}
						}
					});
				}
			}, 0, 1000);
			break;

			
			
			
		case R.id.stop_video_capture:
			// Before the first timer tick time is still 0, so a press made right after start is
			// ignored.
			if (time > 0) 
			{
				stop_Capture.setEnabled(false);

				if (camera != null) 
				{
					if (recording) 
					{
						recorder.stop();
					}
					recorder.release();
					camera.release();
					// Clearing the field makes the other stop controls and the back button do nothing.
					camera = null;

					Intent intent = new Intent(VideoCapture.this, VideoCaptureSpinView.class);
					startActivity(intent);
					finish();
				}  
			}
			break;
			
			
			
		case R.id.video_capture_stop_ext1:
			if (time > 0) 
			{

				btnStop1.setEnabled(false);

				if (camera != null) {
					if (recording) {
						recorder.stop();
					}
					recorder.release();

					camera.release();
					camera = null;
					Intent intent = new Intent(VideoCapture.this, VideoCaptureSpinView.class);
					startActivity(intent);
					finish();
				}
			}
			break;
			
			
			
		case R.id.video_capture_stop_ext2:
			if (time > 0) 
			{

				btnStop2.setEnabled(false);

				if (camera != null) {
					if (recording) {
						recorder.stop();
					}
					recorder.release();

					camera.release();
					camera = null;
					Intent intent = new Intent(VideoCapture.this, VideoCaptureSpinView.class);
					startActivity(intent);
					finish();
				}
			}
			break;
	
		default:
			break;
		}
	}

	/**
	 * Runs when the SurfaceView gets its surface, after onCreate and again after a return to the
	 * screen; the preview starts even if setPreviewDisplay threw.
	 */
	public void surfaceCreated(SurfaceHolder holder) 
	{
		try 
		{
			camera.setPreviewDisplay(holder);

		} catch (IOException e)
		{
			System.out.println("Caught exception in surface chagned");
			e.printStackTrace();
		}
		camera.startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {}

	public void surfaceDestroyed(SurfaceHolder holder) {}

	/**
	 * Goes to HomeActivity, clearing the activities above it, with no transition animation. The
	 * recorder is released only while recording.
	 */
	public void backToHome() {

		if (camera != null) 
		{
			if (recording) 
			{
				recorder.stop();
				recorder.release();
			}
			camera.release();
			camera=null;
		
			Intent myIntent = new Intent(VideoCapture.this,HomeActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(myIntent);
			overridePendingTransition(0, 0);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// This pairs with the acquire in onCreate.
		// After a return to the screen it pairs with the one in onRestart.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (timer != null) {
			timer.cancel();
		}
		// The camera is still held here when prepare failed or the user leaves without a stop
		// control (Home, a call): camera and recorder are freed for other apps, an unfinished
		// recording is dropped, and the screen is set back to record again. onRestart takes the
		// camera back.
		if (camera != null) {
			if (recorder != null) {
				recorder.release();
			}
			camera.release();
			camera = null;
			recording = false;
			time = 0;
			textView.setText(String.valueOf("00:0"+time));
			start_Capture.setVisibility(View.VISIBLE);
			stop_Capture.setVisibility(View.GONE);
			btnStop1.setVisibility(View.GONE);
			btnStop2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		wakeLock.acquire();
		// The surface comes back too, and surfaceCreated starts the preview on this camera.
		camera = Camera.open();
		camera.setDisplayOrientation(90);
	}

	/**
	 * Empty, so the system back key does nothing; only the on-screen back button leaves this
	 * screen.
	 */
	@Override
	public void onBackPressed() 
	{
		
	}
}
