/*
 * Each test installs a recording default uncaught-exception handler before calling init, and
 * passedOn collects what reaches it. The assertions expect ExceptionHandler to pass every crash on
 * to that handler after its own work. With the flag true, a crash is saved to a file and offered
 * by a dialog on the next init. With it false, the crash is posted as a report carrying the trace
 * and the Android id. A third test checks how parse trims a stack trace.
 */
package com.velberio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velberio.plant.ActivityMain;
import com.velberio.plant.AppTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 16: crash reports, saved and offered by email, or posted to the crash-report page. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest extends AppTestSupport {

	private final List<Throwable> passedOn = new ArrayList<>();

	@Before
	public void platformHandler() {
		// Installed before init so ExceptionHandler finds it as the handler already in place; the
		// passedOn assertions rely on the crash being forwarded here.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
	}

	@After
	public void noHandler() {
		// Cleared so the recording handler does not carry into the next test.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void savedCrashIsOfferedByEmailAtTheNextStart() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ExceptionHandler handler = ExceptionHandler.getInstance();
		// The first init returns false because no crash has been saved yet.
		assertFalse(handler.init(main, true));

		IllegalStateException crash = new IllegalStateException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(List.of(crash), passedOn);

		// The saved crash makes the second init show the report dialog and return true.
		assertTrue(handler.init(main, true));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Force Close Report", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the click's email intent is actually started.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent email = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("java.lang.IllegalStateException: boom"));

		// The report is offered once.
		assertFalse(main.getFileStreamPath("exception_file.txt").exists());
	}

	@Test
	public void crashIsPostedToTheReportPage() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertFalse(ExceptionHandler.getInstance().init(main, false));
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new RuntimeException("posted"));

		// The post is sent off the test thread, so poll until the server has recorded it.
		waitFor(() -> !server.getExceptionReports().isEmpty());
		Map<String, String> report = server.getExceptionReports().get(0);
		assertTrue(report.get("dD").startsWith("java.lang.RuntimeException: posted"));
		assertEquals(Device.getAndroidId(main), report.get("dAId"));
		assertEquals(1, passedOn.size());
	}

	@Test
	public void parseKeepsTheHeadCausesAndOwnFrames() {
		String trace = "java.lang.RuntimeException: outer\n"
				+ "\tat android.app.Activity.performCreate(Activity.java:1)\n"
				+ "\tat java.lang.Thread.run(Thread.java:2)\n"
				+ "\n"
				+ "\tat com.velberio.plant.ActivityMain.onCreate(ActivityMain.java:3)\n"
				+ "Caused by: java.lang.NullPointerException\n"
				+ "\tat android.view.View.draw(View.java:4)\n";
		// The head line and the first frame are kept, and later platform frames and the blank line
		// are dropped. Frames of the app's own package and each "Caused by" line are kept, and
		// platform frames under a cause are dropped.
		assertEquals("java.lang.RuntimeException: outer\n"
				+ "\tat android.app.Activity.performCreate(Activity.java:1)\n"
				+ "\tat com.velberio.plant.ActivityMain.onCreate(ActivityMain.java:3)\n"
				+ "Caused by: java.lang.NullPointerException\n", ExceptionHandler.getInstance().parse(trace));
	}
}
