/*
 * A base map activity for other screens to extend. It wires a map view and its zoom controls,
 * switches between street, satellite and street-view modes, and keeps the map's center, zoom,
 * spans and mode in the activity's private preferences: onStop writes them and initSavedPref reads
 * them back. One progress dialog is shown directly, but it is closed or relabelled only through
 * messages posted to a Handler, so worker threads can drive it. Codes other than the two dialog
 * codes go on to onPostMessage. Lifecycle callbacks close that dialog and pause, resume or
 * interrupt httpThread, and the rest are empty hooks and helpers for widgets, intents, typed
 * preferences and an app-wide disabled flag.
 */
package com.velberio.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

public class ActivityMapBase extends MapActivity {
	/**
	 * Message codes that baseHandler handles itself; any other what value is forwarded to
	 * onPostMessage, so subclass codes must avoid 1 and 2.
	 */
	public static final int MESSAGE_DIALOG_CLOSE = 1;
	public static final int MESSAGE_DIALOG_POST_MESSAGE = 2;
	/**
	 * File and key for the app-wide disabled flag, read and written through getSharedPreferences
	 * rather than the per-activity preferences used elsewhere.
	 */
	private static final String PREF_SHARED_FILE_NAME = "pref_shared_properties";
	private static final String PREF_KEY_IS_DISABLED = "pref_key_is_disabled";
	/**
	 * Keys under which saveMapPref stores the map state in this activity's own preferences;
	 * initSavedPref reads back position, zoom and mode, but not the two spans.
	 */
	protected static final String PREF_ZOOM_LEVEL = "pref_zoom_level";
	protected static final String PREF_LATITUDE = "pref_latitude";
	protected static final String PREF_LONGITUDE = "pref_longitude";
	protected static final String PREF_MAP_MODE = "pref_map_mode";
	protected static final String PREF_LAT_SPAN = "pref_lat_span";
	protected static final String PREF_LON_SPAN = "pref_lon_span";

	public static boolean isFirstCreated = true;

	protected MyMapViewBase mMapView;
	/**
	 * Selected map mode: 0 street, 1 satellite, 2 street view. It is also the checked row in the
	 * mode dialog and the value persisted under PREF_MAP_MODE.
	 */
	private int mapModeId;
	private ProgressDialog progressDialog;
	
	/**
	 * Created lazily by getOverlayMarker and added to the map's overlays only on that first call.
	 */
	private OverlayMarker overlayMarker;
	/**
	 * Drawable resource for the marker; zero or a negative value falls back to the platform star
	 * drawable.
	 */
	protected int resIdMapMarker;
	private DatePickerDialog datePicker;
	private static final int DIALOG_ID_DATE_PICKER = 2;
	/**
	 * Date being edited by the picker; the date-set listener writes the chosen values back into
	 * this same object.
	 */
	protected EDate pickDate;
	/**
	 * Worker thread that onPause suspends, onResume resumes and onDestroy interrupts and clears.
	 */
	protected Thread httpThread;

