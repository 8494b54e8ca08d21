/*
 * Shows one plant item's details fetched from the server and lets the user add notes, save a
 * location, add the item to a group, and open the photo, note, group and map screens. onCreate
 * reads the item and type from the intent, wires the click handlers and requests the details.
 * Detail and group calls go through doSubmit, which runs a Submitter on a new thread and shows a
 * loading dialog. onSubmitReady then dispatches each reply by the submitter's page name. The
 * parsed ItemDetail is shared state that the view refresh, the counters and the activity results
 * read or update, and they do nothing while it is null.
 */
package com.velberio.plant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberio.core.EParceble;
import com.velberio.core.ImageSaver;
import com.velberio.core.ImageSaverListener;
import com.velberio.core.Log;
import com.velberio.core.Util;
import com.velberio.plant.model.Constant;
import com.velberio.plant.model.Item;
import com.velberio.plant.model.ItemDetail;
import com.velberio.plant.model.ItemGroup;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActivityItemDetail extends ActivityPlant implements SubmitterHandler, ImageSaverListener {

	/**
	 * The item's symbol is appended to this prefix when the USDA label is tapped, and the result
	 * is opened as a page.
	 */
	public static final String USDA_URL = "http://plants.usda.gov/java/profile?symbol=";
	/**
	 * Request codes for started activities; onActivityResult acts only on ACTION_SAVE_LOC and
	 * ACTION_ADD_NOTE, so results under the other codes are ignored.
	 */
	private static final int ACTION_NOTES = 1;
	private static final int ACTION_PHOTO = 2;
	private static final int ACTION_SAVE_LOC = 3;
	private static final int ACTION_ADD_NOTE = 4;
	private static final int ACTION_MY_PLANT_GROUP = 5;
	private static final int ACTION_MY_PLANT_MAP = 6;

	private Item item;
	/**
	 * Stays null until a detail reply parses and passes isDataOk; a bad reply leaves the labels
	 * unfilled.
	 */
	private ItemDetail itemDetail;
	private int type;
	private ImageView mDis;//distribution_icon
	/**
	 * Only the presence of a key matters, since every stored value is null: an id is present while
	 * its distribution map download has been started and the file does not yet exist.
	 */
	private Map<Integer, String> isInLoadingHash = new HashMap<Integer, String>();

	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		setContentView(R.layout.item_detail);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.app_icon);
		
		Intent intent = getIntent();
		if(intent != null){
			// A missing "type" extra falls back to TYPE_SPECIES. The value is sent with the detail
			// request and also picks the title.
			type = intent.getIntExtra("type", Constant.TYPE_SPECIES);
			item = intent.getParcelableExtra("item");
		}
		// Without an item the screen closes at once, because every handler wired below needs the
		// item's id.
		if(item == null){
			showMessage("Invalid item");
			finish();
		}else{
			View mAddNote = findViewById(R.id.item_detail_add_note_label);
			mAddNote.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					ActivityNoteAdd.startActivity(ActivityItemDetail.this, item, ACTION_ADD_NOTE);
				}
			});
			View mSaveLoc = findViewById(R.id.item_detail_add_location_label);
			mSaveLoc.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					ActivityMyLocation.startActivity(ActivityItemDetail.this, ACTION_SAVE_LOC);
				}
			});
			
			View mAddGroup = findViewById(R.id.item_detail_add_my_list_label);
			mAddGroup.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Adding to a list first fetches the user's groups, and onSubmitReady decides
					// from that reply which group to add to.
					doSubmit("a_get_groups.php", 0, 0);
				}
			});
			
			View mMyPlant = findViewById(R.id.item_detail_my_list_label);
			mMyPlant.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					ActivityGroups.startActivity(ActivityItemDetail.this, ACTION_MY_PLANT_GROUP);
				}
			});
			
			View mPlantMap = findViewById(R.id.item_detail_location_label);
			mPlantMap.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					ActivityPlantMap.startActivity(ActivityItemDetail.this, ACTION_MY_PLANT_MAP);
				}
			});
			
			doSubmit("a_get_item_detail.php", 0, 0);
			mDis = (ImageView) findViewById(R.id.item_detail_distribution_icon);
		}
	}
	
	private void startShowPhotoActivity() {
		Intent intent = new Intent(this, ActivityPhoto.class);
		intent.putExtra("item", item);
		startActivityForResult(intent, ACTION_PHOTO);
	}

	/**
	 * Every request carries the item id; only the add-to-group page also sends onfly and groupId.
	 * For example, page a_add_group_species.php with groupId 7 and onfly 0 sends itemId, onfly=0
	 * and groupId=7. The loading dialog shown here is closed in onSubmitReady.
	 */
	private void doSubmit(String page, int groupId, int onfly) {
		String p = Util.add("itemId", "" + item.getId());
		if("a_get_item_detail.php".equals(page)){
			p += Util.add("type", ""+ type);
		}else if("a_get_groups.php".equals(page)){
			// only the item id is sent
		}else if("a_add_group_species.php".equals(page)){
			p += Util.add("onfly", "" + onfly);//create new group on fly. 0: no, 1: yes
			p += Util.add("groupId", "" + groupId);
		}
		
		Submitter submitter = new Submitter(this, this, page, p);
		Thread thread = new Thread(submitter);
		thread.start();
		
		showLoadingDialog();
	}

	/**
	 * For the groups reply, zero groups (or an unparsable reply) submits with onfly 1 and group 0
	 * so a group is created, exactly one group is used directly, and two or more open a chooser.
	 * For the add reply, 1 means added and -1 means already present; any other value shows
	 * nothing.
	 */
	public void onSubmitReady(Submitter submitter, String content) {
		closeDialog();
		String page = submitter.getPage();
		if("a_get_item_detail.php".equals(page)){
			parseDetail(content);
			refreshDetailView();
		}else if("a_get_groups.php".equals(page)){
			List<ItemGroup> groupList = parseGroups(content);
			if(groupList == null || groupList.size() < 1){
				//createNewGropOnFly
				doSubmit("a_add_group_species.php", 0, 1);
			}else if(groupList.size() == 1){
				//do add
				doSubmit("a_add_group_species.php", groupList.get(0).getId(), 0);
			}else{
				showGroupSelectDialog(groupList);
			}
		}else if("a_add_group_species.php".equals(page)){
			int result = Util.toInt(content);
			if(result == 1){
				showMessage("Added successfully");
			}else if(result == -1){
				showMessage("Already in your list");
			}
		}
		
		// The location reply comes from onActivityResultMyLocation, and any positive result counts
		// as success.
		if("a_add_location.php".equals(page)){
			int result = Util.toInt(content);
			if(result > 0){
				showMessage("Location added successfully");
			}
		}
	}

	private void showGroupSelectDialog(final List<ItemGroup> groupList) {
		// Zero and one group are handled in onSubmitReady without asking, so the chooser needs at
		// least two.
		if(groupList == null || groupList.size() < 2) return;
		String[] options = new String[groupList.size()];
		int cnt = 0;
		// The options keep the list's order, so the index tapped in the dialog maps straight back
		// to groupList.
		for (ItemGroup g : groupList) {
			options[cnt] = g.getName();
			cnt++;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select a Group to Add");
		builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	ItemGroup g = groupList.get(item);
		    	doSubmit("a_add_group_species.php", g.getId(), 0);
		    	dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reads the "item" object of the reply. A null or empty reply, a missing "item" object or a
	 * thrown exception leaves itemDetail unchanged, and data failing isDataOk sets it to null.
	 */
	private void parseDetail(String content) {
		if(!Util.isNull(content)){
			try {
				JSONObject json = new JSONObject(content);
				json = EParceble.getObject(json, "item");
				if(json != null){
					itemDetail = new ItemDetail();
					itemDetail.parse(json);
					if(!itemDetail.isDataOk()){
						itemDetail = null;
					}
				}
			}catch (Exception e) {
				Log.d(e);
			}
		}
	}

	private void refreshDetailView() {
		if(itemDetail != null){
			setTitle(itemDetail.getTitle(type));
			setTextView(R.id.item_detail_sci_name_label, itemDetail.getSciName());
			setTextHiddenNull(R.id.item_detail_common_name_label, itemDetail.getCommonName());
			setTextView(R.id.item_detail_group_label, itemDetail.getGroup());
			setTextView(R.id.item_detail_division_label, itemDetail.getDivision());
			TextView mFamily = (TextView) findViewById(R.id.item_detail_family_label);
			mFamily.setText(itemDetail.getFamily());
			mFamily.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					browseFamily(itemDetail.getFamily(), item);
				}
			});
			
			TextView mGenus = (TextView) findViewById(R.id.item_detail_genus_label);
			// For example, genus "Acer" with 12 species reads "Acer (12 species)".
			mGenus.setText(itemDetail.getGenus() + " (" + itemDetail.getNumOfSpecies() + " species)");
			mGenus.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					browseGenus(itemDetail.getGenus(), item);
				}
			});
			
			setTextView(R.id.item_detail_duration_label, itemDetail.getDuration());
			setTextView(R.id.item_detail_growth_habit_label, itemDetail.getGrowthHabit());
			setTextView(R.id.item_detail_us_native_label, itemDetail.getUsNative());
			setTextView(R.id.item_detail_shade_tolerance_label, itemDetail.getShadeTolerance());

			// Both bounds give "5.5 - 7.0", only the low bound gives "5.5 - ", only the high gives
			// "7.0", and neither gives an empty label.
			String ph = "";
			if(Util.isNotNull(itemDetail.getPhLow())) ph = itemDetail.getPhLow() + " - ";
			if(Util.isNotNull(itemDetail.getPhHigh())) ph += itemDetail.getPhHigh();
			setTextView(R.id.item_detail_ph_label, ph);
			
			setTextView(R.id.item_detail_drought_tolerance_label, itemDetail.getDroughtTolerance());
			
			TextView mUSDA = (TextView) findViewById(R.id.item_detail_usda_site_label);
			mUSDA.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The symbol is read when the label is tapped, from the detail loaded at that
					// time.
					String url = USDA_URL + itemDetail.getSymbol();
					openURL(url);
				}
			});
			setTextView(R.id.item_detail_state_distribution_label, itemDetail.getStateDistribution());
			loadDistributionMap(itemDetail.getStateDistribution());
			
			refreshDetailViewNotes();
		}
	}
	
	/**
	 * Also runs after a note is added, so each label's text, colour and listener are set again on
	 * every call. With 3 photos the label is the string picked by Util.getString for the count 3,
	 * followed by " (3) ". A count of zero greys the label and removes its listener so it cannot
	 * be tapped.
	 */
	private void refreshDetailViewNotes() {
		if(itemDetail != null){
			int numOfPhotos = itemDetail.getNumOfPhotos();
			String t = "";
			t += getString(Util.getString(numOfPhotos, R.string.photo, R.string.photos));
			t += " (" + numOfPhotos + ") ";
			TextView mPhoto = (TextView) findViewById(R.id.item_detail_photos_label);
			mPhoto.setText(t);
			if(numOfPhotos > 0){
				mPhoto.setTextColor(Color.BLUE);
				mPhoto.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						startShowPhotoActivity();
					}
				});
			}else{
				mPhoto.setTextColor(getResources().getColor(R.color.gray_darker));
				mPhoto.setOnClickListener(null);
			}
			
			int numOfNotes = itemDetail.getNumOfNotes();
			t = "";
			t += getString(Util.getString(numOfNotes, R.string.note, R.string.notes));
			t += " (" + numOfNotes + ") ";
			TextView mNotes = (TextView) findViewById(R.id.item_detail_notes_label);
			mNotes.setText(t);
			if(numOfNotes > 0){
				mNotes.setTextColor(Color.BLUE);
				mNotes.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						ActivityNotes.startActivity(ActivityItemDetail.this, item, Constant.NOTE_LIST_SPECIES, ACTION_NOTES);
					}
				});
			}else{
				mNotes.setTextColor(getResources().getColor(R.color.gray_darker));
				mNotes.setOnClickListener(null);
			}
		}
	}
	
	private String getDisFileName(){
		// One cache file per item, e.g. id 42 gives "distr_42.png" in app-private storage.
		return "distr_" + item.getId() + ".png";
	}
	
	/**
	 * An empty distribution hides the image, and a cached file is shown at once. Otherwise a chart
	 * request is built and downloaded in the background, and the id is marked as loading so
	 * repeated refreshes start no second download.
	 */
	private void loadDistributionMap(String dis) {
		if(Util.isNull(dis)){
			mDis.setVisibility(View.GONE);
		}else{
			String fileName = getDisFileName();
			File file = getFileStreamPath(fileName);
			if(file.exists()){
				isInLoadingHash.remove(item.getId());
				Bitmap bitmap = Util.getBitmapFromFile(this, fileName);
				mDis.setImageBitmap(bitmap);
				mDis.setVisibility(View.VISIBLE);
			}else{
				if(!isInLoadingHash.containsKey(item.getId())){
					//start thread
					// distribution = "CA,MA,FL" http://chart.apis.google.com/chart?cht=t&chs=260x180&chtm=usa&chd=t:1,1,1&chld=FLMA&chco=ffffcc,00CCFF,009900
					String value = "";
					String state = "";
					// Quotes are stripped, and only trimmed tokens of exactly two characters are
					// kept. For example "CA, MA,Florida,FL" gives state "CAMAFL" and value
					// "1,1,1".
					String[] words = dis.replaceAll("\"", "").split(",");
					if(words != null && words.length >= 1){
						int cnt = 0;
						for (int i = 0; i < words.length; i++) {
							String s = Util.trim(words[i]);
							if(Util.isNull(s)) continue;
							if(s.length() != 2) continue;
							if(cnt > 0) {
								value += ",";
							}
							value += "1";
							state += s;
							cnt++;
						}
						String url = "";
						url += "http://chart.apis.google.com/chart?cht=t&chs=260x180&chtm=usa";
						url += "&chd=t:" + value;
						url += "&chld=" + state;
						url += "&chco=ffffcc,00CCFF,009900";
						mDis.setVisibility(View.VISIBLE);
						// Saves the image under fileName without a dialog; onImageSaverReady is
						// called when it is done.
						ImageSaver imageSaver = new ImageSaver(this, this, url, fileName, null);
						imageSaver.setShowDialog(false);
						imageSaver.start();
						isInLoadingHash.put(item.getId(), null);
					}
				}
			}
		}
	}

	@Override
	public void onImageSaverReady(String tag, Object tagData) {
		String fileName = getDisFileName();
		File file = getFileStreamPath(fileName);
		if(file.exists()){
			isInLoadingHash.remove(item.getId());
			Bitmap bitmap = Util.getBitmapFromFile(this, fileName);
			mDis.setImageBitmap(bitmap);
			mDis.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode){
			case ACTION_SAVE_LOC: onActivityResultMyLocation(resultCode, intent); break;
			case ACTION_ADD_NOTE: onActivityResultAddNote(resultCode, intent); break;
		}
	}

	/**
	 * The counts are updated locally instead of reloading the details: one more note, and one more
	 * photo when the note reports hasPhoto 1.
	 */
	private void onActivityResultAddNote(int resultCode, Intent intent) {
		if(intent == null || resultCode == RESULT_CANCELED || itemDetail == null) return;
		itemDetail.setNumOfNotes(itemDetail.getNumOfNotes() + 1);
		if(intent.getIntExtra("hasPhoto", 0) == 1){
			itemDetail.setNumOfPhotos(itemDetail.getNumOfPhotos() + 1);
		}
		refreshDetailViewNotes();
	}

	/**
	 * Coordinates are formatted with seven decimals, e.g. latitude 37.7749 gives "37.7749000", and
	 * the reply is handled under a_add_location.php in onSubmitReady.
	 */
	private void onActivityResultMyLocation(int resultCode, Intent intent) {
		if(intent == null || resultCode == RESULT_CANCELED) return;
		Address address = intent.getParcelableExtra("address");
		
		String p = Util.add("itemId", item.getId() + "");
		p += Util.add("latitude", Util.formatDouble(address.getLatitude(), "#,###,##0.0000000"));
		p += Util.add("longitude", Util.formatDouble(address.getLongitude(), "#,###,##0.0000000"));
		p += Util.add("formatedAddress", Util.addressToString(address));
		Submitter submitter = new Submitter(this, this, "a_add_location.php", p);
		Thread thread = new Thread(submitter);
		thread.start();
		showProgressDialog("Save location...", true);
	}
	
	/**
	 * Always opens with TYPE_SPECIES and waits for a result under the caller's request code.
	 */
	public static void startActivity(Activity activity, Item item, int requestCode){
		Intent intent = new Intent(activity, ActivityItemDetail.class);
		intent.putExtra("type", Constant.TYPE_SPECIES);
		intent.putExtra("item", item);
		activity.startActivityForResult(intent, requestCode);
	}
	
}
