/*
 * ListActivity version of the same helpers: one progress dialog driven through a Handler, a
 * reusable date picker editing an EDate, form accessors, per-activity preferences, and intents for
 * dialing, SMS, email and URLs. Unlike ActivityBase it is not abstract, its progress dialog has no
 * cancel listener, and it adds an onUpdate hook. It also leaves out boolean preferences,
 * setTextHiddenNull, keyboard hiding, the app-disable flag and screen capture. The lifecycle
 * overrides close the dialog and drive httpThread the same way.
 */
package com.velberio.core;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityListBase extends ListActivity {
	/**
	 * Codes 1 and 2 stay inside baseHandler; subclass codes must use other values to reach
	 * onPostMessage.
	 */
	public static final int MESSAGE_DIALOG_CLOSE = 1;
	public static final int MESSAGE_DIALOG_POST_MESSAGE = 2;

	public static boolean isFirstCreated = true;

	/**
	 * Id shared by showDialog and onCreateDialog.
	 */
	private static final int DIALOG_ID_DATE_PICKER = 2;
	/**
	 * Set by showDatePicker and mutated in place by mDateSetListener.
	 */
	protected EDate pickDate;
	private DatePickerDialog datePicker;
	/**
	 * Only the most recent progress dialog is referenced; it is dismissed before a new one is
	 * shown.
	 */
	private ProgressDialog progressDialog;
	protected Thread httpThread;

	/**
	 * Bound to the looper of the thread that constructs the activity, so queued messages from any
	 * thread change the dialog on that thread.
	 */
	private Handler baseHandler = new Handler() {
	    @Override
		public void handleMessage(Message msg) {
	        if (msg != null) {
	            switch (msg.what) {
	            case MESSAGE_DIALOG_CLOSE:
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						}
						catch (RuntimeException ex) {}
					}
					break;
				case MESSAGE_DIALOG_POST_MESSAGE:
					if (msg.obj != null && msg.obj instanceof String) {
						if (progressDialog != null) {
							progressDialog.setMessage((String) msg.obj);
						}
					}
					break;
				default:
					// Codes other than 1 and 2 are forwarded with their payload unchanged.
					onPostMessage(msg.what, msg.obj);
					break;
				}
			}
		}
	};
	
	/**
	 * Show date picker dialog
	 * @param date com.velberio.core.EDate
	 */
	protected void showDatePicker(EDate date) {
		// Stored before showDialog because onCreateDialog builds the dialog from it the first
		// time.
		pickDate = date;
		if (datePicker != null) {
			// The cached dialog is reused by showDialog, so its date has to be refreshed here.
			datePicker.updateDate(pickDate.getYear(), pickDate.getMonth(), pickDate.getDay());
		}
		showDialog(DIALOG_ID_DATE_PICKER);
	}

	public void showProgressDialog(String message, boolean isCancelable) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// No cancel listener is set, so a user cancel just closes the dialog while
			// progressDialog still holds the reference.
			progressDialog = ProgressDialog.show(this, null, message, true, isCancelable);
		}
		catch(RuntimeException ex) {}
	}

	/**
	 * Event handler for post message
	 * @param what
	 * @param obj
	 */
	protected void onPostMessage(int what, Object obj) {
	}

	/**
	 * Broadcast message
	 * @param msgType
	 * @param objData
	 */
	public void postMessage(int msgType, Object objData) {
        // The message is queued, and the caller returns before the handler acts on it.
        try {
            Message msg = Message.obtain();
            msg.what = msgType;
            msg.obj = objData;
            baseHandler.sendMessage(msg);
        }
        catch (RuntimeException ex) {
        }
	}
	
	/**
	 * Post progress message
	 * @param msg
	 */
	public void postProgressMessage(String msg) {
		postMessage(MESSAGE_DIALOG_POST_MESSAGE, msg);
	}
	
	/**
	 * Close dialog
	 */
	public void closeDialog() {
		// The close is queued, so a dialog shown before the message is handled is the one that
		// gets dismissed.
		postMessage(MESSAGE_DIALOG_CLOSE, null);
	}

	public void showLoadingDialog() {
		showProgressDialog("loading...  please wait", true);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_ID_DATE_PICKER:
			// Needs a non-null pickDate; the month goes into the dialog and comes back through the
			// listener in the same zero-based form.
			datePicker = new DatePickerDialog(this, mDateSetListener, pickDate.getYear(), pickDate.getMonth(), pickDate.getDay());
			return datePicker;
		}
		return null;
	}

	/**
	 * Event handler for OnDateSet event in date picker dialog
	 * @param date
	 */
	protected void onDatePickerDateSet(EDate date) {
	}
	
	/**
	 * Overwrites pickDate's fields and marks it user-changed before calling onDatePickerDateSet;
	 * nothing happens if pickDate is null.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {	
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
		
	// helper function to display messages
	protected void displayError(String errorMessage) {
		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	}

	// helper function to display messages
	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showMessage(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Callback when text file load ready
	 * @param text
	 */
	public void onTextLoadReady(String text) {
	}

	public void onImageLoaderCallback(Bitmap bmp, Object data) {

	}

	/**
	 * Empty hook with four untyped parameters for subclasses to override.
	 */
	public void onUpdate(Object observable, Object observedData, Object observer, Object observerParameter) {
	}
			
	/**
	 * Broadcast onListItemClickEvent
	 * @param params
	 */
	public void onListItemClick(Object params) {
	}
	
	// ------------------------------- ACTIVITY LIFE CYCLE --------------------------------------------//

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (httpThread != null) {
			try {
				// Continues a thread suspended in onPause; a RuntimeException is caught and
				// ignored.
				httpThread.resume();
			}
			catch(RuntimeException ex){}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Queues the dialog close while the window still exists.
		closeDialog();
		if (httpThread != null) {
			try {
				httpThread.suspend();
			}
			catch(RuntimeException ex){}
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		closeDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDialog();
		if (httpThread != null) {
			try {
				// Only sets the thread's interrupt status; the field is then cleared so later
				// calls skip it.
				httpThread.interrupt();
			}
			catch (RuntimeException ex) {}
			httpThread = null;
		}
	}


	// ---------------------------------------- Form Handler ----------------------------------------------------------//

	protected void clear(int resId) {
		((EditText)findViewById(resId)).setText(null);
	}

	protected void clearCheckbox(int resId) {
		((CheckBox)findViewById(resId)).setChecked(false);
	}

	/**
	 * Position 0 selects the first adapter item.
	 */
	protected void clearSpinner(int resId) {
		((Spinner)findViewById(resId)).setSelection(0);
	}

	/**
	 * A wrong view type throws ClassCastException, and an id missing from the layout gives a
	 * NullPointerException.
	 */
	protected boolean getCheckBoxValue(int resId) {
		CheckBox mCheckBox = (CheckBox)findViewById(resId);
		return mCheckBox.isChecked();
	}

	public String getEditTextValue(int resId) {
		EditText mEditText = (EditText)findViewById(resId);
		return mEditText.getText().toString();
	}

	/**
	 * @param resId
	 * @param value
	 */
	public void setEditText(int resId, String value) {
		EditText mEditText = (EditText) findViewById(resId);
		mEditText.setText(value);
	}

	public void setTextView(int resId, String value) {
		TextView mTextView = (TextView) findViewById(resId);
		mTextView.setText(value);
	}

	/**
	 * Set view visibility
	 * @param resId
	 * @param isVisible
	 */
	public void setViewVisibility(int resId, boolean isVisible) {
		View view = findViewById(resId);
		if (isVisible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Set button enable
	 * @param resId
	 * @param enabled boolean
	 */
	public void setButtonEnabled(int resId, boolean enabled) {
		Button btn = (Button) findViewById(resId);
		btn.setEnabled(enabled);
	}

	/**
	 * True only when the stored value for the id is not above 0, and in that case 1 is saved.
	 * First call: 0, store 1, true. Later calls: 1, false.
	 */
	public boolean isFirstTimeAppRun(String id) {
		boolean result = true;
		int value = getPreferenceInt(id);
		if (value > 0) {
			result = false;
		}
		else {
			savePreference(id, 1);
		}
		return result;
	}

	protected void savePreference(String id, int value)	{
		// Per-activity preferences file, written synchronously by commit.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(id, value);
		editor.commit();
	}

	protected int getPreferenceInt(String id) {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		return settings.getInt(id, 0);
	}

	protected void savePreference(String id, String value) {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(id, value);
		editor.commit();
	}

	protected String getPreferenceString(String id) {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		return settings.getString(id, "");
	}

	public void dial(String phone) {
		if (!Util.isNull(phone)) {
			Uri phoneUri = Uri.fromParts("tel", phone, null);
			Intent intent = new Intent(Intent.ACTION_DIAL, phoneUri);
			this.startActivity(intent);
		}
	}

	/**
	 * The number goes into the smsto: URI as given; the body is added only when Util.isNull
	 * reports it as not null.
	 */
	public void sms(String phone, String message) {
		if (!Util.isNull(phone)) {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:"+phone));
			if (!Util.isNull(message)) {
				intent.putExtra("sms_body", message);
			}
			this.startActivity(intent);
		}
	}

	public void email(String[] to, String subject, String text) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		if (!Util.isNull(subject)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (!Util.isNull(text)) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		intent.setType("text/plain"); //plain mail format
		startActivity(intent);
	}

	/**
	 * Request code 0, and no result handling is defined here.
	 */
	public void openURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivityForResult(intent, 0);
	}

	/**
	 * Set event handler for OnClick event of cancel button
	 * @param resId
	 */
	protected void initCancelButton(int resId) {
		// A click finishes the activity with RESULT_CANCELED for any caller waiting on a result.
		View mCancelButton = findViewById(resId);
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}	
}
