/*
 * Becomes the process-wide handler for uncaught exceptions, records the stack trace, then passes
 * the exception on to the handler that was in place before. In file mode the trace goes to a
 * private file, and the next init call reads and deletes that file and offers to send its text by
 * email. Otherwise the trace is sent at once as a URL parameter from a Device thread. getInstance
 * keeps one shared instance, and init supplies the activity used for files and dialogs.
 */
package com.velberio.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String FILE_NAME = "exception_file.txt";

	private Thread.UncaughtExceptionHandler defaultHandler;
	private static ExceptionHandler instance;
	private Activity activity;
	private boolean isWriteFile;

	public static ExceptionHandler getInstance() {
		if (instance == null) {
			instance = new ExceptionHandler();
		}
		return instance;
	}

	/**
	 * Returns true only when a trace saved by an earlier crash was found and the email dialog
	 * shown.
	 */
	public boolean init(Activity activity, boolean isWriteFile) {
		boolean ok = false;
		this.isWriteFile = isWriteFile;
		// Read before this object replaces it, so uncaughtException can forward to the earlier
		// handler.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.activity = activity;
		try {
			if (this.isWriteFile) {
				String s = getExceptionInfo();
				if (!Util.isNull(s)) {
					doEmail(s);
					ok = true;
				}
			}
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Returns null when no file exists; otherwise the file with a newline after each line, and
	 * deletes it so each trace is offered once.
	 */
	private String getExceptionInfo() throws Exception {
		String s = null;
		File f = activity.getFileStreamPath(FILE_NAME);
		if (f.exists()) {
			FileInputStream fIn = activity.openFileInput(FILE_NAME);
			BufferedReader br = new BufferedReader(new InputStreamReader(fIn));
			StringBuffer content = new StringBuffer();
			while (true) {
				String line = br.readLine();
				if (line == null)
					break;
				content.append(line).append("\n");
			}
			fIn.close();
			br.close();
			activity.deleteFile(FILE_NAME);
			s = content.toString();
		}
		return s;
	}

	public void uncaughtException(Thread t, Throwable e) {
		try {
			if (e != null) {
				if (isWriteFile) {
					FileOutputStream fOut = activity.openFileOutput(FILE_NAME, Activity.MODE_PRIVATE);
					OutputStreamWriter osw = new OutputStreamWriter(fOut);
					PrintWriter printWriter = new PrintWriter(osw);
					e.printStackTrace(printWriter);
					printWriter.close();
					osw.close();
				} else {
					Writer result = new StringWriter();
					PrintWriter printWriter = new PrintWriter(result);
					e.printStackTrace(printWriter);
					String stacktrace = result.toString();
					printWriter.close();
					if (!Util.isNull(stacktrace)) {
						doPost(stacktrace);
					}
				}
			}
		} catch (Exception ex) {
		}
		// Forwarding runs even when recording failed, since the catch above ignores every
		// Exception.
		defaultHandler.uncaughtException(t, e);
	}

	/**
	 * Keeps the first two non-empty lines, then only "Caused by" lines and frames containing "
	 * com.velberio".
	 */
	public String parse(String data) {
		// Example: "E", "  at a.B", "  at c.D", "  at com.velberio.X", "Caused by: Y" gives "E\n
		// at a.B\n  at com.velberio.X\nCaused by: Y\n".
		if (!Util.isNull(data)) {
			String[] sp = data.split("\n");
			if (sp != null) {
				String t = "";
				int cnt = 0;
				for (int i = 0; i < sp.length; i++) {
					String s = sp[i];
					if (!Util.isNull(s)) {
						cnt++;
						if (cnt < 3) {
							t += s + "\n";
						} else {
							if (s.startsWith("Caused by") || s.indexOf(" com.velberio") > -1) {
								t += s + "\n";
							}
						}
					}
				}
				data = t;
			}
		}
		return data;
	}

	private void doPost(String data) {
		if (!Util.isNull(data)) {
			String url = "http://www.app-host.example/m/pubmed/doException.php";
			// The trace becomes the dD parameter after "?", and the device fields are appended
			// after it with "&".
			url += Util.add("dD", Util.nullToNone(data), "?");
			url += Device.getDeviceInfo(activity);
			Device post = new Device(url);
			post.start();
		}
	}

	private void doEmail(final String stackTrace) {
		final String message = "The app had internal error, and will compose an email of the error log.\n"
				+ "Please hit the \"Send\" button to help us improve it. You can discard it if you do not want to send.  Thanks!";

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle("Force Close Report");
		alert.setMessage(message);
		// Only a positive button is set; it opens a mail app with the trace as the body, and the
		// user decides whether to send.
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app-host.example" });
				intent.putExtra(Intent.EXTRA_SUBJECT, "Force Close Report");
				intent.putExtra(Intent.EXTRA_TEXT, stackTrace);
				intent.setType("text/plain");
				activity.startActivityForResult(intent, 0);
			}
		});

		alert.show();

	}
}
