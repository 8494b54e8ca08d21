/*
 * Shows the photos attached to one item's notes in a Gallery. It needs an "item" extra and
 * finishes at once without one. Otherwise it asks the notes endpoint for that item with photoOnly
 * set, parses the reply with ActivityNotes.parseNotes and gives the result to
 * ActivityPhotoGalleryAdapter.
 */
package com.velberio.plant;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Gallery;

import com.velberio.core.Util;
import com.velberio.plant.model.Constant;
import com.velberio.plant.model.Item;
import com.velberio.plant.model.Note;

import java.util.List;

public class ActivityPhoto extends ActivityPlant implements SubmitterHandler {
	private static final int ACTION_NOTE_ADD_PHOTO = 1;

	private Item item;
	private Gallery mGallery;
	private ActivityPhotoGalleryAdapter galleryAdapter;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.photo);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.app_icon);

		Intent intent = getIntent();
		if (intent != null) {
			item = intent.getParcelableExtra("item");

		}

		// Every later step uses item's id or scientific name, so the screen closes when the extra
		// is missing.
		if (item == null) {
			showMessage("Invalid item");
			finish();
		} else {
			setTitle(item.getSciName());
			mGallery = (Gallery) findViewById(R.id.photo_gallery);
			galleryAdapter = new ActivityPhotoGalleryAdapter(this);
			mGallery.setAdapter(galleryAdapter);

			initCancelButton(R.id.photo_close_button);

			loadNotes();
		}
	}

	/**
	 * Uses the same endpoint as ActivityNotes, with NOTE_LIST_SPECIES and photoOnly=1.
	 */
	private void loadNotes() {
		String params = "";
		params += Util.add("itemId", "" + item.getId());
		params += Util.add("listType", Constant.NOTE_LIST_SPECIES);
		params += Util.add("photoOnly", "1");

		Submitter s = new Submitter(this, this, "a_get_notes.php", params);
		httpThread = new Thread(s);
		httpThread.start();
		showLoadingDialog();
	}

	//
	// from SubmitterHandler
	//
	public void onSubmitReady(Submitter s, String content) {
		closeDialog();

		List<Note> noteList = ActivityNotes.parseNotes(content);
		if (noteList == null || noteList.size() < 1) {
			showMessage("No photo found");
		}

		// The selection resets to the first photo on each load, including a reload after a
		// successful result.
		mGallery.setSelection(0);

		// The result is passed even when null or empty, so photos from an earlier load are
		// replaced rather than kept.
		galleryAdapter.setNoteList(noteList);
		galleryAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case ACTION_NOTE_ADD_PHOTO:
			// Only a RESULT_OK reply reloads the photos.
			if (resultCode == RESULT_OK) {
				loadNotes();
			}
			break;
		}
	}
}
