package com.velberio.plant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.velberio.core.FileUpload;
import com.velberio.core.TextLoader;
import com.velberio.core.Util;
import com.velberio.plant.model.Item;
import com.velberio.plant.model.User;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Starts a fresh stub server for each test and points the JVM's HTTP proxy at it, so the app's
 * own URLs reach it.
 */
public abstract class AppTestSupport {

	protected StubServer server;

	@Before
	public void startServer() throws IOException {
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper a message at a time until the condition holds: server calls reply on
	 * their own threads and post back to it.
	 */
	public static void waitFor(BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			if (looper.isIdle()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			} else {
				looper.runOneTask();
			}
		}
	}

	/** Whether a thread that passes the test is running code of the class. */
	private static boolean threadIn(Class<?> type, Predicate<Thread> which) {
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> which.test(e.getKey())
				&& java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(type.getName())));
	}

	/** Waits until no server request is running, e.g. before a screen pauses. */
	public static void waitForRequests() {
		waitFor(() -> !threadIn(Submitter.class, Thread::isAlive));
	}

	/**
	 * Makes a request while the stub server holds back its replies, then, once the request waits
	 * in the server, does what else is given; the reply is let go when that is done.
	 */
	public <T> T whileServerWaits(Supplier<T> request, Consumer<T> meanwhile) {
		synchronized (server) {
			T made = request.get();
			waitFor(() -> threadIn(StubServer.class, t -> t.getState() == Thread.State.BLOCKED));
			meanwhile.accept(made);
			return made;
		}
	}

	/** An item as a list row's JSON gives it, e.g. {"id":9,"sN":"Pinus ponderosa"}. */
	public static Item item(String json) throws Exception {
		Item item = new Item();
		item.parse(new JSONObject(json));
		return item;
	}

	/** Calls a backend page directly, as the activity's user, e.g. to set up data. */
	public static String call(Activity activity, String page, String params) {
		return TextLoader.loadText(Submitter.getURL(activity, page, params, User.getUser(activity)));
	}

	/** Uploads a small photo for a plant, or for its note, as ActivityNoteAdd does; the photo's id. */
	public static String uploadPhoto(Activity activity, int itemId, int noteId) {
		Util.writeBitmapToFile(activity, "upload.png", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		String[] reply = new String[1];
		String url = Submitter.getURL(activity, "a_photo_upload.php", "&itemId=" + itemId + "&noteId=" + noteId,
				User.getUser(activity));
		new FileUpload(activity, content -> reply[0] = content, "upload.png", url).start();
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
