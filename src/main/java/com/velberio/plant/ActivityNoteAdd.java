/*
 * Adds a note about one Item, optionally with a photo from the camera or the gallery. The item
 * arrives as the "item" parcelable extra; without it the screen shows an error and finishes.
 * Saving posts the note text to a_add_note.php on a background thread. If a photo is set, it then
 * writes the bitmap to a file and uploads it to a_photo_upload.php with the returned note id.
 * Success returns RESULT_OK, with a hasPhoto flag when a photo was set.
 */
package com.velberio.plant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velberio.core.ActivityBase;
import com.velberio.core.FileUpload;
import com.velberio.core.FileUploadHandler;
import com.velberio.core.Log;
import com.velberio.core.Util;
import com.velberio.plant.model.Item;
import com.velberio.plant.model.User;

public class ActivityNoteAdd extends ActivityBase implements SubmitterHandler, FileUploadHandler {
	private static final int ACTION_PICK_PHOTO = 1;
	private static final int ACTION_TAKE_PHOTO = 2;
	private Item item;
	private EditText mNote;
	/**
	 * The latest photo from either picker; null when none was chosen or the last pick was
	 * canceled.
	 */
	private Bitmap photoBitmap;
	private int savedNoteId;// a saved note whose photo is still to upload

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent it = this.getIntent();
		if (it != null) {
			item = it.getParcelableExtra("item");
		}
		// Finishing here skips setContentView, so no view lookups run for a launch without an
		// item.
		if (item == null) {
			showMessage("Invalid item");
			finish();
		} else {
			requestWindowFeature(android.view.Window.FEATURE_LEFT_ICON);
			setContentView(R.layout.note_add);
			String titlePrefix = getString(R.string.app_name_add_note);
			setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.app_icon);
			setTitle(titlePrefix + item.getName());
			setTextView(R.id.note_add_sci_name_label, item.getSciName());

			mNote = (EditText) findViewById(R.id.note_add_note_text);

			initCancelButton(R.id.note_add_back_button);

