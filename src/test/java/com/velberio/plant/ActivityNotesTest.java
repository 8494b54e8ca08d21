/*
 * Robolectric tests of the notes screen in its three list types: one plant's notes (1), My Notes
 * (2) and recent notes (3). Notes and photos are put on the server through call and uploadPhoto
 * before the screen opens. The tests then pump the looper until rows arrive, and lay the list out
 * so its row views exist.
 */
package com.velberio.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velberio.core.Util;
import com.velberio.plant.model.Item;
import com.velberio.plant.model.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: a plant's notes, my notes and recent notes, with their rows and photo thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNotesTest extends AppTestSupport {

	/**
	 * The list type goes in the "listType" extra; the item is added only for a plant's notes.
	 */
	private static ActivityNotes open(Item item, int listType) {
		Intent intent = new Intent().putExtra("listType", listType);
		if (item != null) {
			intent.putExtra("item", item);
		}
		return Robolectric.buildActivity(ActivityNotes.class, intent).setup().get();
	}

	private static ListView rows(ActivityNotes notes) {
		ListView list = notes.findViewById(R.id.notes_listview);
		// A ListView creates child rows only after measure and layout. A height of 20000 pixels
		// lets every row be laid out, so getChildAt reaches them all.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		return list;
	}

	static Bitmap photo(View view) {
		// Accepts either a bare ImageView, such as a gallery cell, or a note row. It returns null
		// when no drawable is set yet, which is how the waits tell that a thumbnail is still
		// loading.
		ImageView image = view instanceof ImageView ? (ImageView) view : view.findViewById(R.id.notes_row_photo_icon);
		return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void plantNotesShowSubmitterDateTextAndPhoto() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The text is encoded because it contains a space. The nick Ann becomes this note's
		// submitter.
		call(main, "a_add_note.php", "&itemId=12&noteType=1&note=" + Util.encode("acorns everywhere") + "&nick=Ann");
		// The server replies with the new note's id, which the photo upload below attaches to.
		int noteId = Util.toInt(call(main, "a_add_note.php", "&itemId=12&noteType=1&note=shade"));
		uploadPhoto(main, 12, noteId);

		Item oak = item("{\"id\":12,\"sN\":\"Quercus agrifolia\",\"cN\":\"California live oak\"}");
		ActivityNotes notes = open(oak, 1);
		assertEquals("Notes: California live oak", notes.getTitle().toString());
		waitFor(() -> rows(notes).getAdapter().getCount() == 2);

		// Row 0 is the newer note, "shade". It was sent without a nick, so it shows as anonymous.
		View newest = rows(notes).getChildAt(0);
		assertEquals("California live oak", text(newest, R.id.notes_row_common_name_label));
		assertEquals("Quercus agrifolia", text(newest, R.id.notes_row_sci_name_label));
		assertEquals("anonymous", text(newest, R.id.notes_row_submitter_label));
		assertEquals("shade", text(newest, R.id.notes_row_note_label));
		// The date is shown as year-month-day hours:minutes.
		assertTrue(text(newest, R.id.notes_row_date_submitted_label).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("Ann", text(rows(notes).getChildAt(1), R.id.notes_row_submitter_label));

		// The thumbnail is fetched from data_image into the app's files, then shown.
		Note photoNote = ActivityNotes.parseNotes(call(main, "a_get_notes.php", "&listType=1&itemId=12")).get(0);
		// Only the part after the first slash names the local file; a name such as dir/a.png is
		// stored as a.png.
		String localName = photoNote.getFileName().substring(photoNote.getFileName().indexOf('/') + 1);
		waitFor(() -> notes.getFileStreamPath(localName).exists() && photo(rows(notes).getChildAt(0)) != null);
		// Ann's note has no photo, so its row shows no thumbnail.
		assertNull(photo(rows(notes).getChildAt(1)));

		notes.findViewById(R.id.notes_add_button).performClick();
		assertEquals(ActivityNoteAdd.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myNotesAndRecentNotes() {
		ActivityNotes mine = open(null, 2);
		assertEquals("My Notes", mine.getTitle().toString());
		// My Notes is not tied to a plant, so it offers no add button.
		assertEquals(View.GONE, mine.findViewById(R.id.notes_add_button).getVisibility());
		waitForToast("No notes");

		call(mine, "a_add_note.php", "&itemId=3&noteType=1&note=berries");
		ActivityNotes recent = open(null, 3);
		assertEquals("Recent Notes", recent.getTitle().toString());
		waitFor(() -> rows(recent).getAdapter().getCount() == 1);
		assertEquals("berries", text(rows(recent).getChildAt(0), R.id.notes_row_note_label));
		// Recent notes can belong to any plant, so each row carries its own item.
		assertNotNull(((Note) rows(recent).getAdapter().getItem(0)).getItem());
	}
}
