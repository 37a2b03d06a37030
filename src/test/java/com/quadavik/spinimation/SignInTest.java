/*
 * Drives the sign-in screen through Robolectric the way a user meets it: each test starts the app
 * through the splash, fills SignInSignUp's fields with the Screens helpers, and checks both the
 * dialog texts and the shared preferences the screen writes (isLogIn, isLogInFb and the self* user
 * fields). Some state outlives a test in this JVM: the spin screens' static asking flags and the
 * Facebook system properties. The @Before and @After methods reset them. A test that needs an
 * existing account calls signedUpAndOut before openSignIn, so that the sign-in screen starts from
 * a signed-out user whose account is already known to the server.
 */
package com.quadavik.spinimation;

import static com.quadavik.spinimation.Screens.awaitDialog;
import static com.quadavik.spinimation.Screens.tap;
import static com.quadavik.spinimation.Screens.type;
import static com.quadavik.spinimation.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/** The asking screens' flags are static: a test class run earlier in this JVM may have left one set. */
	@Before
	public void noScreenAsking() {
		// One chained assignment clears three flags at once. The last test shows that while such a
		// flag is unset, leaving the sign-in screen returns to the screen below instead of opening
		// Home.
		AutoCaptureSpinView.loginCheck = ProductSpinView.loginCheckProduct = VideoCaptureSpinView.loginCheckV = false;
		SpinViewAllCapture.loginCheckSpinViewAll = SpinViewLandscape.loginCheckSpinViewAll = false;
		OnlineSpinPreview.loginCheckOnline = OnlineSpinPreviewLandscape.loginCheckOnlineLand = false;
	}

	@After
	public void noFacebookAccount() {
		// This runs after every test, so the id set by the Facebook test never reaches a later
		// test.
		System.clearProperty("facebook.account.id");
	}

	/** The app's start as the user meets it: the splash, and 3 s later the sign-in screen. */
	static SignInSignUp openSignIn() {
		Screens.server();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// This advances the main looper's clock past the splash's 3 s delay so that its posted
		// start of the sign-in screen runs; StartTest shows that 2.9 s is not enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return Screens.next(splash, SignInSignUp.class);
	}

	/** Taps the form's button, reads the error dialog it shows and closes it with Ok. */
	private static String refusal(Activity screen, int button) {
		tap(screen, button);
		String text = awaitDialog();
		// The dialog is closed before returning, so that the form is in front again for the next
		// type and tap.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_btn_first).performClick();
		return text;
	}

	/** An account made earlier, its user signed out again (as Settings' sign-out leaves it). */
	private static void signedUpAndOut(String email, String password) {
		Screens.signUp(email, password);
		// This writes "no" straight into the preferences, giving a signed-out user whose account
		// still exists on the server.
		SharedUserPrefs.setDataInSharedPrefrence(RuntimeEnvironment.getApplication(), "isLogIn", "no");
		// This drops the activity starts that sign-up made, so later checks on started activities
		// see only what follows.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private static String pref(String key) {
		return SharedUserPrefs.getSharedPrefData(RuntimeEnvironment.getApplication(), key);
	}

	@Test
	public void signUpRefusesAnIncompleteFormWithoutARequestThenSignsUpAndOpensHome() {
		SignInSignUp screen = openSignIn();
		// The name field starts hidden. btn_signup1 switches the form to sign-up, which shows both
		// the name field and the terms checkbox.
		assertEquals(View.GONE, screen.findViewById(R.id.ed_name).getVisibility());
		tap(screen, R.id.btn_signup1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ed_name).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.checkbox_termCondition).getVisibility());

		// Each refusal comes before any request: had one gone out, the service would hold the
		// address and the final sign-up would be answered "Email already exists."
		type(screen, R.id.ed_email, "ann@up.test");
		type(screen, R.id.ed_password, "secret");
		type(screen, R.id.ed_rePassword, "secret");
		// The checks run in a fixed order. With the name empty, the field check fires first; next
		// comes a mismatching retype; then the unticked box. Each step fixes only the field that
		// was refused.
		assertEquals("Please fill in all fields.", refusal(screen, R.id.btn_signup));
		type(screen, R.id.ed_name, "Ann");
		type(screen, R.id.ed_rePassword, "secrets");
		assertEquals("Passwords do not match.", refusal(screen, R.id.btn_signup));
		type(screen, R.id.ed_rePassword, "secret");
		assertEquals("Please accept the terms and conditions.", refusal(screen, R.id.btn_signup));
		assertFalse(screen.isFinishing());

		((CheckBox) screen.findViewById(R.id.checkbox_termCondition)).setChecked(true);
		tap(screen, R.id.btn_signup);
		waitFor(screen::isFinishing);
		assertEquals("yes", pref("isLogIn"));
		assertEquals("Ann", pref("selfUserName"));
		assertEquals("ann@up.test", pref("selfMUserEmail"));
		// The password typed is not kept: the stored value is an empty string.
		assertEquals("", pref("selfUerPassword"));
		Screens.next(screen, HomeActivity.class);
	}

	@Test
	public void signInRefusesEmptyFieldsAndAWrongPasswordThenSignsInAndLaterSkipsTheForm() {
		// The account exists and isLogIn is "no", so the splash leads to the form rather than to
		// Home.
		signedUpAndOut("bob@in.test", "right");

		SignInSignUp screen = openSignIn();
		type(screen, R.id.ed_email, "bob@in.test");
		// An email alone gets the empty-fields message.
		assertEquals("Please enter email and password.", refusal(screen, R.id.btn_signin));
		type(screen, R.id.ed_password, "wrong");
		// A wrong password is refused, leaving the screen open and isLogIn at "no".
		assertEquals("Invalid email or password.", refusal(screen, R.id.btn_signin));
		assertFalse(screen.isFinishing());
		assertEquals("no", pref("isLogIn"));

		type(screen, R.id.ed_password, "right");
		tap(screen, R.id.btn_signin);
		waitFor(screen::isFinishing);
		assertEquals("yes", pref("isLogIn"));
		assertEquals("bob@in.test", pref("selfMUserEmail"));
		Screens.next(screen, HomeActivity.class);

		// Next start: the signed-in user goes straight on to Home.
		SignInSignUp again = openSignIn();
		// With isLogIn "yes", the screen finishes at once and starts Home without the form being
		// used.
		assertTrue(again.isFinishing());
		Screens.next(again, HomeActivity.class);
	}

	@Test
	public void facebookSignInStoresTheFacebookUserAndOpensHome() {
		// These three properties give the account the Facebook button signs in with.
		System.setProperty("facebook.account.id", "fb-4711");
		System.setProperty("facebook.account.name", "Cleo Fb");
		System.setProperty("facebook.account.email", "cleo@fb.test");
		SignInSignUp screen = openSignIn();
		tap(screen, R.id.btn_faceBook_login);
		waitFor(screen::isFinishing);
		assertEquals("yes", pref("isLogInFb"));
		// A Facebook sign-in sets only isLogInFb; the email sign-in flag stays "no".
		assertEquals("no", pref("isLogIn"));
		assertEquals("fb-4711", pref("selfFBId"));
		assertEquals("Cleo Fb", pref("selfUserName"));
		Screens.next(screen, HomeActivity.class);
	}

	@Test
	public void backLeavesWithoutSigningIn() {
		SignInSignUp screen = openSignIn();
		// Back from the sign-in screen reached at start still leads on to Home, with both sign-in
		// flags left at "no".
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		Screens.next(screen, HomeActivity.class);
		assertEquals("no", pref("isLogIn"));
		assertEquals("no", pref("isLogInFb"));
	}

	@Test
	public void aSpinScreenThatAsksForSignInGetsTheUserBack() throws Exception {
		signedUpAndOut("dan@back.test", "pw");
		// The splash is set up only for the defaults and Spinimation folders it makes; the library
		// is then opened directly.
		Robolectric.buildActivity(SplashScreen.class).setup();
		String root = Environment.getExternalStorageDirectory() + "/Spinimation/";
		// This places one spin in the library: a parent photo with suffix _2 and two children with
		// _0 and _1, each a small JPEG.
		for (String f : new String[] { "parent/imageMedia0_2.jpg", "children/imageMedia0_0.jpg", "children/imageMedia0_1.jpg" }) {
			File file = new File(root + f);
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		GridView grid = (GridView) library.findViewById(R.id.gridview);
		// A click on grid item 0, with an item view made just for the call, opens that spin in
		// SpinViewAllCapture.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		SpinViewAllCapture spin = Screens.next(library, SpinViewAllCapture.class);
		waitFor(() -> ((ImageView) spin.findViewById(R.id.full_image_view)).getDrawable() != null);

		// Back without signing in returns to the spin, not to Home.
		tap(spin, R.id.img_share_spin_view);
		SignInSignUp screen = Screens.next(spin, SignInSignUp.class);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		// No next activity means the sign-in screen just finishes, so the spin screen below shows
		// again, and its asking flag ends false.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(SpinViewAllCapture.loginCheckSpinViewAll);

		// Signing in returns to the spin too.
		tap(spin, R.id.img_share_spin_view);
		screen = Screens.next(spin, SignInSignUp.class);
		type(screen, R.id.ed_email, "dan@back.test");
		type(screen, R.id.ed_password, "pw");
		tap(screen, R.id.btn_signin);
		waitFor(screen::isFinishing);
		// A sign-in made at the spin's request also starts nothing, unlike one made from the start
		// screen, which goes on to Home.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(SpinViewAllCapture.loginCheckSpinViewAll);
		assertEquals("yes", pref("isLogIn"));
	}
}
