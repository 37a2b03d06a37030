/*
 * Sets up the shared capture flow for eight shots whose spin opens in AutoCaptureSpinView. When
 * the Capture Person preference is on, it also shows a person guide that animates one pie slice
 * per shot. CaptureScreen drives the camera and calls shotTaken after each shot below the limit,
 * and onCreate calls it with 0 itself so that slice 0 marks the first shot.
 */
package com.quadavik.spinimation;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.quadavik.spinimation.constants.Constants;
import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

/**
 * Auto capture: 8 shots around a person, with the person guide when Capture Person is on (one pie
 * slice per shot); the spin opens in AutoCaptureSpinView.
 ***************************/
public class AutoCapture extends CaptureScreen {

	/**
	 * PIES and PIE_ANIMS are indexed together, so both must keep the same length; PIES.length also
	 * sets the number of shots.
	 */
	private static final int[] PIES = { R.id.piePerson1, R.id.piePerson2, R.id.piePerson3,
			R.id.piePerson4, R.id.piePerson5, R.id.piePerson6, R.id.piePerson7, R.id.piePerson8 };
	private static final int[] PIE_ANIMS = { R.anim.pie_anim, R.anim.pie_anim1, R.anim.pie_anim2,
			R.anim.pie_anim3, R.anim.pie_anim4, R.anim.pie_anim5, R.anim.pie_anim6, R.anim.pie_anim7 };

	private boolean capturePerson;

	public AutoCapture() {
		super(R.layout.auto_capture, PIES.length, AutoCaptureSpinView.class, R.id.auto_capture_image,
				R.id.auto_capture_start, R.id.btn_back, R.id.auto_capture_stop, R.id.auto_capture_stop_ext1,
				R.id.auto_capture_stop_ext2, R.id.txtCounter, R.id.alpha_view, R.id.arrow_view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, which sets the content view and adds this screen's
		// overlay, so the lookup of personView below has views to search.
		capturePerson = Constants.VALUE_ON.equals(SharedUserPrefs.getSharedPrefData(this, Constants.IS_CAPTURE_PERSON));
		if (capturePerson) {
			findViewById(R.id.personView).setVisibility(View.VISIBLE);
		}
		shotTaken(0);
	}

	/** Slice n marks where shot n + 1 is taken. */
	@Override
	protected void shotTaken(int n) {
		// n runs from 0 to 7. onCreate passes 0, and CaptureScreen passes shots 1 through 7
		// because shot 8 opens the spin instead, so PIES[n] and PIE_ANIMS[n] stay in bounds.
		if (capturePerson) {
			View pie = findViewById(PIES[n]);
			pie.setVisibility(View.INVISIBLE);
			pie.startAnimation(AnimationUtils.loadAnimation(this, PIE_ANIMS[n]));
			pie.setVisibility(View.VISIBLE);
		}
	}
}
