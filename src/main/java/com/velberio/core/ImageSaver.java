/*
 * Downloads one or more images on a background thread into app-private files, then notifies an
 * ImageSaverListener through a Handler bound to the thread that built the saver. The URL, file
 * name and label lists run in parallel, matched by index. The first constructor wraps single
 * values into one-element lists, and the second can prefix each URL with urlBase. Redirect
 * resolution, progress messages and the tag returned to the listener are set through setters
 * before start().
 */
package com.velberio.core;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageSaver extends Thread {

	private List<String> urlList;
	private List<String> fileNameList;
	private List<String> labelList;
	private ImageSaverListener listener;
	private ActivityBase activity;
	private String urlBase;
	private String tag;
	private Object tagData;

	private String instruction;
	private boolean useRedirect;
	private boolean showDialog;

	public static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * Created at construction time, so the completion callback runs on the constructing thread's
	 * Looper.
	 */
	private Handler mLoadHandler = new Handler();

	private Runnable mLoadCallback = new Runnable() {
		public void run() {
			listener.onImageSaverReady(tag, tagData);
		}
	};

	public ImageSaver(ImageSaverListener listener, ActivityBase activity,
			String url, String fileName, String label) {
		this.listener = listener;
		this.activity = activity;

		this.urlList = new ArrayList<String>();
		urlList.add(url);
		this.fileNameList = new ArrayList<String>();
		fileNameList.add(fileName);
		this.labelList = new ArrayList<String>();
		labelList.add(label);
	}

	public ImageSaver(ImageSaverListener listener, ActivityBase activity,
			String urlBase, List<String> urlList, List<String> fileNameList,
			List<String> labelList) {
		this.listener = listener;
		this.activity = activity;
		this.urlBase = urlBase;
		this.urlList = urlList;
		this.fileNameList = fileNameList;
		this.labelList = labelList;
	}

	public void run() {
		load();
		// Posted after the whole batch, whether or not any download succeeded.
		mLoadHandler.post(mLoadCallback);
	}

	private void load() {

		// A null or empty list skips downloading, but the listener is still notified.
		if (urlList != null && urlList.size() >= 1) {
			int total = urlList.size();
			int cnt = 0;

			for (String s : urlList) {

				// cnt is the shared index into the parallel lists, so every skip has to advance it
				// too.
				if (Util.isNull(s)) {
					cnt++;
					continue;
				}

				String label = "";
				String fileName = "";
				// If labelList or fileNameList is null or shorter than urlList, the failed get is
				// logged and the item keeps an empty file name for the check below.
				try {
					label = labelList.get(cnt);
					fileName = fileNameList.get(cnt);
				} catch (RuntimeException e) {
					Log.d(e);
				}

				if (Util.isNull(fileName)) {
					// keep the index in step with the url list
					cnt++;
					continue;
				}

				if (Util.isNull(urlBase)) {
					load(activity, isUseRedirect(), s, fileName);
				} else {
					load(activity, isUseRedirect(), urlBase + s, fileName);
				}

				cnt++;

				// cnt is already advanced here. With three URLs, the second download reports "2/3:
				// " followed by its label and the instruction text, and skipped entries send no
				// message but still count toward the numerator.
				if (isShowDialog()) {
					String msg = "Load picture...\n";
					msg += cnt + "/" + total + ": " + label + instruction;

					activity.postProgressMessage(msg);
				}
			}
		}
	}

	/**
	 * Errors are only logged, so the caller gets no signal of a failed download. MODE_PRIVATE
	 * opens a private file and overwrites any earlier content.
	 */
	public static void load(Context context, boolean isUseRedirect, String urlIn,
			String fileName) {
		try {
			String url;
			// With redirection, the URL's Location header is fetched first and the file is
			// downloaded from there; without a Location header nothing is written.
			if (isUseRedirect) {
				Log.d(urlIn);
				url = getRedirectURL(urlIn);
				if (Util.isNull(url)) {
					Log.d("Error: failed to get redirect url " + urlIn);
					return;
				}
			} else {
				url = urlIn;
			}
			Log.d(url);
			URL u = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) u
					.openConnection();
			BufferedInputStream in = new BufferedInputStream(connection
					.getInputStream(), IO_BUFFER_SIZE);

			// Opened only after the connection stream succeeds, so a failed connection leaves any
			// existing file untouched.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);

			copy(in, out);

			in.close();
			out.flush();
			out.close();

		} catch (Exception e) {
			Log.d("error: " + e.getMessage());
		}
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		// Reads up to IO_BUFFER_SIZE bytes per call and writes exactly the count read, so a short
		// final read is not padded.
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	public static String getRedirectURL(String url) {
		String redirectUrl = null;
		try {
			HttpURLConnection ucon = (HttpURLConnection) new URL(url)
					.openConnection();
			ucon.setRequestProperty("User-Agent", System.getProperties()
					.getProperty("http.agent")
					+ " FacebookAndroidSDK");
			// With redirect following off, the Location header comes from the first response. The
			// result is null when that response has none or the request fails.
			ucon.setInstanceFollowRedirects(false);
			redirectUrl = ucon.getHeaderField("Location");
		} catch (Exception e) {
			Log.d("error: " + e.getMessage());
		}
		return redirectUrl;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public boolean isUseRedirect() {
		return useRedirect;
	}

	public void setUseRedirect(boolean useRedirect) {
		this.useRedirect = useRedirect;
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Object getTagData() {
		return tagData;
	}

	public void setTagData(Object tagData) {
		this.tagData = tagData;
	}

}
