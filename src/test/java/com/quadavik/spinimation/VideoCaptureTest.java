/*
 * Drives VideoCapture from Home's button through recording and stopping to the hand-off to
 * VideoCaptureSpinView. It also covers a recorder that fails, leaving mid-recording, and the
 * length limit. The preview surface's callbacks are called by hand, and the tests read the timer
 * text, the started activities and the videoTemp folder. Photo counts follow the spin screen's
 * cut: one photo per 500 ms of recording, without the one at 0. Helpers from CaptureTest and
 * SpinViewTest are shared.
 */
package com.quadavik.spinimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {

	/** With the splash's defaults and the given Video length, opens VideoCapture from Home's button and starts recording. */
	static VideoCapture startRecording(String videoLength) {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// isVideoDuration is set after the splash has written its defaults, so that those defaults
		// do not overwrite it.
		SharedUserPrefs.setDataInSharedPrefrence(splash, "isVideoDuration", videoLength);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Screens.tap(home, R.id.videoCaptuer);
		VideoCapture video = Screens.next(home, VideoCapture.class);
		// The preview surface is reported ready before start is tapped.
		surfaceCreated(video);
		Screens.tap(video, R.id.start_video_capture);
		// Recording swaps the start control for the stop control.
		assertEquals(View.VISIBLE, video.findViewById(R.id.stop_video_capture).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.start_video_capture).getVisibility());
		return video;
	}

	/** What the system does when the preview's surface is there, at the start and on coming back. */
	private static void surfaceCreated(VideoCapture video) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video.findViewById(R.id.CameraView))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
	}

	/** Waits for the spin screen to cut the recording and returns the number of photos it turns through. */
	static int photos(VideoCapture video) {
		VideoCaptureSpinView spin = Screens.next(video, VideoCaptureSpinView.class);
		// The number of photos the screen turns through must equal the files in videoTemp.
		int frames = CaptureTest.frames(spin, R.id.image_video);
		assertEquals(frames, new File(Environment.getExternalStorageDirectory(), "Spinimation/videoTemp").list().length);
		return frames;
	}

	@Test
	public void startRecordsTheTimerCountsAndStopOpensTheSpinCutIntoPhotos() {
		final VideoCapture video = startRecording("5 Sec");
		// stop is refused until the timer has ticked
		Screens.tap(video, R.id.stop_video_capture);
		assertFalse(video.isFinishing());
		Screens.waitFor(() -> "00:01".equals(CaptureTest.text(video, R.id.timer)));
		// This gives a 2.2 s recording, so photos fall at 500, 1000, 1500 and 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
		Screens.tap(video, R.id.stop_video_capture);
		assertTrue(video.isFinishing());
		Screens.tap(video, R.id.video_capture_stop_ext1); // a second stop control does nothing more
		// a photo every half second of the 2.2 s recording, but for the first (at 0)
		assertEquals(4, photos(video));
		// The second stop control must not start the spin screen a second time.
		assertNull("the spin was opened twice", shadowOf(video).getNextStartedActivity());
	}

	@Test
	public void aRecordingUnderHalfASecondGivesASpinWithoutPhotosThatTakesTouches() throws Exception {
		final VideoCapture video = startRecording("5 Sec");
		// 300 ms is under the first photo's 500 ms, so the cut yields no photos.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// stop is taken once the timer has ticked
		Screens.waitFor(() -> { Screens.tap(video, R.id.stop_video_capture); return video.isFinishing(); });
		VideoCaptureSpinView spin = Screens.next(video, VideoCaptureSpinView.class);
		// This waits until the screen's latest dialog is closed, meaning the cut is done.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		SpinViewTest.idleAfter(100);
		// A move over a spin with no photos must be taken without failing.
		spin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "Spinimation/videoTemp").list().length);
	}

	@Test
	public void aRecorderThatCannotPrepareClosesTheScreenWithoutRecording() {
		new File(Environment.getExternalStorageDirectory(), "videocapture_example.mp4").mkdirs(); // not writable as a file
		VideoCapture video = startRecording("5 Sec");
		// With the recorder unable to prepare, the start tap finishes the screen at once.
		assertTrue(video.isFinishing());
		// an unprepared recorder started would record to the limit and fail to write there
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	@Test
	public void homeMidRecordingFreesCameraRecorderAndLockAndTheScreenComesBackReadyToRecord() throws Exception {
		Robolectric.buildActivity(SplashScreen.class).setup();
		ActivityController<VideoCapture> screen = Robolectric.buildActivity(VideoCapture.class).setup();
		VideoCapture video = screen.get();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		surfaceCreated(video);
		Screens.tap(video, R.id.start_video_capture);
		// The private camera and recorder fields are read by reflection to check that both are
		// released on stop.
		Camera camera = ReflectionHelpers.getField(video, "camera");
		MediaRecorder recorder = ReflectionHelpers.getField(video, "recorder");
		screen.pause().stop();
		assertFalse(lock.isHeld());
		assertTrue(shadowOf(camera).isReleased() && shadowOf(recorder).getState() == ShadowMediaRecorder.STATE_RELEASED);
		SpinViewTest.idleAfter(2100); // the timer ticks no more
		screen.restart().start().resume();
		assertTrue(lock.isHeld());
		// Back in front, the timer reads 00:00 and start shows again.
		assertEquals("00:00", CaptureTest.text(video, R.id.timer));
		assertEquals(View.VISIBLE, video.findViewById(R.id.start_video_capture).getVisibility());
		surfaceCreated(video);
		Screens.tap(video, R.id.start_video_capture); // records again, with the camera taken back
		Screens.tap(video, R.id.btn_Back_Video);
		Screens.waitFor(video::isFinishing);
		// Back from the screen returns with clear-top.
		assertTrue((shadowOf(video).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void theSpinScreenFreesItsLockWhenLeftStopsPlayOnClosingAndReplaysAtItsSpeed() throws Exception {
		Robolectric.buildActivity(SplashScreen.class).setup();
		SharedUserPrefs.setDataInSharedPrefrence(RuntimeEnvironment.getApplication(), "isSeekBarTime", "2");
		SpinViewTest.recording();
		ActivityController<VideoCaptureSpinView> screen = Robolectric.buildActivity(VideoCaptureSpinView.class).setup();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		VideoCaptureSpinView spin = screen.get();
		Screens.waitFor(() -> ((ImageView) spin.findViewById(R.id.image_video)).getDrawable() != null);
		screen.pause().stop();
		assertFalse(lock.isHeld());
		screen.restart().start().resume();
		assertTrue(lock.isHeld());
		Screens.tap(spin, R.id.btn_play_view_video);
		// Play and then stop at once, so plays() below starts from a stopped player.
		Screens.tap(spin, R.id.btn_play_view_video);
		// played again at once: still one step per 200 ms
		SpinViewTest.plays(spin, R.id.btn_play_view_video, R.id.image_video);
		Screens.tap(spin, R.id.btn_play_view_video);
		// Destroying the screen while it plays must stop the frames: the frame shown after 300 ms
		// must still show 600 ms later.
		screen.pause().stop().destroy();
		SpinViewTest.idleAfter(300);
		int frame = SpinViewTest.shown(spin, R.id.image_video);
		SpinViewTest.idleAfter(600);
		assertEquals("still playing", frame, SpinViewTest.shown(spin, R.id.image_video));
	}

	@Test
	public void theVideoLengthSettingEndsTheRecording() {
		VideoCapture video = startRecording("3 Sec");
		// "3 Sec" ends at exactly 3000 ms: the screen is still open at 2999 ms and finishes at
		// 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
		assertFalse(video.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(video.isFinishing());
		// Five photos for 3 s: 500, 1000, 1500, 2000 and 2500 ms, that is 3000 / 500 = 6, less the
		// one at 0.
		assertEquals(5, photos(video));
	}
}
