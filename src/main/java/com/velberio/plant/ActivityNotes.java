/*
 * Shows a list of notes fetched from the server, either for one passed item or for a list type
 * chosen by the caller. onCreate reads the extras, wires the adapter and add button, then calls
 * loadNotes, which sends the request on a background thread. onSubmitReady, the SubmitterHandler
 * callback, takes the reply, runs it through parseNotes and hands the notes to
 * ActivityNotesAdapter. When ActivityNoteAdd returns RESULT_OK, the same load runs again, so the
 * list shows the server's state after an add.
 */
package com.velberio.plant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.velberio.core.JSONUtil;
import com.velberio.core.Log;
import com.velberio.core.Util;
import com.velberio.plant.model.Constant;
import com.velberio.plant.model.Item;
import com.velberio.plant.model.Note;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists server notes. With NOTE_LIST_SPECIES or any unknown type the title names the passed item;
 * NOTE_LIST_MY and NOTE_LIST_RECENT pick other title strings.
 */
public class ActivityNotes extends ActivityPlant implements SubmitterHandler {

	/**
	 * Request code passed to ActivityNoteAdd; onActivityResult matches on it to know when to
	 * reload.
	 */
	private static final int ACTION_NOTE_ADD = 1;

	private ActivityNotesAdapter mRowAdapter;

	/**
	 * Set from the "listType" extra; it is sent to the server as is and also picks the title.
	 */
	private int listType;
	/**
	 * Optional. When null, a species list gets no title, the add button is hidden and no itemId is
	 * sent.
	 */
	private Item item;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.notes);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.app_icon);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives NOTE_LIST_SPECIES. An item is optional here, unlike
			// ActivityPhoto.
			listType = intent.getIntExtra("listType", Constant.NOTE_LIST_SPECIES);
			item = intent.getParcelableExtra("item");
		}

		mRowAdapter = new ActivityNotesAdapter(this);
		ListView mListView = (ListView) findViewById(R.id.notes_listview);
		mListView.setAdapter(mRowAdapter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

		switch (listType) {
		// NOTE_LIST_SPECIES and any value without its own case land here.
		default:
			if (item != null) {
				setTitle(getString(R.string.app_name_notes_species) + ": "
						+ item.getName());
			}
			break;
		case Constant.NOTE_LIST_RECENT:
			setTitle(getString(R.string.app_name_notes_recent));
			break;
		case Constant.NOTE_LIST_MY:
			setTitle(getString(R.string.app_name_notes_my));
			break;
		}

		View mAdd = findViewById(R.id.notes_add_button);
		// ActivityNoteAdd is started with this item, so without one the button is removed from the
		// layout.
		if (item != null) {
			mAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ActivityNoteAdd.startActivity(ActivityNotes.this, item,
							ACTION_NOTE_ADD);
				}
			});
		} else {
			mAdd.setVisibility(View.GONE);
		}

		loadNotes();
	}

	/**
	 * Builds the query from listType, plus itemId when an item exists. The loading dialog stays up
	 * until onSubmitReady closes it.
	 */
	private void loadNotes() {
		String params = "";
		params += Util.add("listType", "" + listType);
		if (item != null) {
			params += Util.add("itemId", "" + item.getId());
		}

		// The request runs on its own thread, kept in httpThread, so the UI thread is not blocked.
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

		List<Note> noteList = parseNotes(content);
		// Null covers both a failed parse and an empty result; in either case the adapter keeps
		// whatever list it had.
		if (noteList == null || noteList.size() < 1) {
			showMessage("No notes");
		} else {
			mRowAdapter.setNoteList(noteList);
			mRowAdapter.notifyDataSetChanged();
		}
	}

	/*********************************************************************
	 * parser
	 **********************************************************************/
	public static final List<Note> parseNotes(String s) {
		// Expects {"ResultSet":{"Result":[...]}}. Returns null for blank input, a missing
		// ResultSet or an empty Result, and also on any exception, which drops notes already
		// parsed. Entries failing isDataOk are skipped, so the list can be empty. It is static so
		// ActivityPhoto can reuse it.
		if (Util.isNull(s)) {
			return null;
		}
		List<Note> list = null;
		try {
			JSONObject js = new JSONObject(s);
			js = JSONUtil.getObject(js, "ResultSet");
			if (js == null) {
				return null;
			}
			JSONArray ja = JSONUtil.getArray(js, "Result");
			if (ja == null || ja.length() < 1) {
				return null;
			}
			list = new ArrayList<Note>();

			for (int i = 0; i < ja.length(); i++) {
				js = ja.getJSONObject(i);
				Note o = new Note();
				o.parse(js);
				if (o.isDataOk()) {
					list.add(o);
				}
			}
		} catch (Exception e) {
			Log.d(e);
			list = null;
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case ACTION_NOTE_ADD:
			// Only a successful add reloads; a cancelled add leaves the list as it is.
			if (resultCode == RESULT_OK) {
				loadNotes();
			}
			break;
		}
	}

	/****************************************************************
	 * show activity
	 ****************************************************************/
	public static void startActivity(Activity parent, Item item, int listType,
			int requestCode) {

		Intent intent = new Intent(parent, ActivityNotes.class);
		// The item extra is left out when null, which onCreate reads as a list with no item.
		if (item != null) {
			intent.putExtra("item", item);
		}
		intent.putExtra("listType", listType);

		parent.startActivityForResult(intent, requestCode);
	}

}
