/*
 * Sets up the shared capture flow for twelve shots with the free_style overlay and no guide; the
 * spin opens in AutoCaptureSpinView after the twelfth shot or after a stop.
 */
package com.quadavik.spinimation;

/**
 * Free style: 12 shots without a guide; the spin opens in AutoCaptureSpinView.
 ***************************/
public class FreeStyle extends CaptureScreen {

	public FreeStyle() {
		super(R.layout.free_style, 12, AutoCaptureSpinView.class, R.id.free_around_capture_image,
				R.id.free_capture_start, R.id.free_around_back, R.id.free_around_stop,
				R.id.free_capture_stop_ext1, R.id.free_capture_stop_ext2, R.id.txtCounter_free,
				R.id.alpha_view_free, R.id.arrow_view_free);
	}
}
