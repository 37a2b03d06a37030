/*
 * Checks the Online grid against the web service. Spins are uploaded with
 * OnlineSpinPreviewTest.upload() and commented through post(), then the grid is opened from Home's
 * Online tab and its cells are read back as media ids. awaitGrid() is the point of
 * synchronisation: it waits for an adapter other than the one passed in, so passing the current
 * adapter after a toggle tap returns the reloaded list. Further tests cover paid spins that only
 * show a notice, the choice between the portrait and the landscape preview, and the messages for
 * no network and for a server that cannot be reached.
 */
package com.quadavik.spinimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.quadavik.spinimation.alladapters.SpinItemadapter;
import com.quadavik.spinimation.servercommunication.JSONParser;
import com.quadavik.spinimation.sharedprfs.SharedUserPrefs;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private static final String URL = "http://203.0.113.10/webService.php";
	private static final String PRO_NOTICE = "Please Download Spinimation Pro to view this spin.";

	/** Posts a form to the service as the app does and returns its "Response". */
	private static JSONObject post(String... fields) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Fields alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException
		// when reading the last value.
		for (int i = 0; i < fields.length; i += 2)
			pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		return new JSONParser().getJSONFromUrl(URL, pairs);
	}

	/** A new account, signed in; returns its user id. */
	private static String newUser() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		Screens.signUp("online" + System.nanoTime() + "@example.com", "secret");
		// Started-activity records are shared, so the sign-up's leftovers are cleared before a
		// later Screens.next reads the Online screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return SharedUserPrefs.getSharedPrefData(RuntimeEnvironment.getApplication(), "selfUserId");
	}

	/** The Online tab of the Home screen. */
	private static OnlineActivity openOnline() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Screens.tap(home, R.id.tabOnline);
		return Screens.next(home, OnlineActivity.class);
	}

	/** The media ids in the grid, in cell order, once the grid holds a list other than the one given. */
	private static List<String> awaitGrid(final GridView grid, final ListAdapter old) {
		// Comparing with old skips the list already shown: after a toggle tap the previous adapter
		// stays set until the reply replaces it.
		Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter() != old);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			ids.add(((SpinItemadapter) grid.getAdapter().getItem(i)).getStr_MedeaId());
		return ids;
	}

	@Test
	public void newestSpinsLoadWithImagesAndTheToggleSwitchesToMostCommentedAndBack() throws Exception {
		String user = newUser();
		String older = OnlineSpinPreviewTest.upload(360, 480), newer = OnlineSpinPreviewTest.upload(360, 480);
		// One comment on the older spin makes the most-commented order differ from the
		// newest-first order.
		post("methodName", "addCommentToMedia", "media_id", older, "comment", "Nice", "user_id", user);

		OnlineActivity online = openOnline();
		final GridView grid = (GridView) online.findViewById(R.id.gridview);
		List<String> newest = awaitGrid(grid, null);
		assertEquals(newer, newest.get(0));
		assertEquals(older, newest.get(1));
		// The thumbnails load after the list, so the first two cells are waited on until each has
		// a drawable.
		Screens.waitFor(() -> grid.getChildCount() > 1
				&& ((ImageView) grid.getChildAt(0).findViewById(R.id.imageViewOnline)).getDrawable() != null
				&& ((ImageView) grid.getChildAt(1).findViewById(R.id.imageViewOnline)).getDrawable() != null);

		Screens.tap(online, R.id.tooglebtn);
		// Passing the current adapter makes awaitGrid wait for the toggled list instead of
		// returning the newest one again.
		List<String> mostCommented = awaitGrid(grid, grid.getAdapter());
		assertEquals(newest.size(), mostCommented.size());
		// The older spin has one comment and the newer none, so older must come first.
		assertTrue(mostCommented.indexOf(older) < mostCommented.indexOf(newer));

		Screens.tap(online, R.id.tooglebtn);
		assertEquals(newest, awaitGrid(grid, grid.getAdapter()));
	}

	@Test
	public void proSpinsShowTheNoticeOthersOpenThePreviewOrTheLandscapePreview() throws Exception {
		String user = newUser();
		// The square 360x360 upload is expected to open the landscape preview, and 360x480 the
		// portrait one.
		String portrait = OnlineSpinPreviewTest.upload(360, 480), landscape = OnlineSpinPreviewTest.upload(360, 360);
		Screens.server().setPaid(user, "1");
		// The two uploads made after the setPaid calls are the newest, so they take cells 0 and 1.
		OnlineSpinPreviewTest.upload(360, 480);
		Screens.server().setPaid(user, "2");
		OnlineSpinPreviewTest.upload(360, 480);

		OnlineActivity online = openOnline();
		GridView grid = (GridView) online.findViewById(R.id.gridview);
		List<String> ids = awaitGrid(grid, null);
		for (int pro = 0; pro < 2; pro++) {
			// Each paid cell shows the notice, its button closes it, and no screen starts.
			grid.performItemClick(grid.getChildAt(pro), pro, pro);
			assertEquals(PRO_NOTICE, Screens.dialogText());
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_btn_first).performClick();
			assertNull(Screens.dialogText());
		}
		assertNull(shadowOf(online).getNextStartedActivity());
		assertFalse(online.isFinishing());

		int at = ids.indexOf(landscape);
		grid.performItemClick(grid.getChildAt(at), at, at);
		assertEquals(landscape, Screens.next(online, OnlineSpinPreviewLandscape.class).getIntent().getStringExtra("Media_id"));
		assertTrue(online.isFinishing());

		// Opening a preview finishes Online, so the portrait case needs a fresh Online screen.
		online = openOnline();
		grid = (GridView) online.findViewById(R.id.gridview);
		at = awaitGrid(grid, null).indexOf(portrait);
		grid.performItemClick(grid.getChildAt(at), at, at);
		assertEquals(portrait, Screens.next(online, OnlineSpinPreview.class).getIntent().getStringExtra("Media_id"));
		assertTrue(online.isFinishing());
	}

	@Test
	public void noNetworkAndAServerThatIsDownGiveTheirMessages() throws Exception {
		Robolectric.buildActivity(SplashScreen.class).setup();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		// A disconnected Wi-Fi network replaces the active one; the saved network is put back
		// afterwards so the second half can reach a server.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		openOnline();
		assertEquals("No Network Connection. Please try later.", Screens.dialogText());
		shadowOf(cm).setActiveNetworkInfo(active);

		// System properties outlive the test, so the previous proxy values are saved and restored
		// in finally.
		String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
		// Binding to port 0 and closing the socket yields a port with nothing listening, so a
		// proxy there refuses the connection and the request fails.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		try {
			OnlineActivity online = openOnline();
			Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
			AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
			// getShownDialogs keeps dialogs in the order they were shown, so the one before the
			// alert is the loading dialog.
			Dialog loading = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
			assertTrue(loading instanceof ProgressDialog);
			assertEquals("Server communication failed.", shadowOf(alert).getMessage().toString());
			assertTrue(alert.isShowing());
			assertTrue(alert.getWindow().getDecorView().isAttachedToWindow()); // on screen, not on a dead thread
			// The loading dialog is dismissed once the failure message shows, and Online stays
			// open.
			assertFalse(loading.isShowing());
			assertFalse(online.isFinishing());
		} finally {
			if (host == null) System.clearProperty("http.proxyHost"); else System.setProperty("http.proxyHost", host);
			if (port == null) System.clearProperty("http.proxyPort"); else System.setProperty("http.proxyPort", port);
		}
	}
}
