/*
 * Drives both spin preview screens end to end against the web service. Each test signs up through
 * Screens, uploads a three-photo spin with upload(), opens it from the Online grid with open(),
 * and then acts on the preview by touch, taps and dialogs. The parameterized runner builds one
 * instance per row of screens(), so every test runs once per preview class and photo size. start()
 * must run before each test because both screens keep static flags across activities. open() keeps
 * its controller in the static opened so that a test can stop and resume the same activity, and
 * shown() tells the photos apart by the colour of their centre pixel.
 */
package com.quadavik.spinimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.spinimation.imageloader.Base64;
import com.quadavik.spinimation.servercommunication.JSONParser;
import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Each test runs on both previews: OnlineSpinPreview (a 360x480 spin) and OnlineSpinPreviewLandscape (a 640x360 one). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OnlineSpinPreviewTest {
	/**
	 * The preview class this run expects; open() asserts that the grid starts exactly this class,
	 * so width and height must be a size that the grid routes to it.
	 */
	private final Class<? extends Activity> screen;
	private final int width, height;

	public OnlineSpinPreviewTest(Class<? extends Activity> screen, int width, int height) {
		this.screen = screen;
		this.width = width;
		this.height = height;
	}

	/**
	 * The name pattern puts the activity class, the first entry of each row, into every test's
	 * display name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		// Each row follows the constructor's order: the activity class, then the photo width and
		// height in pixels.
		return Arrays.asList(new Object[] { OnlineSpinPreview.class, 360, 480 },
				new Object[] { OnlineSpinPreviewLandscape.class, 640, 360 });
	}

	/** A fresh start of the app: the screens' static flags are as a new process has them, the splash stores the defaults. */
	@Before
	public void start() {
		// These statics outlive a single test in the same JVM, so a value left by an earlier test
		// would otherwise carry into this one.
		OnlineSpinPreview.resumeHasRunPot = false;
		OnlineSpinPreview.callWebServiceFlag = false;
		OnlineSpinPreviewLandscape.resumeHasRun = false;
		OnlineSpinPreviewLandscape.callWebServiceFlag2 = false;
		Robolectric.buildActivity(SplashScreen.class).setup();
	}

	/** Signs out whoever is signed in (as Settings does) and signs up a new user. */
	static String signUp() {
		SharedUserPrefs.setDataInSharedPrefrence(RuntimeEnvironment.getApplication(), "isLogIn", "no");
		// System.nanoTime() makes each email distinct, so calling this twice in one test, as the
		// flag test does, creates two separate accounts.
		Screens.signUp("u" + System.nanoTime() + "@spin.test", "pw");
		// Read only after Screens.signUp returns, which waits until the sign-in screen is
		// finishing.
		return SharedUserPrefs.getSharedPrefData(RuntimeEnvironment.getApplication(), "selfUserId");
	}

	/** Uploads a public spin of the signed-in user as the app does: one red, green and blue JPEG each, Base64, joined by "$#". */
	static String upload(int width, int height) throws Exception {
		// Starts empty so the first photo gets no separator; the loop builds red$#green$#blue in
		// that order, which shown() numbers 0, 1 and 2.
		String media = "";
		for (int color : new int[] { Color.RED, Color.GREEN, Color.BLUE }) {
			// Each photo is one solid colour at the spin's size, so the centre pixel identifies
			// it; shown() only tests whether a channel exceeds 128, which leaves room for JPEG
			// colour shifts at quality 90.
			Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			photo.eraseColor(color);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			media += (media.isEmpty() ? "" : "$#") + Base64.encodeBytes(jpeg.toByteArray());
		}
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("methodName", "saveMediaSpinBase64"));
		form.add(new BasicNameValuePair("user_id", SharedUserPrefs.getSharedPrefData(RuntimeEnvironment.getApplication(), "selfUserId")));
		// The photo size is the only thing that differs between the two parameter rows.
		form.add(new BasicNameValuePair("img_height", String.valueOf(height)));
		form.add(new BasicNameValuePair("img_width", String.valueOf(width)));
		form.add(new BasicNameValuePair("spin_name", "Red car"));
		form.add(new BasicNameValuePair("spin_tag", "cars"));
		form.add(new BasicNameValuePair("spin_desc", "Around the car"));
		form.add(new BasicNameValuePair("spin_type", "0"));
		form.add(new BasicNameValuePair("media", media));
		JSONObject reply = new JSONParser().getJSONFromUrl("http://203.0.113.10/webService.php", form);
		// The new id sits at Response.Response[0].saveMediaSpinResponse.media_id; a reply of any
		// other shape makes getJSONObject throw a JSONException, which fails the test.
		return reply.getJSONObject("Response").getJSONArray("Response").getJSONObject(0)
				.getJSONObject("saveMediaSpinResponse").getString("media_id");
	}

	/** The preview that open() opened last, to drive its life cycle. */
	static ActivityController<? extends Activity> opened;

	/** Opens the newest spin from the Online grid, as the user does, and waits for its photos. */
	static <T extends Activity> T open(Class<T> screen) {
		// Cell 0 is clicked because the grid lists the newest spin first, as OnlineTest checks, so
		// it is the one upload() has just made.
		final OnlineActivity online = Robolectric.buildActivity(OnlineActivity.class).setup().get();
		final GridView grid = (GridView) online.findViewById(R.id.gridview);
		// The adapter arrives asynchronously after the list request; clicking before it exists
		// would throw on getAdapter().
		Screens.waitFor(() -> grid.getAdapter() != null);
		// getView builds a detached cell for position 0 only to hand to performItemClick; the last
		// two arguments are the position and the id.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent intent = shadowOf(online).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The click only records the intent, so the preview is built with it here so that it can
		// read its extras as if Android had launched it.
		ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
		// Kept so that a test can later pause and resume this same controller rather than a new
		// activity.
		opened = next;
		final T preview = next.get();
		// Returns only once the first photo is set, so shown() can cast the drawable to
		// BitmapDrawable straight away.
		Screens.waitFor(() -> image(preview).getDrawable() != null);
		return preview;
	}

	static ImageView image(Activity a) {
		return (ImageView) a.findViewById(R.id.full_image_view_online);
	}

	/** Which photo shows: 0 red, 1 green, 2 blue. */
	static int shown(Activity a) {
		Bitmap b = ((BitmapDrawable) image(a).getDrawable()).getBitmap();
		// For the red photo, red is near 255 at the centre, so the result is 0; for green the red
		// test fails and green passes, giving 1; anything else counts as blue, 2.
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(p) > 128 ? 0 : Color.green(p) > 128 ? 1 : 2;
	}

	static void touch(Activity a, int action, float x) {
		// Down time and event time are the same, and y is fixed at 200, so only x differs between
		// calls; dispatching through the activity lets the window handle it like a finger.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 200, 0));
	}

	/**
	 * Returns the dialog so that a check on whether the tap closed it can be chained, as the
	 * details check does.
	 */
	static Dialog tapIn(Dialog d, int id) {
		d.findViewById(id).performClick();
		return d;
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Waits for the message dialog, checks its text and taps its button. */
	static void answer(String expected) {
		// Waits because the message appears after a server round trip; tapping the single button
		// closes it so the next tap can show a new one.
		assertEquals(expected, Screens.awaitDialog());
		tapIn(ShadowDialog.getLatestDialog(), R.id.dialog_single_btn_first);
	}

	@Test
	public void photosDownloadTurnByTouchAndPlayAndDetailsShow() throws Exception {
		signUp();
		upload(width, height);
		final Activity preview = open(screen);
		assertEquals(0, shown(preview));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the download's progress dialog

		// Positions are fractions of the window width, so the portrait and the landscape size get
		// the same gesture.
		int across = preview.getWindow().getDecorView().getWidth();
		// The test expects a down alone to keep photo 0, a move at five sixths of the width to
		// show photo 2, and a move back to the middle to show photo 1.
		touch(preview, MotionEvent.ACTION_DOWN, across * 5 / 6);
		assertEquals(0, shown(preview)); // a tap does not turn it
		touch(preview, MotionEvent.ACTION_MOVE, across * 5 / 6);
		assertEquals(2, shown(preview));
		touch(preview, MotionEvent.ACTION_MOVE, across / 2);
		assertEquals(1, shown(preview));

		// Play is expected to step through the photos, reaching blue and wrapping round to red;
		// the second tap stops it.
		Screens.tap(preview, R.id.btn_play_view_online);
		Screens.waitFor(() -> shown(preview) == 2);
		Screens.waitFor(() -> shown(preview) == 0);
		Screens.tap(preview, R.id.btn_play_view_online);
		// Real time passes so that any timed frame change would be due; the always-true condition
		// then idles the main looper exactly once to run it, and an unchanged photo after a second
		// round shows that playback stopped.
		Thread.sleep(500);
		Screens.waitFor(() -> true);
		int stopped = shown(preview);
		Thread.sleep(500);
		Screens.waitFor(() -> true);
		assertEquals(stopped, shown(preview));

		Screens.tap(preview, R.id.btn_detail_image_online);
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details.isShowing());
		assertEquals("Red car", text(details, R.id.image_spinName));
		// The name is the one Screens.signUp types into the form, and the count is zero because no
		// comment was added.
		assertEquals("By Ann", text(details, R.id.image_userName));
		assertEquals("Tag: cars", text(details, R.id.image_spinTag));
		assertEquals("0 Comment(s)", text(details, R.id.image_spinCmnt));
		assertEquals("Around the car", text(details, R.id.image_spinDesc));
		// Only the format of the date is checked, since the server sets the time at upload.
		assertTrue(text(details, R.id.image_spinDate).matches("Added On \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertFalse(tapIn(details, R.id.detail_cross).isShowing());
	}

	@Test
	public void signedOutFlagAsksToSignIn_signedInItIsThankedOnceAndRefusedTheSecondTime_commentsOpen() throws Exception {
		signUp();
		String id = upload(width, height);
		SharedUserPrefs.setDataInSharedPrefrence(RuntimeEnvironment.getApplication(), "isLogIn", "no"); // signs out
		Activity preview = open(screen);
		// Captured while the preview holds it, so the same lock can be checked after the stop and
		// after the resume.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The arrow opens the row of action icons; a flag tap while signed out is expected to
		// start the sign-in screen.
		Screens.tap(preview, R.id.img_arrow_online_view);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.img_flag_online_view).getVisibility());
		Screens.tap(preview, R.id.img_flag_online_view);
		Screens.next(preview, SignInSignUp.class);

		signUp(); // someone else, not the owner
		// Two taps close the icons and open them again; the delete icon stays hidden because this
		// user does not own the spin.
		Screens.tap(preview, R.id.img_arrow_online_view);
		Screens.tap(preview, R.id.img_arrow_online_view);
		assertEquals(View.GONE, preview.findViewById(R.id.img_dlt_online_view).getVisibility());
		Screens.tap(preview, R.id.img_flag_online_view);
		// The same user flags twice: thanks the first time, a refusal the second, and the preview
		// stays open.
		answer("Thanks! For flag, We will review it.");
		Screens.tap(preview, R.id.img_flag_online_view);
		answer("You have already flagged this spin.");
		assertFalse(preview.isFinishing());
		Screens.tap(preview, R.id.img_cmnt_online_view);
		Intent comments = shadowOf(preview).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		// The comment screen receives the id that upload() returned, under the extra name mediaID.
		assertEquals(id, comments.getStringExtra("mediaID"));
		opened.pause().stop(); // the comment screen covers the preview
		// The lock is released on stop and taken again on resume, so the screen is kept awake only
		// while it is visible.
		assertFalse(lock.isHeld());
		opened.restart().start().resume();
		assertTrue(lock.isHeld());
	}

	@Test
	public void ownerDeletesTheSpinFromTheServiceAndReturnsToOnline() throws Exception {
		signUp();
		String id = upload(width, height);
		// The server's list is checked before and after, so the deletion is seen on the server and
		// not only in the app.
		assertTrue(Screens.server().mediaIds().contains(id));
		Activity preview = open(screen);
		Screens.tap(preview, R.id.img_arrow_online_view);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.img_dlt_online_view).getVisibility());
		Screens.tap(preview, R.id.img_dlt_online_view);
		assertEquals("Are you sure want to delete the spin?", Screens.dialogText());
		// The second button of the confirmation is the one that deletes; the message that follows
		// comes after the server's reply.
		tapIn(ShadowDialog.getLatestDialog(), R.id.dialog_btn_second);
		answer("Spin deleted from server.");
		assertFalse(Screens.server().mediaIds().contains(id));
		// FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an Online screen already on the stack
		// instead of adding another, and the preview finishes.
		assertTrue((Screens.next(preview, OnlineActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(preview.isFinishing());
	}

	@Test
	public void shareByFacebookEmailAndSms() throws Exception {
		signUp();
		String id = upload(width, height);
		Activity preview = open(screen);
		Screens.tap(preview, R.id.img_arrow_online_view);

		// The property is set only around the facebook share and cleared in finally, so later
		// tests see no account; the post is confirmed by a toast.
		System.setProperty("facebook.account.id", "fb-share");
		try {
			Screens.tap(preview, R.id.img_share_online_view);
			tapIn(ShadowDialog.getLatestDialog(), R.id.facebook);
			Screens.waitFor(() -> "WallPost Successfully Done".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("facebook.account.id");
		}

		// the phone's mail apps: Gmail and the stock Email app
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		// Both registered components answer ACTION_SEND for text/html, so the package manager
		// resolves them as mail targets.
		send.addDataType("text/html");
		for (String app : new String[] { "com.google.android.gm/.ComposeActivityGmail", "com.android.email/.activity.MessageCompose" }) {
			ComponentName mail = ComponentName.unflattenFromString(app);
			// The activity is registered first so that the filter has a component to attach to.
			shadowOf(preview.getPackageManager()).addActivityIfNotPresent(mail);
			shadowOf(preview.getPackageManager()).addIntentFilterForActivity(mail, send);
		}
		Screens.tap(preview, R.id.img_share_online_view);
		tapIn(ShadowDialog.getLatestDialog(), R.id.email);
		// The mail intent is wrapped in a chooser; its EXTRA_INTENT is the ACTION_SEND intent,
		// aimed at one of the two registered packages.
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(email.getPackage(), email.getPackage().matches("com.google.android.gm|com.android.email"));
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Sample Photo", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Check out what I found on Spinimation!"));

		Screens.tap(preview, R.id.img_share_online_view);
		tapIn(ShadowDialog.getLatestDialog(), R.id.sms);
		Intent sms = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The body ends with a link that carries the media id from upload(), so it points at this
		// spin.
		assertEquals("Hello, Ann would like to share this spin with you. http://203.0.113.10/spin.php?media_id=" + id,
				sms.getStringExtra("sms_body"));
	}
}
