/*
 * Downloads and decodes one image on its own thread, then posts the Bitmap back through a Handler
 * to the ImageRetrieverHandler. The Handler is created with the object, so it binds to the
 * constructing thread's Looper, and that thread runs the callback. The callback is posted even
 * when src is empty or loading fails, in which case bitmap is null.
 */
package com.velberio.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageRetriever extends Thread {
	private Bitmap bitmap;
	private Activity activity;
	private ImageRetrieverHandler handler;
	private String src;
	private String fileName;

	private final Handler mLoadHandler = new Handler();

	final Runnable mLoadCallback = new Runnable() {
		public void run() {
			handler.onImageLoadReady(ImageRetriever.this, bitmap);
		}
	};

	public ImageRetriever(ImageRetrieverHandler handler, String src) {
		this.handler = handler;
		this.src = src;
	}

	public void run() {
		if (!Util.isNull(src)) {
			load();
		}
		mLoadHandler.post(mLoadCallback);
	}

	private void load() {
		try {
			URL aURL = new URL(src);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			Log.d("ccccc: " + src + " ");
			// decodeStream returns null for data it cannot decode, which reaches the handler as a
			// null bitmap.
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
			Log.d("cssss: " + src + " " + bitmap);

		} catch (Exception e) {
			Log.d(e);
		}
	}

	/**
	 * fileName and activity are not read by the loading code; callers attach them to identify the
	 * request in the callback.
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
