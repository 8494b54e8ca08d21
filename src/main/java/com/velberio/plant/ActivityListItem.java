/*
 * Lists the items of a Search, such as families, genera, species, group members or search results,
 * fetching pages on background threads and appending them to the adapter. loadItem sets the
 * search's start offset and starts a SubmitterSearch. onSubmitReady accepts only the latest
 * fetch's reply, records the total from the first reply after a reset, and appends the rows.
 * checkAndLoadMore requests the next page from the current list size while rows are missing and no
 * fetch thread is alive. Sorting and filtering clear the list and total and reload from offset 0.
 */
package com.velberio.plant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velberio.core.Log;
import com.velberio.core.Util;
import com.velberio.plant.model.Constant;
import com.velberio.plant.model.Item;

import java.util.ArrayList;
import java.util.List;

public class ActivityListItem extends ActivityPlant implements SubmitterHandler, AdapterView.OnItemClickListener {

	private static final int ACTION_FILTER = 1;
	private ActivityListItemAdapter mRowAdapter;
	private int totalAvailable;
	private Search search;
	private boolean isDesc = false;
	/**
	 * -1 means no sort chosen yet; it is passed to the sort dialog as the checked option, so
	 * nothing starts checked.
	 */
	private int sortedId = -1;
	private SubmitterSearch loading;// the latest fetch; replies of fetches it replaced are dropped
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.list_item);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.app_icon);
		
		mRowAdapter = new ActivityListItemAdapter(this);
		ListView mListView = (ListView) findViewById(R.id.list_item_listview);
		mListView.setAdapter(mRowAdapter);
		mListView.setFocusable(true);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		
		Intent intent = getIntent();
		if(intent != null){
			search = intent.getParcelableExtra("search");
		}
		// With no Search in the intent, the families are listed.
		if(search == null) search = new Search(Constant.TYPE_FAMILY);

		setTitle(getTitleString());
		loadItem(0);
	}
	
	public void checkAndLoadMore() {
		// For example, with 20 rows loaded and a total of 55, this fetches from offset 20; with
		// all rows loaded, or a fetch still running, it does nothing.
		if(mRowAdapter.getListSize() < totalAvailable){
			if(httpThread == null || !httpThread.isAlive()){
				loadItem(mRowAdapter.getListSize());
			}
		}
	}
	
	private void loadItem(int limitStart) {
		// No extra parameters are sent; the request is built from the search object and its new
		// offset.
		String p = "";
		search.setLimitStart(limitStart);
		SubmitterSearch sub = new SubmitterSearch(this, this, p, search);
		loading = sub;
		// Kept in the field so checkAndLoadMore can tell whether a fetch is still in flight.
		httpThread = new Thread(sub);
		httpThread.start();
		setProgressBarIndeterminateVisibility(true);
	}
	
	public void onSubmitReady(Submitter submitter, String content) {
		// A sort or filter replaces loading, so an older fetch's reply is dropped instead of
		// mixing its rows into the new list.
		if(submitter != loading) return;
		closeDialog();
		setProgressBarIndeterminateVisibility(false);
		SubmitterSearch subSearch = (SubmitterSearch) submitter;
		List<Item> list = subSearch.getItemList();
		// The total is taken only while it is below 1, that is, from the first reply after a
		// reset; later pages keep it and leave the title alone.
		if(totalAvailable < 1){
			totalAvailable = subSearch.getTotalAvailable();
			setTitle(getTitleString(totalAvailable, search));
		}
		mRowAdapter.addList(list);
		mRowAdapter.notifyDataSetChanged();
		if(mRowAdapter.getCount() < 1){
			showMessage("Not found");
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Item item = mRowAdapter.getMyItem(position);
		if(item != null){
			// A family opens its screen, a genus is browsed by scientific name, and a search,
			// species or group row opens item detail. Any other type ignores the click.
			switch(search.getType()){
				case Constant.TYPE_FAMILY: ActivityFamily.startActivity(this, item, 0); break;
				case Constant.TYPE_GENUS: browseGenus(item.getSciName(), null); break;
				case Constant.TYPE_SEARCH_GROUP:
				case Constant.TYPE_SEARCH:
				case Constant.TYPE_SPECIES: ActivityItemDetail.startActivity(this, item, 0); break;
			}
		}
	}

	public int getTotalAvailable() {
		return totalAvailable;
	}
	public void setTotalAvailable(int totalAvailable) {
		this.totalAvailable = totalAvailable;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.list_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = true;
		if(item != null){
			switch (item.getItemId()) {
				case R.id.menu_search_sort_asce : isDesc = false; showSortDialog(); break;
				case R.id.menu_search_sort_desc : isDesc = true; showSortDialog(); break;
				case R.id.menu_list_item_filter: ActivityFilter.startActivity(this, search.getSearchTerm(), ACTION_FILTER); break;
			}
			// The base class also sees every selection, including those handled above, and its
			// answer is returned.
			ok = super.onOptionsItemSelected(item);
		}
		return ok;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case ACTION_FILTER: onActivityResultFilter(resultCode, data); break;
		}
	}
	
	protected void onActivityResultFilter(int resultCode, Intent data){
		// Only a non-empty term reloads. The list and total are cleared first, so the next reply
		// sets a fresh total and title.
		if(resultCode == RESULT_CANCELED || data == null) return;
		String term = data.getStringExtra("term");
		if(Util.isNotNull(term)){
			mRowAdapter.setItemList(new ArrayList());
			totalAvailable = 0;
			mRowAdapter.notifyDataSetChanged();
			search.setSearchTerm(term);
			loadItem(0);
		}
	}
	
	/**
	 * Index 0 orders by scientific name and 1 by common name, and isDesc adds " desc"; e.g. index
	 * 1 descending gives "Common_Name desc".
	 */
	private void sort(int item) {
		String t = null;
		switch(item){
			case 0: t = "Scientific_Name"; break;
			case 1: t = "Common_Name"; break;
		}
		if(isDesc)t += " desc";
		Log.d(t);
		search.setOrderBy(t);
		sortedId = item;
		totalAvailable = 0;
		mRowAdapter.setItemList(new ArrayList());
		loadItem(0);
	}
	
	private void showSortDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sort_by);
		// The dialog marks the current sort, and a tap sorts and closes it.
		builder.setSingleChoiceItems(R.array.list_item_sort_by_option, sortedId, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	sort(item);
		    	dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	public String getTitleString() {
		String s;
		switch(search.getType()){
			case Constant.TYPE_GENUS: s = titleAdd(search.getFamily()) + "Genus" ; break;
			case Constant.TYPE_SPECIES: s = titleAdd(search.getGenus()) + "Species" ; break;
			case Constant.TYPE_SEARCH_GROUP: s = "Group: " + search.getGroupName(); break;
			case Constant.TYPE_FAMILY: s = "Families"; break;
			case Constant.TYPE_SEARCH: s = "Search..."; break;
			default: s = "Result";
		}
		return s;
	}
	
	/**
	 * For example TYPE_SPECIES with genus "Acer" and a total of 12 gives "Acer - Species: (12)".
	 */
	public String getTitleString(int total, Search search) {
		String s;
		switch(search.getType()){
			case Constant.TYPE_GENUS: s = titleAdd(search.getFamily()) + "Genus (" + total + ")"; break;
			case Constant.TYPE_SPECIES: s = titleAdd(search.getGenus()) + "Species: (" + total + ")"; break;
			case Constant.TYPE_SEARCH_GROUP: s = "Group: " + search.getGroupName() + " (" + total + ")"; break;
			case Constant.TYPE_FAMILY: s = "Families: (" + total + ")"; break;
			case Constant.TYPE_SEARCH: s = "Search Result: (" + total + ")"; break;
			default: s = "Result";
		}
		return s;
	}
	
	private String titleAdd(String value) {
		// For example "Rosaceae" gives "Rosaceae - ", and a null or empty value gives an empty
		// prefix.
		return Util.isNull(value) ? "" : value + " - ";
	}

	public Search getSearch(){
		return search;
	}

}
