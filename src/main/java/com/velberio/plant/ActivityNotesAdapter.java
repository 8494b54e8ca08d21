/*
 * Binds parsed notes to rows of the notes list, showing the note's item names, submitter, date,
 * text and a photo thumbnail. Thumbnails load lazily: getIconBitmap reads a saved file from the
 * app's private files when it exists, and otherwise starts one background ImageSaver download per
 * note id. When a download finishes, onImageSaverReady calls notifyDataSetChanged, so getView runs
 * again and finds the file. ActivityNotes fills the list through setNoteList and then notifies.
 */
package com.velberio.plant;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberio.core.ActivityBase;
import com.velberio.core.ImageSaver;
import com.velberio.core.ImageSaverListener;
import com.velberio.core.Util;
import com.velberio.plant.model.Constant;
import com.velberio.plant.model.Item;
import com.velberio.plant.model.Note;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityNotesAdapter extends BaseAdapter implements
		ImageSaverListener {

	protected LayoutInflater inflater;

	private List<Note> noteList;

	private ActivityNotes activity;
	/**
	 * Keys are note ids whose photo download has started, so repeated getView calls do not start
	 * the same download twice; the values are unused.
	 */
	private Map<Integer, String> isInLoadingHash = new HashMap<Integer, String>();

	public ActivityNotesAdapter(ActivityNotes activity) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
	}

	public int getCount() {
		// A null list, before the first load, counts as zero rows.
		return (noteList == null ? 0 : noteList.size());
	}

	public Object getItem(int position) {
		return noteList.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so rows have no stable ids.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Note note = noteList.get(position);
		final Item item = note.getItem();

		// Reuse/create a new view
		if (convertView == null) {
			// Child views are looked up once per inflated row and kept in the tag, so recycled
			// rows skip findViewById.
			convertView = inflater.inflate(R.layout.notes_row, parent, false);

			// Cache the row's child views in the view tag
			ListItemCache cache = new ListItemCache();
			cache.mCommonName = (TextView) convertView
					.findViewById(R.id.notes_row_common_name_label);
			cache.mSciName = (TextView) convertView
					.findViewById(R.id.notes_row_sci_name_label);
			cache.mSubmitter = (TextView) convertView
					.findViewById(R.id.notes_row_submitter_label);
			cache.mSubmitDate = (TextView) convertView
					.findViewById(R.id.notes_row_date_submitted_label);
			cache.mNote = (TextView) convertView
					.findViewById(R.id.notes_row_note_label);
			cache.mPhoto = (ImageView) convertView
					.findViewById(R.id.notes_row_photo_icon);
			cache.mItemLayout = convertView
					.findViewById(R.id.notes_row_item_layout);

			convertView.setTag(cache);
		}
		final ListItemCache cache = (ListItemCache) convertView.getTag();

		// A recycled view may carry an earlier row's state, so both branches set visibility.
		if (item == null) {
			cache.mItemLayout.setVisibility(View.GONE);
		} else {
			cache.mCommonName.setText(item.getName());
			cache.mSciName.setText(item.getSciName());
			// The listener is replaced on every bind so a recycled row opens the detail for its
			// current item.
			cache.mSciName.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ActivityItemDetail.startActivity(activity, item, 0);
				}
			});

			cache.mItemLayout.setVisibility(View.VISIBLE);
		}

		String submitter = note.getSubmitterNickName();
		if (Util.isNull(submitter)) {
			// A blank nickname shows as "anonymous".
			submitter = "anonymous";
		}
		cache.mSubmitter.setText(submitter);
		cache.mSubmitDate.setText(note.getSubmitDate());
		cache.mNote.setText(note.getNote());

		// The bitmap is null while the photo is missing or still downloading, which clears any
		// image left from a recycled row.
		Bitmap b = getIconBitmap(note, this, activity, isInLoadingHash);
		cache.mPhoto.setImageBitmap(b);

		return convertView;
	}

	/**
	 * Static, with the listener, activity and map passed in, so any screen holding these can reuse
	 * it.
	 */
	public static Bitmap getIconBitmap(Note note,
			ImageSaverListener imageSaverListener, ActivityBase activity,
			Map<Integer, String> isInLoadingHash) {

		Bitmap b = null;
		if (!Util.isNull(note.getFileName())) {
			String fileName = null;
			// The local name is the part after the first "/", so "dir/abc.jpg" becomes "abc.jpg".
			// With no "/", indexOf gives -1 and the whole name is used.
			try {
				fileName = note.getFileName().substring(
						note.getFileName().indexOf("/") + 1);
			} catch (Exception e) {
			}

			if (!Util.isNull(fileName)) {
				File file = activity.getFileStreamPath(fileName);
				if (file.exists()) {
					// Once the file exists, the id leaves the map, since no download is pending.
					isInLoadingHash.remove(note.getId());
					b = Util.getBitmapFromFile(activity, fileName);

				} else {
					if (!isInLoadingHash.containsKey(note.getId())) {
						// The full name, folder included, is appended to the server's photo path,
						// while the file is saved under the short name checked above.
						String URLString = Submitter.URL_BASE + Constant.PHOTO_DATA
								+ "/" + note.getFileName();

						ImageSaver s = new ImageSaver(imageSaverListener,
								activity, URLString, fileName, null);
						s.setShowDialog(false);
						s.start();

						// The id is marked after start, so later binds for this note wait for the
						// callback instead of downloading again.
						isInLoadingHash.put(note.getId(), null);
					}
				}
			}
		}
		return b;
	}

	public List<Note> getNoteList() {
		return noteList;
	}

	public void setNoteList(List<Note> noteList) {
		this.noteList = noteList;
	}

	//
	// from ImageSaverListener
	//
	public void onImageSaverReady(String fileName, Object arg) {
		// Redraws the whole list; rebinding rows then read the newly saved file.
		notifyDataSetChanged();
	}

	private static final class ListItemCache {
		public TextView mCommonName;
		public TextView mSciName;
		public TextView mSubmitter;
		public TextView mSubmitDate;
		public TextView mNote;
		public ImageView mPhoto;

		public View mItemLayout;
	}
}
