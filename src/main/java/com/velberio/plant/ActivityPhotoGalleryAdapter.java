/*
 * Shows one fixed-size, fit-centered image per note in a gallery. Each bitmap comes from
 * ActivityNotesAdapter.getIconBitmap, with this adapter as its ImageSaverListener and
 * isInLoadingHash handed along on every call. When a save reports ready, onImageSaverReady calls
 * notifyDataSetChanged, so getView runs again and asks getIconBitmap afresh.
 */
package com.velberio.plant;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.velberio.core.ImageSaverListener;
import com.velberio.plant.model.Constant;
import com.velberio.plant.model.Note;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The photos of a plant's notes, one image each, fetched the way the notes list fetches its
 * thumbnails.
 */
public class ActivityPhotoGalleryAdapter extends BaseAdapter implements ImageSaverListener {

	private final ActivityPhoto activity;
	private List<Note> noteList;
	/**
	 * Kept for the adapter's lifetime so every getView call passes the same map to getIconBitmap,
	 * which holds whatever it records there between calls.
	 */
	private Map<Integer, String> isInLoadingHash = new HashMap<Integer, String>();

	public ActivityPhotoGalleryAdapter(ActivityPhoto activity) {
		this.activity = activity;
	}

	public int getCount() {
		return noteList == null ? 0 : noteList.size();
	}

	public Object getItem(int position) {
		return noteList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView mPhoto = (ImageView) convertView;
		// Only a new ImageView needs its size and scale type set; a recycled one keeps both.
		if (mPhoto == null) {
			mPhoto = new ImageView(activity);
			mPhoto.setLayoutParams(new Gallery.LayoutParams(Constant.PHOTO_WIDTH, Constant.PHOTO_HEIGHT));
			mPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		mPhoto.setImageBitmap(ActivityNotesAdapter.getIconBitmap(noteList.get(position), this, activity,
				isInLoadingHash));
		return mPhoto;
	}

	public void setNoteList(List<Note> noteList) {
		this.noteList = noteList;
	}

	public void onImageSaverReady(String tag, Object tagData) {
		// The tag and its data are ignored; any ready report redraws the whole gallery.
		notifyDataSetChanged();
	}
}
