/*
 * Robolectric tests of the Library grid and its spin screens, built on the Screens and
 * SpinViewTest helpers. Spins are made either by capturing and saving or by writing JPEGs straight
 * into the library folders. The tests check the grid contents and open a spin by tapping its cell.
 * They turn and play it, delete it with its files, and check the upload rules by plan, spin type
 * and orientation.
 */
package com.quadavik.spinimation;

import static com.quadavik.spinimation.Screens.*;
import static com.quadavik.spinimation.SpinViewTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** The Library grid and its spin screens SpinViewAllCapture and (for a wide spin) SpinViewLandscape. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Before
	public void start() {
		// Reuses SpinViewTest's per-test setup, so both classes start from the same state.
		new SpinViewTest().start();
	}

	static GridView grid(LibraryActivity library) {
		return (GridView) library.findViewById(R.id.gridview);
	}

	/** Taps spin i of the grid and opens the screen it starts. */
	static <T extends Activity> T openSpin(LibraryActivity library, int i, Class<T> screen, String id) {
		GridView g = grid(library);
		// getView with no recycled view gives a cell to pass to performItemClick, with position
		// and id both i.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		Intent intent = shadowOf(library).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen learns which spin to show from the parent file name in the "id" extra, such
		// as imageMedia0_12.jpg.
		assertEquals(id, intent.getStringExtra("id"));
		return open(screen, intent, R.id.full_image_view);
	}

	/** A spin in the library as the spin screens save it: children name_0 .. name_11, parent name_12. */
	static void saved(String parent, String name, int w, int h) throws Exception {
		for (int k = 1; k <= 12; k++)
			jpeg(new File(dir("children"), name + "_" + (k - 1) + ".jpg"), k, w, h);
		jpeg(new File(dir(parent), name + "_12.jpg"), 1, w, h);
	}

	/** The spin screen keeps the device awake while it is shown, not once it stops. */
	private static void awakeWhileShown(Class<? extends Activity> screen, String id) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen,
				new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id)).setup();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Waits for the first photo, so the screen has loaded before it is paused.
		waitFor(() -> ((ImageView) c.get().findViewById(R.id.full_image_view)).getDrawable() != null);
		c.pause().stop();
		assertFalse(lock.isHeld());
		c.restart().start().resume();
		assertTrue(lock.isHeld());
	}

	static LibraryActivity library() {
		return Robolectric.buildActivity(LibraryActivity.class).setup().get();
	}

	@Test
	public void savedSpinAppearsOpensWithAllItsPhotosPlaysAndIsDeletedWithItsFiles() throws Exception {
		signUp("library@spin.test", "pw");
		shots();
		AutoCaptureSpinView spin = open(AutoCaptureSpinView.class, null, R.id.imageviewspin);
		tap(spin, R.id.img_arrow);
		tap(spin, R.id.img_save);
		ok();
		HomeActivity home = next(spin, HomeActivity.class);
		tap(home, R.id.tabLibrary);
		LibraryActivity library = next(home, LibraryActivity.class);
		// One saved spin gives one cell and hides the empty-library label.
		assertEquals(1, grid(library).getAdapter().getCount());
		assertEquals(View.GONE, library.findViewById(R.id.libraryid).getVisibility());
		assertNotNull(((ImageView) grid(library).getAdapter().getView(0, null, grid(library))).getDrawable());

		// The first capture saved is imageMedia0, whose parent file is imageMedia0_12.jpg.
		SpinViewAllCapture view = openSpin(library, 0, SpinViewAllCapture.class, "imageMedia0_12.jpg");
		turns(view, R.id.full_image_view);
		plays(view, R.id.btn_play_view_all_spin, R.id.full_image_view);
		tap(view, R.id.img_arrow_spin_view);
		tap(view, R.id.img_delete_spin_view);
		// Delete asks first; the second dialog button confirms and removes the spin's children and
		// parent files.
		assertEquals("Are you sure want to delete the spin?", awaitDialog());
		press(R.id.dialog_btn_second);
		assertEquals(0, dir("children").list().length);
		assertEquals(0, dir("parent").list().length);
		library = next(view, LibraryActivity.class);
		assertEquals(0, grid(library).getAdapter().getCount());
		// An empty library shows the label with this text.
		assertEquals("No spins in library.", ((TextView) library.findViewById(R.id.libraryid)).getText().toString());
	}

	@Test
	public void uploadNeedsAPaidPlanAVideoSpinUserType101Or104AndAWideSpinGoesLandscape() throws Exception {
		signUp("libup@spin.test", "pw");
		// 320 by 470 is upright and 470 by 320 is wide; the video spin goes under videoParent with
		// a V-prefixed name.
		saved("parent", "imageMedia0", 320, 470);
		saved("parent", "imageMedia1", 470, 320);
		saved("videoParent", "VimageVideo0", 320, 470);
		awakeWhileShown(SpinViewAllCapture.class, "imageMedia0_12.jpg");
		awakeWhileShown(SpinViewLandscape.class, "imageMedia1_12.jpg");
		// The grid lists imageMedia0, imageMedia1, then VimageVideo0, as the positions opened
		// below show.
		SpinViewAllCapture view = openSpin(library(), 0, SpinViewAllCapture.class, "imageMedia0_12.jpg");
		tap(view, R.id.img_arrow_spin_view);
		// Without a plan the upload answer asks for an upgrade; plan 1 then allows image spins,
		// but an empty name is still refused.
		assertTrue(upload(view, R.id.img_share_spin_view, "Desk").contains(UPGRADE));
		paid("1");
		assertEquals("Can not upload without spin name", upload(view, R.id.img_share_spin_view, ""));
		assertEquals(UPLOADED, upload(view, R.id.img_share_spin_view, "Desk"));
		// The uploaded image spin is listed online at 360 by 480.
		assertEquals("image", online(360, 480));

		view = openSpin(next(view, LibraryActivity.class), 2, SpinViewAllCapture.class, "VimageVideo0_12.jpg");
		tap(view, R.id.img_arrow_spin_view);
		// Plan 1 is not enough for a video spin; user type 101 is.
		assertTrue(upload(view, R.id.img_share_spin_view, "Clip").contains(UPGRADE));
		paid("101");
		assertEquals(UPLOADED, upload(view, R.id.img_share_spin_view, "Clip"));
		assertEquals("video", online(360, 480));

		// A wide spin opens in SpinViewLandscape and is listed online at 480 by 360.
		SpinViewLandscape wide = openSpin(next(view, LibraryActivity.class), 1, SpinViewLandscape.class, "imageMedia1_12.jpg");
		turns(wide, R.id.full_image_view);
		tap(wide, R.id.img_arrow_spin_view);
		assertEquals(UPLOADED, upload(wide, R.id.img_share_spin_view, "Street"));
		assertEquals("image", online(480, 360));
		next(wide, LibraryActivity.class);
	}

	@Test
	public void spinSavedAfterADeleteKeepsTheOtherSpins() throws Exception {
		signUp("keep@spin.test", "pw"); // two spins saved, the first deleted, then a new one saved
		saved("parent", "imageMedia0", 320, 470);
		saved("parent", "imageMedia1", 300, 440);
		SpinViewAllCapture view = openSpin(library(), 0, SpinViewAllCapture.class, "imageMedia0_12.jpg");
		// Deletes imageMedia0 and leaves imageMedia1 in the grid.
		tap(view, R.id.img_delete_spin_view);
		press(R.id.dialog_btn_second);
		shots();
		AutoCaptureSpinView spin = open(AutoCaptureSpinView.class, null, R.id.imageviewspin);
		tap(spin, R.id.img_save);
		ok();
		// The new save must not clash with imageMedia1. The grid keeps two spins, and imageMedia1
		// keeps the 300-wide photos saved() gave it.
		assertEquals(2, grid(library()).getAdapter().getCount());
		assertEquals(300, BitmapFactory.decodeFile(dir("children") + "/imageMedia1_0.jpg").getWidth());
	}
}
