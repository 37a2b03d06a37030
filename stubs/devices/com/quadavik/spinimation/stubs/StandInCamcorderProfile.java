/*
 * Stand-in for the phone's camcorder settings inside Robolectric, which knows no CamcorderProfile
 * until one is added: every camera offers, for any quality, a 640x480 MPEG-4 profile (H.264 at
 * 30 fps, AAC sound), unless a test has added its own with ShadowCamcorderProfile.addProfile.
 */
package com.quadavik.spinimation.stubs;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;

/**
 * Every quality, even a high one, gets the same 640x480 profile here, where a device's profile
 * follows the quality asked.
 */
@Implements(CamcorderProfile.class)
public class StandInCamcorderProfile extends ShadowCamcorderProfile {

	@Implementation
	protected static CamcorderProfile get(int cameraId, int quality) {
		if (!ShadowCamcorderProfile.hasProfile(cameraId, quality)) {
			addProfile(cameraId, quality, createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4,
					MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480,
					MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		}
		return ShadowCamcorderProfile.get(cameraId, quality);
	}
}
