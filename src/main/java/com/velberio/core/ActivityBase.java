/*
 * Abstract Activity base holding UI helpers that subclasses share. It manages one progress dialog
 * through a Handler and a reusable date picker that edits an EDate in place. It also offers form
 * accessors keyed by resource id, per-activity preferences, intents for dialing, SMS, email and
 * URLs, an app-wide disabled flag kept in a named preferences file, and screen capture. Any thread
 * calls postMessage, postProgressMessage or closeDialog, and the Handler later dismisses or
 * relabels the dialog, or passes other codes to onPostMessage. Lifecycle overrides close the
 * dialog on pause, stop and destroy, and drive the optional httpThread through resume, suspend and
 * interrupt.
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
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public abstract class ActivityBase extends Activity {
    /**
     * Codes 1 and 2 are handled by baseHandler itself and never reach onPostMessage, so subclass
     * message codes must use other values.
     */
    public static final int MESSAGE_DIALOG_CLOSE = 1;
    public static final int MESSAGE_DIALOG_POST_MESSAGE = 2;
    /**
     * Static, so one value is shared by every instance in the process.
     */
    public static boolean isFirstCreated = true;

    /**
     * Id passed to showDialog and matched again in onCreateDialog.
     */
    private static final int DIALOG_ID_DATE_PICKER = 2;
    /**
     * The date the picker edits in place; showDatePicker sets it before the dialog opens and
     * mDateSetListener mutates it when the user confirms.
     */
    protected EDate pickDate;
    /**
     * Cached after the first onCreateDialog, so later showDatePicker calls refresh its date
     * instead of building a new dialog.
     */
    private DatePickerDialog datePicker;
    /**
     * Only one progress dialog is tracked; showProgressDialog dismisses the previous one before
     * replacing this reference.
     */
    private ProgressDialog progressDialog;
    /**
     * Optional background thread that subclasses assign; onResume, onPause and onDestroy resume,
     * suspend and interrupt it.
     */
    protected Thread httpThread;

    /**
     * The Handler binds to the looper of the thread that constructs the activity, so messages
     * queued by postMessage from any thread run there and touch the dialog only on that thread.
     */
    private Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MESSAGE_DIALOG_CLOSE:
                        if (progressDialog != null) {
                            try {
                                // A RuntimeException from dismiss is caught and ignored, so
                                // closing never throws into the message loop.
                                progressDialog.dismiss();
                            } catch (RuntimeException ex) {
                            }
                        }
                        break;
                    case MESSAGE_DIALOG_POST_MESSAGE:
                        // Payloads that are not Strings, and a missing dialog, are ignored without
                        // effect.
                        if (msg.obj != null && msg.obj instanceof String) {
                            if (progressDialog != null) {
                                progressDialog.setMessage((String) msg.obj);
                            }
                        }
                        break;
                    default:
                        // Any other code is forwarded unchanged, e.g. postMessage(5, data) ends in
                        // onPostMessage(5, data) on the handler's thread.
                        onPostMessage(msg.what, msg.obj);
                        break;
                }
            }
        }
    };

    /**
     * Show date picker dialog
     *
     * @param date
     *         {com.velberio.core.EDate}
     */
    protected void showDatePicker(EDate date) {
        // Stored before showDialog because onCreateDialog reads pickDate when it builds the dialog
        // the first time.
        pickDate = date;
        // Managed dialogs are created once per id and then reused without calling onCreateDialog
        // again, so the new date must be pushed into the cached dialog here.
        if (datePicker != null) {
            datePicker.updateDate(pickDate.getYear(), pickDate.getMonth(), pickDate.getDay());
        }
        showDialog(DIALOG_ID_DATE_PICKER);
    }

    /**
     * Dismisses any open dialog, then shows an indeterminate one. The fourth argument true sets
     * indeterminate mode, and a user cancel runs onProgressDialogCancel. If dismiss or show throws
     * a RuntimeException, it is caught and progressDialog keeps its previous reference.
     */
    public void showProgressDialog(String message, boolean isCancelable) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(this, null, message, true, isCancelable, new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    onProgressDialogCancel(dialog);
                }
            });
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Empty hook; runs only when the user cancels a cancelable progress dialog.
     */
    protected void onProgressDialogCancel(DialogInterface dialog) {
    }

    /**
     * Uses the window token of the given field, so the soft keyboard of that window is hidden;
     * flags 0 adds no extra hide conditions.
     */
    protected void hideKeyboard(EditText mText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mText.getApplicationWindowToken(), 0);
    }

    /**
     * Event handler for post message
     *
     * @param what
     * @param obj
     */
    protected void onPostMessage(int what, Object obj) {
    }

    /**
     * Broadcast message
     *
     * @param what
     * @param obj
     */
    public void postMessage(int what, Object obj) {
        // Callable from any thread. The message is queued and handled later on the Handler's
        // looper, so the caller does not wait for the dialog to change.
        try {
            // Message.obtain takes an instance from the framework's message pool rather than
            // allocating one.
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            baseHandler.sendMessage(msg);
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Post progress message
     *
     * @param msg
     */
    public void postProgressMessage(String msg) {
        // The text changes only if a progress dialog exists at the moment the handler runs, not
        // when this is called.
        postMessage(MESSAGE_DIALOG_POST_MESSAGE, msg);
    }

    /**
     * Close dialog
     */
    public void closeDialog() {
        // The close is queued, so a dialog shown between this call and the handling of the message
        // is the one that gets dismissed.
        postMessage(MESSAGE_DIALOG_CLOSE, null);
    }

    public void showLoadingDialog() {
        // Cancelable, so backing out triggers onProgressDialogCancel.
        showProgressDialog("loading...  please wait", true);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the date picker id is built here; every other id returns null.
        switch (id) {
            case DIALOG_ID_DATE_PICKER:
                // Needs pickDate to be non-null, as set by showDatePicker. The listener writes
                // monthOfYear straight back, so EDate's month must use the dialog's zero-based
                // numbering for the round trip to agree.
                datePicker = new DatePickerDialog(this, mDateSetListener, pickDate.getYear(), pickDate.getMonth(), pickDate
                        .getDay());
                return datePicker;
        }
        return null;
    }

    /**
     * Event handler for OnDateSet event in date picker dialog
     *
     * @param date
     */
    protected void onDatePickerDateSet(EDate date) {
    }

    /**
     * Marks pickDate as user-changed, overwrites its fields, then calls onDatePickerDateSet with
     * the same object; a selection made while pickDate is null is dropped.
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
        // Errors use LENGTH_LONG, while showMessage uses LENGTH_SHORT.
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    // helper function to display messages
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * resId is resolved against this activity's resources.
     */
    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callback when text file load ready
     *
     * @param text
     */
    public void onTextLoadReady(String text) {
    }

    /**
     * Empty callback that subclasses override.
     */
    public void onImageLoaderCallback(Bitmap bmp, Object data) {

    }

    /**
     * Broadcast onListItemClickEvent
     *
     * @param params
     */
    public void onListItemClick(Object params) {
    }

    public void onContactSaveReady(Object saverObj) {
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
        // Continues a thread that onPause suspended; a RuntimeException from resume is caught and
        // ignored.
        if (httpThread != null) {
            try {
                httpThread.resume();
            } catch (RuntimeException ex) {}
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Queues a close while the window still exists; the looper handles the message afterwards.
        closeDialog();
        if (httpThread != null) {
            try {
                httpThread.suspend();
            } catch (RuntimeException ex) {}
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Posts another close, so the handler repeats dismiss on whichever dialog is tracked at
        // that time.
        closeDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialog();
        if (httpThread != null) {
            try {
                // interrupt only sets the interrupt status, and the thread stops only if its own
                // code reacts to it. Clearing the field makes later lifecycle calls skip the
                // thread.
                httpThread.interrupt();
            }
            catch (RuntimeException ex) {}
            httpThread = null;
        }
    }

    // ---------------------------------------- Form Handler ----------------------------------------------------------//

    protected void clear(int resId) {
        ((EditText) findViewById(resId)).setText(null);
    }

    protected void clearCheckbox(int resId) {
        ((CheckBox) findViewById(resId)).setChecked(false);
    }

    /**
     * Position 0 selects the first adapter item.
     */
    protected void clearSpinner(int resId) {
        ((Spinner) findViewById(resId)).setSelection(0);
    }

    /**
     * These form helpers cast findViewById directly, so an id of a different view type throws
     * ClassCastException and an id absent from the layout gives a NullPointerException.
     */
    protected boolean getCheckBoxValue(int resId) {
        CheckBox mCheckBox = (CheckBox) findViewById(resId);
        return mCheckBox.isChecked();
    }

    public String getEditTextValue(int resId) {
        EditText mEditText = (EditText) findViewById(resId);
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
     * Resolves the id, then delegates to the static overload.
     */
    public void setTextHiddenNull(int resId, String value) {
        TextView mText = (TextView) findViewById(resId);
        setTextHiddenNull(mText, value);
    }

    /**
     * Hide the text view when value is null, otherwise show value in it
     *
     * @param mText
     *            {android.widget.TextView}
     * @param value
     *            {String}
     */
    static public void setTextHiddenNull(TextView mText, String value) {
        // When Util.isNull reports the value as null, the view becomes GONE, taking no layout
        // space, and its old text stays unchanged.
        if (Util.isNull(value)) {
            mText.setVisibility(View.GONE);
        } else {
            mText.setText(value);
            mText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set view visibility
     *
     * @param resId
     * @param isVisible
     */
    public void setViewVisibility(int resId, boolean isVisible) {
        // false uses GONE rather than INVISIBLE, so the surrounding layout closes the gap.
        View view = findViewById(resId);
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Set button enable
     *
     * @param resId
     * @param enabled
     *            boolean
     */
    public void setButtonEnabled(int resId, boolean enabled) {
        Button btn = (Button) findViewById(resId);
        btn.setEnabled(enabled);
    }

    /**
     * Returns true only on the first call for an id. The first call reads the default 0, stores 1
     * and returns true; the next call reads 1 and returns false. The preferences are per activity,
     * so the same id in another activity is counted separately.
     */
    public boolean isFirstTimeAppRun(String id) {
        boolean result = true;
        int value = getPreferenceInt(id);
        if (value > 0) {
            result = false;
        } else {
            savePreference(id, 1);
        }
        return result;
    }

    protected void savePreference(String id, boolean value) {
        // getPreferences opens a file private to this activity class, and commit writes it
        // synchronously before returning.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(id, value);
        editor.commit();
    }

    protected boolean getPreferenceBoolean(String id) {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // A key that was never saved reads as false.
        return settings.getBoolean(id, false);
    }

    protected void savePreference(String id, int value) {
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
        // A key that was never saved gives an empty string rather than null.
        return settings.getString(id, "");
    }

    public void dial(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        if (!Util.isNull(phone)) {
            Uri phoneUri = Uri.fromParts("tel", phone, null);
            Intent intent = new Intent(Intent.ACTION_DIAL, phoneUri);
            this.startActivity(intent);
        }
    }

    public void sms(String phone, String message) {
        if (!Util.isNull(phone)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // The number is appended to the smsto: URI as given, and the optional body travels in
            // the sms_body extra.
            intent.setData(Uri.parse("smsto:" + phone));
            if (!Util.isNull(message)) {
                intent.putExtra("sms_body", message);
            }
            this.startActivity(intent);
        }
    }

    /**
     * ACTION_SEND with type text/plain lets the user pick any app that handles plain-text sends;
     * the recipient array is put in as given.
     */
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

    public void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Started for a result with request code 0, although no onActivityResult is defined here.
        startActivityForResult(intent, 0);
    }

    /**
     * Set event handler for OnClick event of cancel button
     *
     * @param resId
     */
    protected void initCancelButton(int resId) {
        // Finishes with RESULT_CANCELED, so an activity that started this one for a result sees
        // the cancellation.
        View mCancelButton = findViewById(resId);
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    //--------------------------- ENABLE/DISABLE APP ------------------------------//

    private static final String PREF_SHARED_FILE_NAME = "pref_shared_properties";
    /**
     * The flag sits in a named shared file rather than per-activity preferences, so every activity
     * of the app reads the same value.
     */
    private static final String PREF_KEY_IS_DISABLED = "pref_key_is_disabled";

    /**
     * Static writer behind doEnableApp and doDisableApp; commit stores the value synchronously.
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

    public static final boolean isAppDisabled(Context context) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_SHARED_FILE_NAME, Context.MODE_PRIVATE);
        // Never set means the app counts as enabled.
        return pref.getBoolean(PREF_KEY_IS_DISABLED, false);
    }

    /**
     * Shows the alert only when the flag is set, and returns at once while the dialog stays open.
     * Enable clears the flag and shows a toast; Keep Disabled finishes this activity.
     */
    public void checkIfAppDisabled(int appNameResId, int messageResId) {
        if (isAppDisabled(this)) {
            // Show alert message
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            final String appName = Util.getResourceString(this, appNameResId);
            // For example, an app name of Notes gives the title "Notes" is Disabled.
            final String title = "\"" + appName + "\" is Disabled";
            alert.setTitle(title);
            String text = Util.getResourceString(this, messageResId);
            text += "\n\n";
            text += "To enable, press \"Enable\"\n";
            alert.setMessage(text);

            alert.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    doEnableApp();
                    showMessage("\"" + appName + "\" is enabled");
                }
            });

            alert.setNegativeButton("Keep Disabled", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    dialog.dismiss();
                    finish();
                }
            });

            alert.show();
        }
    }

    //------------UTILITY-----------------//

    public void captureScreen(String imageFileName) {
        // Enables the drawing cache on the content root, draws into a canvas with no bitmap, then
        // reads the cached bitmap and hands it to Util.writeBitmapToFile. A RuntimeException is
        // logged with Log.d and no toast appears. The drawing cache is left enabled afterwards.
        try {
            final Canvas tempCanvas = new Canvas();
            final View root = findViewById(android.R.id.content);
            root.setDrawingCacheEnabled(true);
            root.draw(tempCanvas);
            final Bitmap bitmap = root.getDrawingCache();

            // Write image file
            Util.writeBitmapToFile(this, imageFileName, bitmap);

            showMessage("Screen captured");
        } catch (RuntimeException ex) {
            Log.d(ex);
        }
    }

}
