package com.quadavik.spinimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {

	/** With the splash's defaults and the given Video length, opens VideoCapture from Home's button and starts recording. */
	static VideoCapture startRecording(String videoLength) {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		SharedUserPrefs.setDataInSharedPrefrence(splash, "isVideoDuration", videoLength);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Screens.tap(home, R.id.videoCaptuer);
		VideoCapture video = Screens.next(home, VideoCapture.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video.findViewById(R.id.CameraView))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		Screens.tap(video, R.id.start_video_capture);
		assertEquals(View.VISIBLE, video.findViewById(R.id.stop_video_capture).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.start_video_capture).getVisibility());
		return video;
	}

	/** Waits for the spin screen to cut the recording and returns the number of photos it turns through. */
	static int photos(VideoCapture video) {
		VideoCaptureSpinView spin = Screens.next(video, VideoCaptureSpinView.class);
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
		Screens.tap(video, R.id.stop_video_capture);
		assertTrue(video.isFinishing());
		// a photo every half second of the 2.2 s recording, but for the first (at 0)
		assertEquals(4, photos(video));
	}

	@Test
	public void theVideoLengthSettingEndsTheRecording() {
		VideoCapture video = startRecording("3 Sec");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
		assertFalse(video.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(video.isFinishing());
		assertEquals(5, photos(video));
	}
}
