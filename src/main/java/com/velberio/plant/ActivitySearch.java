package com.velberio.plant;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.velberio.plant.model.Constant;

/**
 * Search form for name and state. Results open in ActivityListItem.
 */
public class ActivitySearch extends ActivityPlant {

	private EditText mName;
	private EditText mState;

	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured.
	 * 
	 * <p>
	 * Always followed by {@link #onStart}.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.search);
		
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.app_icon);

		mName = (EditText) findViewById(R.id.search_name_text);
		mState = (EditText) findViewById(R.id.search_state_text);
		mName.setText(getPreferenceString("search_mProd"));
		mState.setText(getPreferenceString("search_mStoreName"));

		// bind buttons
		Button mReset = (Button) findViewById(R.id.search_reset_button);
		mReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doReset();
			}
		});

		Button mSearch = (Button) findViewById(R.id.search_search_button);
		mSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSearch();
			}
		});

	}

	private void doReset() {
		// setText(null) empties the field.
		mName.setText(null);
		mState.setText(null);
	}

	private void saveEntered() {
		// Preferences are read by key. Renaming these keys orphans the values already saved under
		// them.
		savePreference("search_mProd", mName.getText().toString());
		savePreference("search_mStoreName", mState.getText().toString());
	}

	private void doSearch() {
		// Entries are saved before the result screen opens, so they persist even if the user
		// leaves from there.
		saveEntered();

		// A TYPE_SEARCH search carries name and state, and no item is passed along.
		Search search = new Search(Constant.TYPE_SEARCH);
		search.setName(mName.getText().toString());
		search.setState(mState.getText().toString());

		startSearchActivity(search, null, 0);
	}

}
