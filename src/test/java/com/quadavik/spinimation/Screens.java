/*
 * Gathers what the tests do as user and host: getting the shared server, pumping the main looper
 * until a condition holds, building the screen an activity started from its recorded intent,
 * tapping and typing, reading the message dialog, and signing up through the form. Every wait on a
 * server reply or a background save goes through waitFor, which alternates idling the main looper
 * with short real sleeps.
 */
package com.quadavik.spinimation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavik.spinimation.stubs.WebServiceStub;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the tests do as the host and the user: start screens, tap, type, wait for replies. */
final class Screens {
	/**
	 * Set lazily by server() and reused by every test in the run.
	 */
	static WebServiceStub server;

	/** The web-service stand-in, started once for the whole run. */
	static WebServiceStub server() {
		if (server == null)
			server = WebServiceStub.start();
		return server;
	}

	/** Lets the main looper and the background threads (server replies, photo saves) run until cond holds. */
	static void waitFor(Callable<Boolean> cond) {
		try {
			// 200 rounds with a 25 ms sleep give about five seconds before the failure; the
			// condition is checked right after each idle, so a condition already met returns
			// without sleeping.
			for (int i = 0; i < 200; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (cond.call())
					return;
				Thread.sleep(25);
			}
		} catch (Exception e) {
			// An exception thrown by the condition ends the wait at once and becomes a test
			// failure; it is not retried.
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}

	/** Opens the screen that the activity started last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		// The recorded intent must name the expected class, otherwise the error reports which
		// class was started instead.
		if (!expected.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("started " + intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The text of the message dialog showing now, or null. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing dialog counts, so a dismissed dialog left as the latest gives null.
		if (d == null || !d.isShowing())
			return null;
		// One-button dialogs hold their text in txtViewMessage_single and two-button ones in
		// txtViewMessage; a dialog with neither, such as a progress dialog, gives null.
		View v = d.findViewById(R.id.txtViewMessage_single);
		if (v == null)
			v = d.findViewById(R.id.txtViewMessage);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** Waits for the message dialog and returns its text. */
	static String awaitDialog() {
		waitFor(() -> dialogText() != null);
		return dialogText();
	}

	/** Signs up a new account through the sign-in screen; the user is then signed in. */
	static void signUp(String email, String password) {
		// Makes sure the server is running before the form is submitted.
		server();
		SignInSignUp screen = Robolectric.buildActivity(SignInSignUp.class).setup().get();
		tap(screen, R.id.btn_signup1);
		type(screen, R.id.ed_email, email);
		type(screen, R.id.ed_name, "Ann");
		type(screen, R.id.ed_password, password);
		type(screen, R.id.ed_rePassword, password);
		((CheckBox) screen.findViewById(R.id.checkbox_termCondition)).setChecked(true);
		tap(screen, R.id.btn_signup);
		// The sign-in screen finishing marks the sign-up reply as handled.
		waitFor(screen::isFinishing);
	}
}
