/*
 * Robolectric tests of the add-note screen. The screen is opened from the plant detail or
 * directly, and it can save text, a photo from the camera or gallery, or both. Photo results are
 * passed in with receiveResult, as an 8×8 bitmap in the "data" extra. Each test checks what was
 * saved by reading item 9's notes back from the server with notesOf. A note's text is stored first
 * and its photo is uploaded after it, so a failed upload can be retried on its own.
 */
package com.velberio.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velberio.plant.model.Item;
import com.velberio.plant.model.Note;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 10: adding a note, with or without a photo from the camera or the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNoteAddTest extends AppTestSupport {

	/**
	 * Pinus ponderosa as item 9; the screen title uses the common name.
	 */
	private static Item ponderosa() throws Exception {
		return item("{\"id\":9,\"sy\":\"PIPO\",\"sN\":\"Pinus ponderosa\",\"cN\":\"ponderosa pine\"}");
	}

	private static Intent photoResult() {
		// The screen reads the picture from the "data" extra, the same way the camera returns a
		// thumbnail.
		return new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
	}

	private static List<Note> notesOf(Activity activity) {
		// listType 1 with itemId 9 fetches this plant's notes. The tests treat a null result as no
		// notes saved yet.
		return ActivityNotes.parseNotes(call(activity, "a_get_notes.php", "&listType=1&itemId=9"));
	}

	@Test
	public void noteWithCameraPhotoFromDetailRaisesItsCounts() throws Exception {
		ActivityItemDetail detail = Robolectric
				.buildActivity(ActivityItemDetail.class, new Intent().putExtra("item", ponderosa())).setup().get();
		TextView notes = detail.findViewById(R.id.item_detail_notes_label);
		// The detail's count is fetched from the server, so the test waits until it reads 0 before
		// adding the note.
		waitFor(() -> "Note (0) ".equals(notes.getText().toString()));

		detail.findViewById(R.id.item_detail_add_note_label).performClick();
		Intent toAdd = shadowOf(detail).getNextStartedActivity();
		ActivityNoteAdd add = Robolectric.buildActivity(ActivityNoteAdd.class, toAdd).setup().get();
		assertEquals("Add note: ponderosa pine", add.getTitle().toString());

		((EditText) add.findViewById(R.id.note_add_note_text)).setText("tall");
		add.findViewById(R.id.note_add_take_photo_button).performClick();
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// With no output place asked for, the camera hands the picture back in the result.
		assertFalse(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
		// Hands the camera result back as the framework would; the photo preview becomes visible
		// as soon as the result arrives.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, photoResult());
		assertEquals(View.VISIBLE, add.findViewById(R.id.note_add_photo_icon).getVisibility());

		add.findViewById(R.id.note_add_save_button).performClick();
		waitForToast("Photo saved...");
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Intent result = shadowOf(add).getResultIntent();
		// The result tells the caller that a photo came with the note, so the caller can raise its
		// photo count.
		assertEquals(1, result.getIntExtra("hasPhoto", 0));

		List<Note> saved = notesOf(add);
		assertEquals(1, saved.size());
		assertEquals("tall", saved.get(0).getNote());
		assertFalse(saved.get(0).getFileName() == null);

		// The detail raises both counts straight from this result, with no wait, so no new server
		// fetch is needed.
		shadowOf(detail).receiveResult(toAdd, Activity.RESULT_OK, result);
		assertEquals("Note (1) ", notes.getText().toString());
		assertEquals("Photo (1) ",
				((TextView) detail.findViewById(R.id.item_detail_photos_label)).getText().toString());
	}

	@Test
	public void saveAgainAfterAFailedPhotoUploadSendsOnlyThePhoto() throws Exception {
		ActivityNoteAdd add = Robolectric
				.buildActivity(ActivityNoteAdd.class, new Intent().putExtra("item", ponderosa())).setup().get();
		((EditText) add.findViewById(R.id.note_add_note_text)).setText("tall");
		add.findViewById(R.id.note_add_pick_photo_button).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, photoResult());

		// The note is saved; then the server is down for the photo.
		add.findViewById(R.id.note_add_save_button).performClick();
		// Polls until the note's text is on the server, so that the server swap below affects only
		// the photo upload.
		while (notesOf(add) == null) {
			Thread.sleep(5);
		}
		// A second local server on a free port answers every request with 503. The proxy is
		// pointed at it, so the photo upload fails.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		down.start();
		System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
		waitForToast("Photo saved failed");
		down.stop(0);
		// The proxy is pointed back at the test's server, so the retry can succeed.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		// The second save must not store the text again. The checks below find one note, and that
		// note has both its text and its file.
		add.findViewById(R.id.note_add_save_button).performClick();
		waitForToast("Photo saved...");
		List<Note> saved = notesOf(add);
		assertEquals(1, saved.size());
		assertEquals("tall", saved.get(0).getNote());
		assertFalse(saved.get(0).getFileName() == null);
	}

	@Test
	public void textAloneGalleryPhotoAloneOrNothing() throws Exception {
		Intent intent = new Intent().putExtra("item", ponderosa());
		ActivityNoteAdd add = Robolectric.buildActivity(ActivityNoteAdd.class, intent).setup().get();
		// With no text and no photo, nothing is sent: the toast shows at once and the server holds
		// no notes.
		add.findViewById(R.id.note_add_save_button).performClick();
		assertEquals("Please enter a note", ShadowToast.getTextOfLatestToast());
		assertNull(notesOf(add));

		((EditText) add.findViewById(R.id.note_add_note_text)).setText("needles in fives? no, threes");
		add.findViewById(R.id.note_add_save_button).performClick();
		waitForToast("Note saved");
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// A text-only save leaves out the hasPhoto extra altogether.
		assertFalse(shadowOf(add).getResultIntent().hasExtra("hasPhoto"));

		// A second screen for the same plant, used to save a photo with no text.
		ActivityNoteAdd photoOnly = Robolectric.buildActivity(ActivityNoteAdd.class, intent).setup().get();
		photoOnly.findViewById(R.id.note_add_pick_photo_button).performClick();
		Intent gallery = shadowOf(photoOnly).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(photoOnly).receiveResult(gallery, Activity.RESULT_OK, photoResult());
		photoOnly.findViewById(R.id.note_add_save_button).performClick();
		waitForToast("Photo saved...");

		List<Note> saved = notesOf(photoOnly);
		// Notes come back newest first: the photo-only note has no text, and the earlier text note
		// has no file.
		assertEquals(2, saved.size());
		assertNull(saved.get(0).getNote());
		assertFalse(saved.get(0).getFileName() == null);
		assertNull(saved.get(1).getFileName());
	}
}
