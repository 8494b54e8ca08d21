/*
 * Home screen whose buttons each launch another screen. Search opens the search form, while browse
 * and common go straight to the result list with a preset search. The note, plant-group and map
 * buttons call each screen's static starter with their own request code. No results are handled in
 * this class.
 */
package com.velberio.plant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.velberio.plant.model.Constant;

public class ActivityMain extends ActivityPlant {
	/**
	 * Distinct request codes, one for each screen launched for result from here.
	 */
	private static final int ACTION_SEARCH = 1;
	private static final int ACTION_MY_NOTE = 2;
	private static final int ACTION_RECENT_NOTE = 3;
	private static final int ACTION_MY_PLANT_GROUP = 4;
	private static final int ACTION_MY_PLANT_MAP = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView or the framework throws; the icon
		// drawable is set only after the content is in place.
		requestWindowFeature(android.view.Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.main);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.app_icon);

		View mSearch = findViewById(R.id.main_search_button);
		mSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startSearchActivity();
			}
		});

		View mBrowse = findViewById(R.id.main_browse_button);
		mBrowse.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Browse and common open the result list with a preset family or common-name
				// search and request code 0.
				Search search = new Search(Constant.TYPE_FAMILY);
				startSearchActivity(search, null, 0);
			}
		});

		View mCommon = findViewById(R.id.main_common_button);
		mCommon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Search search = new Search(Constant.TYPE_COMMON);
				startSearchActivity(search, null, 0);
			}
		});

		View mMyNote = findViewById(R.id.main_my_note_button);
		mMyNote.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActivityNotes.startActivity(ActivityMain.this, null, Constant.NOTE_LIST_MY, ACTION_MY_NOTE);
			}
		});

		View mMyPlant = findViewById(R.id.main_my_plant_button);
		mMyPlant.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActivityGroups.startActivity(ActivityMain.this, ACTION_MY_PLANT_GROUP);
			}
		});

		View mPlantMap = findViewById(R.id.main_my_plant_map_button);
		mPlantMap.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActivityPlantMap.startActivity(ActivityMain.this, ACTION_MY_PLANT_MAP);
			}
		});
	}

	/**
	 * The no-argument form opens the search form itself, unlike the overload with a preset Search
	 * used by browse and common.
	 */
	private void startSearchActivity() {
		Intent intent = new Intent(ActivityMain.this, ActivitySearch.class);
		startActivityForResult(intent, ACTION_SEARCH);
	}
}
