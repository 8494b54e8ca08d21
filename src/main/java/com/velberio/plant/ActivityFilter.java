/*
 * Lets the user edit a search term and hands it back to the caller as the "term" result extra.
 * startActivity forwards a starting term only when one is present, and onCreate pre-fills the
 * field with it. doOk always returns RESULT_OK but adds the term only when the field is not empty,
 * so callers must read a missing extra as no filter.
 */
package com.velberio.plant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.velberio.core.Util;

public class ActivityFilter extends ActivityPlant {

	private EditText mSearchTerm;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.filter);

		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.app_icon);

		mSearchTerm = (EditText) findViewById(R.id.filter_search_term);
		Intent intent = getIntent();
		if (intent != null) {
			String term = intent.getStringExtra("term");
			// With no "term" extra this sets null text and leaves the field blank.
			mSearchTerm.setText(term);
		}
		
		initCancelButton(R.id.filter_back_button);
		
		View mOk = findViewById(R.id.filter_ok_button);
		mOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doOk();
			}
		});
		
	}
	
	private void doOk() {
		String term = mSearchTerm.getText().toString();
		Intent intent = new Intent();
		// An empty field still gives RESULT_OK, just with no "term" extra.
		if (!Util.isNull(term)) {
			intent.putExtra("term", term);
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public static void startActivity(Activity activity, String term, int requestCode) {
		Intent intent = new Intent(activity, ActivityFilter.class);
		if (Util.isNotNull(term)) {
			intent.putExtra("term", term);
		}
		activity.startActivityForResult(intent, requestCode);
	}
	
}
