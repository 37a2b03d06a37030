/*
 * Robolectric tests of the comment screen opened from an online spin's preview, using
 * OnlineSpinPreviewTest's sign-up, upload and open helpers. The screen loads the spin's comments,
 * posts and deletes them, and holds a wake lock only while it is shown. The helpers read the list
 * back as text rows, so a whole list is compared in one assert.
 */
package com.quadavik.spinimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@Before
	public void start() {
		// These static fields outlive any one activity, so they are cleared before each test to
		// keep one test's preview state out of the next.
		OnlineSpinPreview.resumeHasRunPot = false;
		OnlineSpinPreview.callWebServiceFlag = false;
		Robolectric.buildActivity(SplashScreen.class).setup();
	}

	/** The comment screen that comments() opened last, to drive its life cycle. */
	static ActivityController<CommentActivity> shown;

	/** Taps the preview's comment button. */
	static CommentActivity comments(Activity preview) {
		Screens.tap(preview, R.id.img_arrow_online_view);
		Screens.tap(preview, R.id.img_cmnt_online_view);
		// Under Robolectric the preview only records the started intent, so the comment screen is
		// built from that intent by hand and kept in shown.
		Intent intent = shadowOf(preview).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		shown = Robolectric.buildActivity(CommentActivity.class, intent).setup();
		CommentActivity screen = shown.get();
		// A latest dialog that exists and is no longer showing is taken to mean the load has
		// finished.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	/** The rows the list shows: "comment|By user|delete shown". */
	static List<String> rows(CommentActivity screen) {
		ListView list = screen.getListView();
		List<String> rows = new ArrayList<String>();
		// getChildCount counts only rows that are laid out, so this reads what is on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// A row reads like "Nice spin|By Ann|true"; the last part is true only when the delete
			// cross is visible.
			rows.add(text(row, R.id.txtComment_comment_item) + "|" + text(row, R.id.txtUserName_comment_item) + "|"
					+ (row.findViewById(R.id.btnCros_comment_item).getVisibility() == View.VISIBLE));
		}
		return rows;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void post(final CommentActivity screen, String comment, final int rowsAfter) {
		Screens.type(screen, R.id.ed_addComment, comment);
		Screens.tap(screen, R.id.btn_add_commnet);
		// Polled rather than asserted, because the list changes only after the post returns.
		Screens.waitFor(() -> rows(screen).size() == rowsAfter);
	}

	static void delete(final CommentActivity screen, int row, final int rowsAfter) {
		screen.getListView().getChildAt(row).findViewById(R.id.btnCros_comment_item).performClick();
		// The toast is checked only after the row count has dropped.
		Screens.waitFor(() -> rows(screen).size() == rowsAfter);
		assertEquals("Comment Deleted.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listLoadsAddOneAndTheAuthorDeletesIt() throws Exception {
		OnlineSpinPreviewTest.signUp();
		OnlineSpinPreviewTest.upload(360, 480);
		Activity preview = OnlineSpinPreviewTest.open(OnlineSpinPreview.class);
		CommentActivity screen = comments(preview);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// A fresh upload has no comments.
		assertEquals(0, rows(screen).size());
		// An empty comment is refused with a one-button dialog, which is dismissed before the real
		// post.
		Screens.tap(screen, R.id.btn_add_commnet);
		assertEquals("Please enter a comment.", Screens.dialogText());
		OnlineSpinPreviewTest.tapIn(ShadowDialog.getLatestDialog(), R.id.dialog_single_btn_first);
		post(screen, "Nice spin", 1);
		assertEquals("[Nice spin|By Ann|true]", rows(screen).toString());
		// A successful post clears the input field.
		assertEquals("", ((TextView) screen.findViewById(R.id.ed_addComment)).getText().toString());
		shown.pause().stop(); // the user switches away and comes back
		// The wake lock is released on stop and taken again on resume.
		assertFalse(lock.isHeld());
		shown.restart().start().resume();
		assertTrue(lock.isHeld());
		Screens.tap(screen, R.id.btn_cancel);
		assertTrue(screen.isFinishing());
		shown.pause().stop();
		assertFalse(lock.isHeld());
		Screens.tap(preview, R.id.back_home);

		OnlineSpinPreviewTest.signUp(); // someone else opens the same spin
		screen = comments(OnlineSpinPreviewTest.open(OnlineSpinPreview.class));
		// The same comment now shows without the delete cross, because this account did not write
		// it.
		assertEquals("[Nice spin|By Ann|false]", rows(screen).toString());
		post(screen, "Great", 2);
		assertEquals("[Nice spin|By Ann|false, Great|By Ann|true]", rows(screen).toString());
		// Deleting the row this account wrote leaves the other account's comment in place.
		delete(screen, 1, 1);
		assertEquals("[Nice spin|By Ann|false]", rows(screen).toString());
	}

	@Test
	public void deletingTheLastCommentEmptiesTheList() throws Exception {
		OnlineSpinPreviewTest.signUp();
		OnlineSpinPreviewTest.upload(360, 480);
		CommentActivity screen = comments(OnlineSpinPreviewTest.open(OnlineSpinPreview.class));
		post(screen, "Only one", 1);
		// Deleting the only comment must bring the row count to zero.
		delete(screen, 0, 0);
	}
}