	/**
	 * Call this after the content view is set, because both ids are looked up in it; mMapView
	 * stays null until then, and most map methods here use it.
	 */
	protected void initMapView(int resIdMapView, int resIdMapZoom) {
		mMapView = (MyMapViewBase) findViewById(resIdMapView);
		mMapView.init(this);

		LinearLayout zoomLayout = (LinearLayout) findViewById(resIdMapZoom);
		View zoomView = mMapView.getZoomControls();
		zoomLayout.addView(zoomView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mMapView.displayZoomControls(true);
	}

	/**
	 * The double overload goes through GeoUtil.toPoint. The int overload passes its values
	 * straight to GeoPoint, which takes microdegrees, for example 37500000 for 37.5 degrees.
	 */
	protected void moveTo(double latitude, double longitude) {
		moveTo(GeoUtil.toPoint(latitude, longitude));
	}

	protected void moveTo(int latitude, int longitude) {
		moveTo(new GeoPoint(latitude, longitude));
	}

	protected void moveTo(GeoPoint point) {
		// animateTo pans to the point rather than jumping, and invalidate requests a redraw.
		mMapView.getController().animateTo(point);
		mMapView.invalidate();
	}

	protected void zoom(int zoomLevel) {
		mMapView.getController().setZoom(zoomLevel);
		mMapView.invalidate();
	}

	/**
	 * Empty hooks for subclasses to override.
	 */
	public void onLongPressOnMap(GeoPoint point) {
	}

	public void onPan(MotionEvent ev) {
	}

	public void onZoom() {
	}

	/**
	 * MapActivity requires this method; returning false reports that no route is displayed.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	public MapView getMMapView() {
		return mMapView;
	}

	/**
	 * The dialog preselects the current mapModeId. Picking the same row only dismisses the dialog;
	 * picking another row stores it and re-applies the mode. The array resource's order must match
	 * the cases in changeMapMode.
	 */
	public void showMapModeDialog(final int resIdTitle, final int resArrayMapMode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(resIdTitle);
		builder.setSingleChoiceItems(resArrayMapMode, mapModeId, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (mapModeId != item) {
						mapModeId = item;
						changeMapMode();
					}
					dialog.dismiss();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * An id other than 0, 1 or 2 leaves the map as it is, but mapModeId keeps that value and is
	 * still saved in onStop.
	 */
	private void changeMapMode() {
		switch (mapModeId) {
			case 0: // normal street map
				mMapView.setSatellite(false);
				mMapView.setStreetView(false);
				break;
			case 1: // satellite map
				mMapView.setSatellite(true);
				mMapView.setStreetView(false);
				break;
			case 2: // street view map
				mMapView.setSatellite(false);
				mMapView.setStreetView(true);
				break;
			default:
				break;
		}
	}

	/**
	 * The first call builds the marker from resIdMapMarker, so that id must be set before then;
	 * later changes to it do not affect the existing marker.
	 */
	public OverlayMarker getOverlayMarker() {
		if (overlayMarker != null) {
			return overlayMarker;
		}

		if (resIdMapMarker <= 0) {
			resIdMapMarker = android.R.drawable.btn_star;
		}

		Drawable drawable = getResources().getDrawable(resIdMapMarker);
		overlayMarker = new OverlayMarker(this, drawable);
		mMapView.getOverlays().add(overlayMarker);
		return overlayMarker;
	}

	/**
	 * The dialog is closed by a posted message rather than dismissed here. The map state is then
	 * saved so initSavedPref can restore it next time.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		closeDialog();
		saveMapPref();
	}

	/**
	 * Nothing is written when getMapCenter returns null. Coordinates and spans are stored as
	 * microdegree ints, and commit writes them synchronously.
	 */
	private void saveMapPref() {
		GeoPoint center = mMapView.getMapCenter();
		if (center != null) {
			SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			int level = mMapView.getZoomLevel();
			editor.putInt(PREF_ZOOM_LEVEL, level);
			editor.putInt(PREF_LATITUDE, center.getLatitudeE6());
			editor.putInt(PREF_LONGITUDE, center.getLongitudeE6());
			editor.putInt(PREF_MAP_MODE, mapModeId);
			editor.putInt(PREF_LAT_SPAN, mMapView.getLatitudeSpan());
			editor.putInt(PREF_LON_SPAN, mMapView.getLongitudeSpan());
			editor.commit();
		}
	}

	/**
	 * Every key defaults to 0, and 0 is treated as "nothing saved": zoom applies only when
	 * positive, and mode applies only when above 0, so street mode is never re-applied here.
	 */
	protected void initSavedPref() {
		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);

		int lat = settings.getInt(PREF_LATITUDE, 0);
		int lon = settings.getInt(PREF_LONGITUDE, 0);
		// Both values must be nonzero, so a center saved exactly on the equator or the prime
		// meridian does not move the map.
		if (lat != 0 && lon != 0) {
			moveTo(lat, lon);
		}

		int zoomLevel = settings.getInt(PREF_ZOOM_LEVEL, 0);
		if (zoomLevel > 0) {
			zoom(zoomLevel);
		}

		int mapMode = settings.getInt(PREF_MAP_MODE, 0);
		if (mapMode > 0) {
			mapModeId = mapMode;
			changeMapMode();
		}
	}

	protected void onTapMarker(int index) {
	}

	/**
	 * On the first call datePicker is null, and onCreateDialog builds the dialog from pickDate. On
	 * later calls showDialog reuses the cached dialog, so its date is updated here before showing
	 * it. date must not be null.
	 */
	protected void showDatePicker(EDate date) {
		pickDate = date;
		if (datePicker != null) {
			datePicker.updateDate(pickDate.getYear(), pickDate.getMonth(), pickDate.getDay());
		}
		showDialog(DIALOG_ID_DATE_PICKER);
	}

	/**
	 * Any earlier dialog is dismissed first, so only one is tracked. The dialog is indeterminate,
	 * and cancelling it calls onProgressDialogCancel. RuntimeExceptions from showing it are
	 * swallowed.
	 */
	public void showProgressDialog(String message, boolean isCancelable) {
		try {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
			this.progressDialog = ProgressDialog.show(ActivityMapBase.this, null, message, true, isCancelable, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						onProgressDialogCancel(dialog);
					}
				});
		}
		catch (RuntimeException e) {
		}
	}

