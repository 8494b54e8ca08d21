/*
 * Tests the plant photo gallery screen. One test uploads two photos for a plant and waits until
 * the gallery holds two cells and both have a bitmap. The other opens a plant with no photos and
 * checks the message and the close button.
 */
package com.velberio.plant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Gallery;

import com.velberio.plant.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the photo gallery of a plant. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPhotoTest extends AppTestSupport {

	private static ActivityPhoto open(int itemId) throws Exception {
		// Only the id and scientific name are given; the photos are fetched by the id.
		Item item = item("{\"id\":" + itemId + ",\"sN\":\"Fagus grandifolia\"}");
		return Robolectric.buildActivity(ActivityPhoto.class, new Intent().putExtra("item", item)).setup().get();
	}

	@Test
	public void galleryShowsThePlantsPhotos() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		call(main, "a_add_note.php", "&itemId=14&noteType=1&note=smooth%20bark");
		// noteId 0 stores the photo for the plant without tying it to a note.
		uploadPhoto(main, 14, 0);
		uploadPhoto(main, 14, 0);

		ActivityPhoto photo = open(14);
		assertEquals("Fagus grandifolia", photo.getTitle().toString());
		Gallery gallery = photo.findViewById(R.id.photo_gallery);
		waitFor(() -> gallery.getAdapter().getCount() == 2);
		// Cells are built straight from the adapter. Their images load on another thread, so the
		// test waits until both cells have a bitmap.
		waitFor(() -> ActivityNotesTest.photo(gallery.getAdapter().getView(0, null, gallery)) != null
				&& ActivityNotesTest.photo(gallery.getAdapter().getView(1, null, gallery)) != null);
	}

	@Test
	public void noPhotoFound() throws Exception {
		// Item 13 has no photos on this test's server.
		ActivityPhoto photo = open(13);
		waitForToast("No photo found");
		assertEquals(0, ((Gallery) photo.findViewById(R.id.photo_gallery)).getAdapter().getCount());
		photo.findViewById(R.id.photo_close_button).performClick();
		assertTrue(photo.isFinishing());
	}
}
