/*
 * Uploads a file from the app's private storage as a multipart POST on its own thread and hands
 * the server's reply to a FileUploadHandler. run calls upload, logs any exception, then posts a
 * callback to the Handler created with the object, so onUploadReady runs on the constructing
 * thread. The reply text sits in a field shared by both threads and stays null if the upload never
 * reached the reading step.
 */
package com.velberio.core;

import android.app.Activity;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class FileUpload extends Thread {
	public static final String FILE_RESIZED = "photo_resized.png";
	public static final int IO_BUFFER_SIZE = 4 * 1024;
	/**
	 * Bound to the thread that constructs this object, which must have a Looper.
	 */
	private Handler mLoadHandler = new Handler();
	private Runnable mLoadCallback = new Runnable() {
		@Override
		public void run() {
			handler.onUploadReady(content);
		}
	};

	private FileUploadHandler handler;
	private String fileName;
	private Activity activity;
	private String url;
	private String content;

	public FileUpload(Activity activity, FileUploadHandler handler, String fileName, String url) {
		this.activity = activity;
		this.handler = handler;
		this.fileName = fileName;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			upload();
		} catch (Exception e) {
			Log.d(e);
		}
		// Posted even after a failure, so the handler is always called, possibly with null
		// content.
		mLoadHandler.post(mLoadCallback);
	}

	public void upload() throws Exception {
		File resizedFile = activity.getFileStreamPath(fileName);
		if (isFileOk(resizedFile)) {
			Date now = new Date();
			
			// The name sent to the server is the current time in milliseconds plus ".png", e.g.
			// "1700000000000.png", whatever the local file is called.
			String existingFileName = now.getTime() + ".png";
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			String urlString = url;
			// The name is also appended as a query parameter with "&", so url should already carry
			// a query part.
			urlString += Util.add("fileName", existingFileName, "&");
			Log.d(urlString);
			URL url = new URL(urlString);
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setUseCaches(false);

			uc.setRequestMethod("POST");
			uc.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(uc.getOutputStream());
			// Body order: boundary line, part header, blank line, raw file bytes, line end, then
			// the closing boundary with two trailing hyphens.
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"myuploadedfile\";filename=\"" + existingFileName + "\"" + lineEnd);
			dos.writeBytes(lineEnd);

			writeFile(dos, resizedFile);

			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			dos.flush();
			dos.close();

			// Lines are joined with "\n" and no trailing newline, so a reply of "a" and "b"
			// becomes "a\nb".
			content = "";
			BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			int cnt = 0;
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				if (cnt > 0) {
					content += "\n";
				}
				content += Util.nullToNone(line);
				cnt++;
			}
			uc.disconnect();

			Log.d(content);
		} else {
			Log.d("resized file does not exist");
		}
	}

	/**
	 * Copies in 4 KB chunks; read may return fewer bytes, so only bytesRead bytes are written each
	 * time.
	 */
	private void writeFile(DataOutputStream dos, File file) throws Exception {
		InputStream ins = new FileInputStream(file);
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		while (true) {
			int bytesRead = ins.read(buffer, 0, IO_BUFFER_SIZE);
			if (bytesRead == -1) {
				break;
			}
			dos.write(buffer, 0, bytesRead);
		}
		ins.close();
	}

	private boolean isFileOk(File resizedFile) {
		// Rejects a missing or empty file, so zero-byte uploads are never sent.
		return resizedFile != null && resizedFile.exists() && resizedFile.length() >= 1;
	}
}