			View mTakePhoto = findViewById(R.id.note_add_take_photo_button);
			mTakePhoto.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					hideKeyboard();
					startTakePhotoActivity();
				}
			});

			View mPickPhoto = findViewById(R.id.note_add_pick_photo_button);
			mPickPhoto.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					hideKeyboard();
					startGetPhotoActivity();
				}
			});

			Button mPostButton = (Button) findViewById(R.id.note_add_save_button);
			mPostButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideKeyboard();
					doSubmit();
				}
			});
		}
	}

	private void hideKeyboard() {
		hideKeyboard(mNote);
	}

	private void startTakePhotoActivity() {
		// Requests a 240x240 square image returned inline as the "data" extra; if no camera
		// activity can be launched, the exception is only logged.
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra("aspectX", 1);
		it.putExtra("aspectY", 1);
		it.putExtra("outputX", 240);
		it.putExtra("outputY", 240);
		it.putExtra("return-data", true);
		try {
			startActivityForResult(it, ACTION_TAKE_PHOTO);
		} catch (Exception ex) {
			Log.d(ex);
		}
	}

	private void startGetPhotoActivity() {
		// Asks the gallery picker to crop to a 240x240 square, skip face detection and return the
		// bitmap inline.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ACTION_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Both request codes share one handler, since both read the bitmap from the same "data"
		// extra.
		switch (requestCode) {
		case ACTION_PICK_PHOTO:
			onActivityResultTakePhoto(requestCode, resultCode, data);
			break;
		case ACTION_TAKE_PHOTO:
			onActivityResultTakePhoto(requestCode, resultCode, data);
			break;
		}
	}

	protected void onActivityResultTakePhoto(final int requestCode, final int resultCode, final Intent data) {
		// Cleared first, so a canceled pick also drops any earlier photo and hides the preview.
		photoBitmap = null;
		if (resultCode == RESULT_OK) {
			if (data != null) {
				try {
					photoBitmap = data.getParcelableExtra("data");
				} catch (Exception ex) {
					Log.d(ex);
				}
			}
		}
		refreshPhoto();
	}

	private void refreshPhoto() {
		ImageView mPhoto = (ImageView) findViewById(R.id.note_add_photo_icon);
		if (photoBitmap != null) {
			mPhoto.setImageBitmap(photoBitmap);
			mPhoto.setVisibility(View.VISIBLE);
		} else {
			mPhoto.setVisibility(View.GONE);
		}
	}

	private void doSubmit() {
		// With text, the note is sent first and any photo is uploaded once its id arrives. With
		// only a photo, it is uploaded directly with noteId 0, or, when the note was saved and its
		// photo failed, with that note's id.
		String note = Util.trim(mNote.getText().toString());

		if (Util.isNull(note) && photoBitmap == null) {
			String msg;
			if (Util.isNull(note)) {
				msg = "Please enter a note";
			} else {
				msg = "Please upload a photo";
			}
			showMessage(msg);
		} else if (Util.isNotNull(note) && savedNoteId == 0) {
			String p = "";
			p += Util.add("itemId", String.valueOf(item.getId()));
			p += Util.add("noteType", "1");
			p += Util.add("note", Util.nullToNone(note));
			Submitter submitter = new Submitter(this, this, "a_add_note.php", p);
			httpThread = new Thread(submitter);
			httpThread.start();
			showProgressDialog("Save ...", true);
			
		} else if (photoBitmap != null) {
			showProgressDialog("Save ...", true);
			uploadPhoto(savedNoteId);
		}
	}

	public static String add(String label, String v) {
		return Util.isNull(v) ? "" : Util.add(label, v);
	}

	public void onSubmitReady(Submitter submitter, String result) {
		// The reply is expected to be the new note id; anything that does not convert to a
		// positive int counts as a failure.
		int noteId = Util.toInt(result);
		if (noteId > 0) {
			if (photoBitmap != null) {
				// Stored before uploading so that, if the upload fails, the next save skips
				// re-posting the text and reuses this id.
				savedNoteId = noteId;
				uploadPhoto(noteId);
			} else {
				closeDialog();
				showMessage("Note saved");
				doFinish();
			}
		} else {
			closeDialog();
			showMessage("Failed to save.  Please try again later");
		}
	}

	/**
	 * With noteId 0, as for a photo-only save that has no saved note, the noteId parameter is left
	 * out and only itemId and noteType are sent.
	 */
	private void uploadPhoto(final int noteId) {
		String p = "";
		p += Util.add("itemId", String.valueOf(item.getId()));
		p += Util.add("noteType", "1");
		if (noteId > 0) {
			p += Util.add("noteId", String.valueOf(noteId));
		}

		// The parameters travel in a URL built for the current user; the bitmap itself goes
		// through the file written next.
		String server = Submitter.getURL(this, "a_photo_upload.php", p, User.getUser(this));
		final String FILE_NAME = "item_photo.zip";
		// The file has to exist before FileUpload starts, because the uploader is given only its
		// name and the server URL.
		Util.writeBitmapToFile(this, FILE_NAME, photoBitmap);
		FileUpload uploader = new FileUpload(this, this, FILE_NAME, server);
		uploader.start();
	}

	/**
	 * Closes the dialog opened by doSubmit in both outcomes. On failure the screen stays open so
	 * the user can save again, now sending only the photo if the note was already saved.
	 */
	public void onUploadReady(String result) {
		closeDialog();
		Log.d("photoId: " + result);
		int photoId = Util.toInt(result);
		if (photoId > 0) {
			showMessage("Photo saved...");
			doFinish();
		} else {
			showMessage("Photo saved failed");
		}
	}

	/**
	 * hasPhoto is set to 1 only while a photo is held, so the caller can tell whether the note
	 * came with one.
	 */
	private void doFinish() {
		Intent it = new Intent();
		if (photoBitmap != null) {
			it.putExtra("hasPhoto", 1);
		}
		setResult(Activity.RESULT_OK, it);
		finish();
	}

	/**
	 * The item is passed as the parcelable extra that onCreate reads back, and the result returns
	 * under actionCode.
	 */
	public static void startActivity(Activity activity, Item item, int actionCode) {
		Intent intent = new Intent(activity, ActivityNoteAdd.class);
		intent.putExtra("item", item);
		activity.startActivityForResult(intent, actionCode);
	}

}
