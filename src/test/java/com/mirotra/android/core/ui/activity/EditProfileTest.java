/*
 * Tests EditProfileActivity through real taps. Each row opens a child editor screen whose result
 * is handed back by hand, and the birthday is set through a DatePickerDialog. Leaving drives the
 * lifecycle through to destroy, which is where the profile goes to the server. Each test checks
 * what the server kept by reopening the editor and waiting for its birthday label to fill. The
 * avatar tests register MediaProvider under the "media" authority, so a picked content URI
 * resolves to a file path, or to nothing when no path is set.
 */
package com.mirotra.android.core.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.UserInfo;
import com.qiniu.android.storage.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.Consumer;

import apiserver.UploadStore;

/** Edit profile, change avatar (each on a user of its own), visits without edits or a load, an empty pick. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

	/** Stands in for the media store the system picker answers from: one image, at a file path. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Shared by all tests, so set it before registering the provider. Null makes every query
		 * return an empty cursor.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers every query the same way, ignoring the URI, projection and selection, with
			// the single DATA column that a picked image's path is read from.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			if (path != null) {
				cursor.addRow(new Object[] {path});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing: insert returns no URI, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the editor as SettingActivity does and waits for the profile to load. */
	private static ActivityController<EditProfileActivity> openEditor() {
		// Built with an explicit intent, then polled until the birthday label is non-empty, which
		// the tests take as the sign that the server's profile has loaded. After 5 s the wait
		// fails the test.
		ActivityController<EditProfileActivity> c = Robolectric.buildActivity(EditProfileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)).setup();
		AppHost.idleUntil(() -> text(c.get(), R.id.bir_label).length() > 0, 5000);
		return c;
	}

	/** Taps the editor's row, lets the user work in the screen it opens, and hands that screen's result back. */
	private static void editRow(Activity editor, int row, Consumer<Activity> work) {
		editor.findViewById(row).performClick();
		// Waits up to 2 s for the row's click to start a screen, then builds that screen.
		Activity child = AppHost.follow(editor, 2000);
		work.accept(child);
		// The child must finish itself; a screen left open means the work never completed its
		// edit.
		assertTrue(child.isFinishing());
		// Robolectric does not deliver results by itself, so the child's result code and intent
		// are passed to the editor here, with the child's own intent as the request.
		shadowOf(editor).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	private static Consumer<Activity> type(final String value) {
		return screen -> {
			((EditText) screen.findViewById(R.id.edit_text)).setText(value);
			// The right title button commits the typed text and finishes the screen.
			screen.findViewById(R.id.title_bar_right).performClick();
		};
	}

	/** Leaves by the back title button; the editor saves as it is destroyed. */
	private static void leave(ActivityController<EditProfileActivity> c) {
		c.get().findViewById(R.id.title_bar_left).performClick();
		// Finishing alone does not run the lifecycle under Robolectric, so pause, stop and destroy
		// are driven by hand.
		c.pause().stop().destroy();
	}

	@Test
	public void editsAreSavedOnLeavingAndLoadedAgain() {
		AppHost.login("13500000032");
		ActivityController<EditProfileActivity> c = openEditor();
		EditProfileActivity editor = c.get();
		// Each text row gets its own screen and value; the sex row takes a tap on the female
		// choice instead of text.
		editRow(editor, R.id.name_layout, type("阿青"));
		editRow(editor, R.id.school_layout, type("武汉大学"));
		editRow(editor, R.id.desc_layout, type("喜欢旅行"));
		editRow(editor, R.id.address_layout, type("武汉市洪山区"));
		editRow(editor, R.id.sex_layout, screen -> screen.findViewById(R.id.profile_sex_female_row).performClick());
		editor.findViewById(R.id.bir_layout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May and the label reads 1995/5/20.
		picker.updateDate(1995, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> !picker.isShowing(), 1000);
		assertEquals("1995/5/20", text(editor, R.id.bir_label));

		leave(c);
		// The save completes asynchronously, and the new name appearing in UserInfo marks that its
		// reply has arrived.
		AppHost.idleUntil(() -> "阿青".equals(UserInfo.getInstance().getUserName()), 5000);

		EditProfileActivity again = openEditor().get();
		assertEquals("阿青", text(again, R.id.name_label));
		assertEquals("武汉大学", text(again, R.id.school_label));
		assertEquals("喜欢旅行", text(again, R.id.desc_label));
		assertEquals("武汉市洪山区", text(again, R.id.address_label));
		assertEquals("女", text(again, R.id.sex_view));
		// Loaded back from the server, the birthday is zero-padded, unlike the label set straight
		// from the picker.
		assertEquals("1995/05/20", text(again, R.id.bir_label));
	}

	@Test
	public void leavingUntouchedKeepsTheProfile() {
		AppHost.login("13800000000");
		ActivityController<EditProfileActivity> c = openEditor();
		EditProfileActivity editor = c.get();
		int[] labels = {R.id.name_label, R.id.sex_view, R.id.bir_label, R.id.school_label, R.id.desc_label,
				R.id.address_label};
		String[] before = new String[labels.length];
		for (int i = 0; i < labels.length; i++) {
			before[i] = text(editor, labels[i]);
		}
		// Backing out of the address screen returns no edit, so the label must stay as it was.
		editRow(editor, R.id.address_layout, screen -> screen.onBackPressed());
		// Index 5 in the labels array is the address label.
		assertEquals(before[5], text(editor, R.id.address_label));

		// The save's reply sets the name again: the sign that the server has stored it.
		UserInfo.getInstance().setUserName(null);
		leave(c);
		AppHost.idleUntil(() -> UserInfo.getInstance().getUserName() != null, 5000);
		EditProfileActivity again = openEditor().get();
		for (int i = 0; i < labels.length; i++) {
			// Every label must come back unchanged, showing that saving an untouched profile
			// alters nothing.
			assertEquals(before[i], text(again, labels[i]));
		}
	}

	@Test
	public void leavingAfterAFailedLoadSavesNothing() {
		AppHost.login("13532000028");
		// The birthday from a first, successful load is the value that must survive.
		String before = text(openEditor().get(), R.id.bir_label);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		// The editor is set up with no active network, so its profile load fails.
		net.setActiveNetworkInfo(null);
		ActivityController<EditProfileActivity> c = Robolectric.buildActivity(EditProfileActivity.class).setup();
		// The network is restored before leaving, so a save would reach the server if the editor
		// sent one.
		net.setActiveNetworkInfo(online);
		leave(c);
		// No reply marks the absence of a save, so the test waits a fixed second of real time
		// instead of polling.
		AppHost.pass(1000);
		assertEquals(before, text(openEditor().get(), R.id.bir_label));
	}

	@Test
	public void pickedImageWithoutARowIsRefused() {
		AppHost.login("13800000000");
		// With no path, the provider answers with no rows.
		MediaProvider.path = null;
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		EditProfileActivity editor = openEditor().get();
		editor.findViewById(R.id.profile_settings).performClick();
		// The pick intent started by the tap is answered as the system picker would answer it,
		// with a content URI on the media authority.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(editor.getString(R.string.cant_find_pictures), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedAvatarIsUploadedAndSaved() throws Exception {
		AppHost.login("13500000033");
		// A real 40 by 40 PNG is written so that the upload has bytes to compare.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MediaProvider.path = picture.getPath();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ActivityController<EditProfileActivity> c = openEditor();
		EditProfileActivity editor = c.get();
		ImageView header = (ImageView) editor.findViewById(R.id.ivPortrait);
		Drawable before = header.getDrawable();
		// Remembered so the wait below detects a new upload rather than a key left from before.
		String lastUpload = UploadManager.lastStoredKey();

		editor.findViewById(R.id.profile_settings).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The portrait changes as soon as the pick returns, before any upload finishes.
		assertNotSame(before, header.getDrawable());
		AppHost.idleUntil(() -> UploadManager.lastStoredKey() != null
				&& !UploadManager.lastStoredKey().equals(lastUpload), 5000);

		leave(c);
		String url = UploadManager.lastStoredKey();
		// The head URL in UserInfo changes once the save reaches the server with the uploaded key.
		AppHost.idleUntil(() -> url.equals(UserInfo.getInstance().getHeadURL()), 5000);
		// The key is a full URL under the server's pic folder for this user, and the bytes stored
		// under it must equal the file's.
		assertTrue(url.startsWith(AppHost.server().baseUrl() + "/pic/" + UserInfo.getInstance().getUser_id() + "/"));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), UploadStore.get(url));
	}
}
