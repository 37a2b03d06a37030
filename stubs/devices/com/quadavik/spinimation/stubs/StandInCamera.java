/*
 * Stand-in for the phone's cameras inside Robolectric: a back camera (id 0) and a front camera
 * (id 1), unless a test adds its own with ShadowCamera.addCameraInfo. takePicture() stops the
 * preview and, as a device does, answers later on the caller's looper: shutter, raw (no data),
 * then jpeg with real JPEG bytes: the image file named by the system property camera.image, else
 * a plain generated frame of the picture size set in the camera's parameters.
 */
package com.quadavik.spinimation.stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	private static int shots;

	@Implementation
	protected static int getNumberOfCameras() {
		int added = ShadowCamera.getNumberOfCameras();
		// With no cameras added, this stub always reports two, where a device reports the cameras
		// it has.
		return added > 0 ? added : 2;
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
		if (ShadowCamera.getNumberOfCameras() > 0) {
			ShadowCamera.getCameraInfo(cameraId, cameraInfo);
			return;
		}
		boolean front = cameraId == 1;
		cameraInfo.facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		// The orientations are fixed at 270 (front) and 90 (back), where a device reports each
		// sensor's mounting.
		cameraInfo.orientation = front ? 270 : 90;
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		stopPreview();
		final Camera.Size size = getParameters().getPictureSize();
		final int shot = shots++;
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		new Handler(looper).post(new Runnable() {
			public void run() {
				if (shutter != null) {
					shutter.onShutter();
				}
				if (raw != null) {
					raw.onPictureTaken(null, camera);
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(picture(size.width, size.height, shot), camera);
				}
			}
		});
	}

	private static byte[] picture(int width, int height, int shot) {
		try {
			String file = System.getProperty("camera.image");
			if (file != null) {
				// The file's bytes are returned as they are, whatever picture size was set, where
				// a device's JPEG has that size.
				return Files.readAllBytes(Paths.get(file));
			}
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, width, height, frame(width, height, shot), 0, width);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A plain scene, sky over ground, with a dark post that moves on a little at every frame. */
	static int[] frame(int width, int height, int n) {
		int[] pixels = new int[width * height];
		int post = (n * width / 12) % width;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean inPost = x >= post && x < post + width / 10;
				pixels[y * width + x] = inPost ? 0xFF303030 : (y < height / 2 ? 0xFF87CEEB : 0xFF6B8E23);
			}
		}
		return pixels;
	}
}