	protected void onProgressDialogCancel(DialogInterface dialog) {
	}

	protected void hideKeyboard(EditText mText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mText.getApplicationWindowToken(), 0);
	}
	
	protected void onPostMessage(int what, Object obj) {
	}

	/**
	 * A Handler built without a Looper binds to the creating thread's looper, here the UI thread.
	 * Dialog changes therefore run on that thread even when postMessage is called from a worker.
	 */
	private Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what){
				case MESSAGE_DIALOG_CLOSE:
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						}
						catch (RuntimeException e) {
						}
					}
					break;
				case MESSAGE_DIALOG_POST_MESSAGE:
					// Only String payloads change the dialog text; other payloads for this code
					// are ignored.
					if ((msg.obj != null) && msg.obj instanceof String) {
						if (progressDialog != null) {
							progressDialog.setMessage((String) msg.obj);
						}
					}
					break;
				default:
					onPostMessage(msg.what, msg.obj);
					break;
				}
			}
		}
	};

	/**
	 * This can be called from worker threads. The message is handled later on baseHandler's
	 * thread, so closeDialog does not dismiss the dialog before it returns.
	 */
	public void postMessage(int what, Object obj) {
		try {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
			baseHandler.sendMessage(msg);
		} catch (RuntimeException e) {
		}
	}

	public void postProgressMessage(String msg) {
		postMessage(MESSAGE_DIALOG_POST_MESSAGE, msg);
	}

	public void closeDialog() {
		postMessage(MESSAGE_DIALOG_CLOSE, null);
	}

	public void showLoadingDialog() {
		showProgressDialog("loading...  please wait", true);
	}

	/**
	 * Copies the chosen date into pickDate, marks it as changed by the user, and passes that same
	 * object to onDatePickerDateSet. DatePicker months are zero-based, for example 0 for January.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (pickDate != null) {
					pickDate.setUserChanged(true);
					pickDate.setYear(year);
					pickDate.setMonth(monthOfYear);
					pickDate.setDay(dayOfMonth);
					onDatePickerDateSet(pickDate);
				}
			}
		};

	/**
	 * The activity calls this only the first time showDialog is used with an id, then caches the
	 * dialog, which is why showDatePicker updates datePicker itself. pickDate must be set before
	 * this runs; other ids get null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_ID_DATE_PICKER:
				datePicker = new DatePickerDialog(this, mDateSetListener, pickDate.getYear(), pickDate.getMonth(), pickDate.getDay());
				return datePicker;
		}
		return null;
	}

	protected void onDatePickerDateSet(EDate date) {
	}

	protected void displayError(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showMessage(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void onTextLoadReady(String content) {
	}

	public void onListItemClick(Object item) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Resumes the worker that onPause suspended; RuntimeExceptions from the call are swallowed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (httpThread != null) {
			try {
				httpThread.resume();
			}
			catch (RuntimeException e) {
			}
		}
	}

	/**
	 * The progress dialog is closed before the worker is suspended.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		closeDialog();

		if (httpThread != null) {
			try {
				httpThread.suspend();
			}
			catch (RuntimeException e) {
			}
		}
	}

	/**
	 * After interrupting, httpThread is cleared, so a later onResume or onPause does not touch it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDialog();

		if (httpThread != null) {
			try {
				httpThread.interrupt();
			}
			catch (RuntimeException e) {
			}
			httpThread = null;
		}
	}

	public void onImageLoaderCallback(Bitmap bitmap, Object object) {
	}

	public void onUpdate(Object observable, Object observedData, Object observer, Object observerParameter) {
	}

	/**
	 * These helpers assume the id exists in the current layout with the cast type; otherwise
	 * findViewById's null or the cast throws.
	 */
	protected void clear(int resId) {
		EditText mEditText = (EditText) findViewById(resId);
		mEditText.setText(null);
	}

	protected void clearCheckbox(int resId) {
		CheckBox mCheckBox = (CheckBox) findViewById(resId);
		mCheckBox.setChecked(false);
	}

	protected void clearSpinner(int resId) {
		Spinner spinner = (Spinner) findViewById(resId);
		spinner.setSelection(0);
	}

	protected boolean getCheckBoxValue(int resId) {
		CheckBox mCheckBox = (CheckBox) findViewById(resId);
		return mCheckBox.isChecked();
	}

	public String getEditTextValue(int resId) {
		EditText mEditText = (EditText) findViewById(resId);
		return mEditText.getText().toString();
	}

	public void setEditText(int resId, String value) {
		EditText mEditText = (EditText) findViewById(resId);
		mEditText.setText(value);
	}

	public void setTextView(int resId, String value) {
		TextView mTextView = (TextView) findViewById(resId);
		mTextView.setText(value);
	}

	public void setTextHiddenNull(int resId, String value) {
		TextView mText = (TextView) findViewById(resId);
		setTextHiddenNull(mText, value);
	}

	/**
	 * When Util.isNull reports the value as null, the view is hidden; otherwise the text is set
	 * and the view is made visible.
	 */
	public static void setTextHiddenNull(TextView mText, String value) {
		if (Util.isNull(value)) {
			mText.setVisibility(View.GONE);
		} else {
			mText.setText(value);
			mText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hiding uses GONE rather than INVISIBLE, so the hidden view takes no layout space.
	 */
	public void setViewVisibility(int resId, boolean isVisible) {
		View view = findViewById(resId);
		if (isVisible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	public void setButtonEnabled(int resId, boolean enabled) {
		Button btn = (Button) findViewById(resId);
		btn.setEnabled(enabled);
	}
	
	/**
	 * The first call for an id stores 1 and returns true, and every later call returns false. The
	 * count lives in this activity's own preferences, so the same id in another activity is
	 * tracked separately.
	 */
	public boolean isFirstTimeAppRun(String id) {
		int value = getPreferenceInt(id);
		if (value > 0) {
			return false;
		} else {
			savePreference(id, 1);
			return true;
		}
	}

	/**
	 * Typed preference helpers on this activity's private preferences. Reads default to false, 0
	 * and an empty string, and commit writes synchronously.
	 */
	protected void savePreference(String id, boolean value) {
		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(id, value);
		editor.commit();
	}

	protected boolean getPreferenceBoolean(String id) {
		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
		return settings.getBoolean(id, false);
	}

	protected void savePreference(String id, int value) {
		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(id, value);
		editor.commit();
	}

	protected int getPreferenceInt(String id) {
		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
		return settings.getInt(id, 0);
	}

	protected void savePreference(String id, String value) {
		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(id, value);
		editor.commit();
	}

	protected String getPreferenceString(String id) {
		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
		return settings.getString(id, "");
	}

	/**
	 * ACTION_DIAL opens the dialer with the tel: number filled in; it does not place the call.
	 */
	public void dial(String phone) {
		if (!Util.isNull(phone)) {
			Uri phoneUri = Uri.fromParts("tel", phone, null);
			Intent intent = new Intent(Intent.ACTION_DIAL, phoneUri);
			startActivity(intent);
		}
	}

	/**
	 * The smsto: URI carries the number, and the body extra is added only when a message is given.
	 */
	public void sms(String phone, String message) {
		if (!Util.isNull(phone)) {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:" + phone));
			if (!Util.isNull(message)) {
				intent.putExtra("sms_body", message);
			}
			startActivity(intent);
		}
	}

	/**
	 * Recipients are passed as given; subject and text are added only when present, and the type
	 * is text/plain.
	 */
	public void email(String[] to, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		if (!Util.isNull(subject)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (!Util.isNull(text)) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		intent.setType("text/plain");
		startActivity(intent);
	}

	/**
	 * The URL is opened for a result with request code 0, which this class does not handle.
	 */
	public void openURL(String url) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivityForResult(intent, 0);
	}

	/**
	 * The button ends the activity and reports RESULT_CANCELED to the caller.
	 */
	protected void initCancelButton(int resId) {
		View mCancelButton = findViewById(resId);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_CANCELED); // for cancel
					finish();
				}
			});
	}

	/**
	 * This uses a named shared file rather than getPreferences, so the flag applies to the whole
	 * app and not just to one activity.
	 */
	private static void doEnableDisableApp(Context context, boolean isDisabled) {
		SharedPreferences settings = context.getSharedPreferences(PREF_SHARED_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_KEY_IS_DISABLED, isDisabled);
		editor.commit();
	}

	public void doEnableApp() {
		doEnableDisableApp(this, false);
	}

	public void doDisableApp() {
		doEnableDisableApp(this, true);
	}

	/**
	 * Returns false when the flag was never written.
	 */
	public static final boolean isAppDisabled(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_SHARED_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(PREF_KEY_IS_DISABLED, false);
	}

	/**
	 * The dialog appears only when the flag is set. Enable clears the flag and keeps the activity
	 * open; Keep Disabled finishes it. show returns at once, so the caller continues while the
	 * dialog is up.
	 */
	public void checkIfAppDisabled(int appNameResId, int messageResId) {
		if (isAppDisabled(this)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			final String appName = Util.getResourceString(this, appNameResId);
			String title = "\"" + appName + "\" is Disabled";
			alert.setTitle(title);

			String t = Util.getResourceString(this, messageResId);
			t += "\n\n";
			t += "To enable, press \"Enable\"\n";
			alert.setMessage(t);

			alert.setPositiveButton("Enable",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						doEnableApp();
						showMessage("\"" + appName + "\" is enabled");
					}
				});
			alert.setNegativeButton("Keep Disabled",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finish();
					}
				});
			alert.show();
		}
	}

	// Saves the drawing cache of the content view to a file
	public void captureScreen(String imageFileName) {
		try {
			// The content view is drawn onto a canvas with no bitmap attached, and the file is
			// written from getDrawingCache after the cache is enabled. A RuntimeException is
			// logged, and no message is shown.
			Canvas tempCanvas = new Canvas();
			View root = findViewById(android.R.id.content);
			root.setDrawingCacheEnabled(true);
			root.draw(tempCanvas);
			Bitmap bitmap = root.getDrawingCache();
			Util.writeBitmapToFile(this, imageFileName, bitmap);
			showMessage("Screen captured");
		} catch (RuntimeException e) {
			Log.d(e);
		}
	}
}
