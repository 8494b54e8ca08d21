package com.velberio.plant;

import android.app.Activity;
import android.os.Handler;

import com.velberio.core.TextLoader;
import com.velberio.plant.model.User;

/**
 * One request to a backend page, run on its own thread: the reply is loaded, handed to parse,
 * and then to the handler's onSubmitReady on the thread that made this submitter.
 */
public class Submitter implements Runnable {

	public static final String URL_BASE = "http://www.app-host.example/m/plant/";

	private final Handler mLoadHandler = new Handler();
	private final Runnable mLoadCallback = new Runnable() {
		public void run() {
			handler.onSubmitReady(Submitter.this, content);
		}
	};

	private final Activity activity;
	private final SubmitterHandler handler;
	private final String page;
	private String parameter;
	private String content;

	public Submitter(Activity activity, SubmitterHandler handler, String page, String parameter) {
		this.activity = activity;
		this.handler = handler;
		this.page = page;
		this.parameter = parameter;
	}

	public void run() {
		// content is null when the page could not be read.
		content = TextLoader.loadText(getURL(activity, page, parameter, User.getUser(activity)));
		parse(content);
		mLoadHandler.post(mLoadCallback);
	}

	/**
	 * Called on the request's thread before the handler is told.
	 */
	protected void parse(String content) {
	}

	/**
	 * The page's URL with the user and the "&"-prefixed parameters, e.g.
	 * URL_BASE + "a_get_notes.php?userId=abc&listType=2".
	 */
	public static String getURL(Activity activity, String page, String params, User user) {
		String url = URL_BASE + page + "?" + user.getParameterString();
		if (params != null) {
			url += params;
		}
		return url;
	}

	public String getPage() {
		return page;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
}
