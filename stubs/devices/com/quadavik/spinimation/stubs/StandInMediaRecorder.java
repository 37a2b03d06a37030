/*
 * Stand-in for the phone's video recorder inside Robolectric. prepare() creates the output file
 * (failing with IllegalStateException when its folder is missing). A recording lasts from start()
 * to stop() on the emulated clock (SystemClock), or up to the maximum duration, when the
 * OnInfoListener hears MEDIA_RECORDER_INFO_MAX_DURATION_REACHED. When it ends, the file holds a
 * short note and MediaMetadataRetriever knows it: its duration and a frame every 500 ms, each the
 * image file named by the system property camera.image, else StandInCamera's generated scene at
 * the video size.
 */
package com.quadavik.spinimation.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class StandInMediaRecorder extends ShadowMediaRecorder {

	private static final long FRAME_INTERVAL_MS = 500;

	@RealObject
	private MediaRecorder recorder;

	private long startedAt = -1;

	@Implementation
	protected void prepare() {
		try {
			new FileOutputStream(getOutputPath()).close();
		} catch (IOException e) {
			// Failure here throws IllegalStateException, where the platform's prepare() throws
			// IOException.
			throw new IllegalStateException("prepare failed: " + e.getMessage(), e);
		}
		super.prepare();
	}

	@Implementation
	protected void start() {
		super.start();
		final long started = SystemClock.uptimeMillis();
		startedAt = started;
		final int max = getMaxDuration();
		if (max > 0) {
			Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
			new Handler(looper).postDelayed(new Runnable() {
				public void run() {
					if (startedAt == started) {
						finish(max);
						if (getInfoListener() != null) {
							getInfoListener().onInfo(recorder,
									MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
						}
					}
				}
			}, max);
		}
	}

	@Implementation
	protected void stop() {
		if (startedAt >= 0) {
			finish(SystemClock.uptimeMillis() - startedAt);
		}
		super.stop();
	}

	private void finish(long durationMs) {
		startedAt = -1;
		int width = getVideoWidth();
		int height = getVideoHeight();
		String path = new File(getOutputPath()).getAbsolutePath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			// The output holds a line of text, not an encoded video as a device writes.
			out.write(("stand-in recording " + width + "x" + height + ", " + durationMs + " ms\n")
					.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(durationMs));
		String image = System.getProperty("camera.image");
		// Frames come from camera.image or the generated scene, not from what a camera sees.
		Bitmap scene = image != null ? BitmapFactory.decodeFile(image) : null;
		for (long t = 0; t < durationMs; t += FRAME_INTERVAL_MS) {
			Bitmap frame = scene != null ? scene : Bitmap.createBitmap(
					StandInCamera.frame(width, height, (int) (t / FRAME_INTERVAL_MS)), width, height,
					Bitmap.Config.ARGB_8888);
			ShadowMediaMetadataRetriever.addFrame(path, t * 1000, frame);
		}
	}
}
