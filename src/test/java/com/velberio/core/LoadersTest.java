/*
 * Covers the core loaders against network answers. ImageRetriever hands its callback a bitmap or
 * null, and TextLoader hands text or null to the screen's onTextLoadReady. ImageSaver stores each
 * usable URL and file pair and reports its tag once. FileUpload posts a file and hands back the
 * reply. Each loader finishes on another thread, so every test polls with waitFor until its
 * callback has run.
 */
package com.velberio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.velberio.plant.ActivityMain;
import com.velberio.plant.AppTestSupport;
import com.velberio.plant.Submitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 18: the library's loaders. */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest extends AppTestSupport {

	/**
	 * The size asked for in the URL, 40 by 30, is checked on the bitmap that comes back.
	 */
	private static final String CHART = "http://chart.apis.google.com/chart?cht=t&chs=40x30";

	/** A screen that keeps the text a TextLoader hands it. */
	public static class TextScreen extends ActivityMain {
		String text;
		boolean told;

		@Override
		public void onTextLoadReady(String text) {
			this.text = text;
			told = true;
		}
	}

	@Test
	public void imageRetrieverHandsOverTheBitmapOrNull() {
		List<Bitmap> bitmaps = new ArrayList<>();
		new ImageRetriever((loader, bitmap) -> bitmaps.add(bitmap), CHART).start();
		new ImageRetriever((loader, bitmap) -> bitmaps.add(bitmap), Submitter.URL_BASE + "data_image/none.png").start();
		waitFor(() -> bitmaps.size() == 2);
		// The two threads may finish in either order, so the non-null bitmap is picked.
		Bitmap chart = bitmaps.get(0) != null ? bitmaps.get(0) : bitmaps.get(1);
		assertEquals(40, chart.getWidth());
		assertEquals(30, chart.getHeight());
		assertTrue(bitmaps.contains(null));
	}

	@Test
	public void textLoaderHandsTheTextToTheScreen() {
		TextScreen screen = Robolectric.buildActivity(TextScreen.class).setup().get();
		new Thread(new TextLoader(screen, Submitter.URL_BASE + "a_search.php?type=2")).start();
		waitFor(() -> screen.told);
		assertTrue(screen.text.startsWith("{\"ResultSet\":{\"total\":4,"));

		// Reset so the second wait sees only the second load.
		screen.told = false;
		new Thread(new TextLoader(screen, "http://nowhere.example/missing")).start();
		waitFor(() -> screen.told);
		assertNull(screen.text);
	}

	@Test
	public void imageSaverSavesEachUrlAndReportsOnce() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		List<String> tags = new ArrayList<>();
		// Entries are paired by index with the URL prefix. b has no URL part and D has no file
		// name, so neither is saved, and the one callback carries the saver's tag, not an entry's.
		ImageSaver saver = new ImageSaver((tag, data) -> tags.add(tag), main, "http://chart.apis.google.com/chart?",
				Arrays.asList("chs=10x10", null, "chs=20x20", "chs=30x30"), Arrays.asList("a.png", "b.png", "c.png", null),
				Arrays.asList("A", "B", "C", "D"));
		saver.setTag("charts");
		saver.start();
		waitFor(() -> !tags.isEmpty());
		assertEquals(List.of("charts"), tags);
		// c.png holds the chart fetched with chs=20x20.
		assertEquals(20, Util.getBitmapFromFile(main, "c.png").getWidth());
		assertNotNull(Util.getBitmapFromFile(main, "a.png"));
		assertFalse(main.getFileStreamPath("b.png").exists());
	}

	@Test
	public void fileUploadPostsTheFileOrNothing() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		String photoId = uploadPhoto(main, 3, 0);
		assertTrue(Util.toInt(photoId) > 0);

		String[] reply = { "unset" };
		new FileUpload(main, content -> reply[0] = content, "missing.png", Submitter.URL_BASE + "a_photo_upload.php?itemId=3")
				.start();
		waitFor(() -> !"unset".equals(reply[0]));
		// A missing file gives the callback null.
		assertNull(reply[0]);
		// Item 3 has exactly one note, so the failed upload added none.
		assertTrue(call(main, "a_get_notes.php", "&listType=1&itemId=3").startsWith("{\"ResultSet\":{\"total\":1,"));
	}
}
