/*
 * Creates a new group or renames an existing one, depending on whether a "group" extra was
 * supplied. Saving trims the name and posts it to a_add_group.php on a background Submitter
 * thread. The reply comes back through onSubmitReady. A positive id closes the screen with
 * RESULT_OK so the caller can reload, while -1 means the name is already taken and the screen
 * stays open.
 */
package com.velberio.plant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.velberio.core.ActivityBase;
import com.velberio.core.Util;
import com.velberio.plant.model.ItemGroup;

public class ActivityGroupAdd extends ActivityBase implements SubmitterHandler {

	private EditText mName;

	private ItemGroup group;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.group_add);

		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.app_icon);

		Intent intent = getIntent();
		if (intent != null) {
			group = intent.getParcelableExtra("group");
		}
		
		initCancelButton(R.id.group_add_back_button);
		
		mName = (EditText) findViewById(R.id.group_add_name_text);
		// A null group means add mode; otherwise the field starts with the current name so it can
		// be edited.
		if (group != null) {
			mName.setText(group.getName());
		}
		
		View mSave = findViewById(R.id.group_add_save_button);
		mSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();
				doSubmit();
			}
		});
	}
	
	private void hideKeyboard() {
		hideKeyboard(mName);
	}

	private void doSubmit() {
		String name = Util.trim(mName.getText().toString());
		// Because the name is trimmed first, a name of only spaces is rejected here too.
		if (Util.isNull(name)) {
			showMessage("Please enter the the name");
			return;
		}
		String params = "";
		params += Util.add("name", name);
		// Sending groupId turns the same server page from adding into renaming.
		if (group != null) {
			params += Util.add("groupId", group.getId());
		}
		httpThread = new Thread(new Submitter(this, this, "a_add_group.php", params));
		httpThread.start();
		if (group == null) {
			showMessage("Add group ...");
		} else {
			showMessage("Rename group ...");			
		}
	}

	@Override
	public void onSubmitReady(Submitter submitter, String content) {
		closeDialog();
		// The reply is read as an integer id. For example, "42" counts as success and "-1" as a
		// duplicate name. Any other result only closes the dialog and leaves the form open for
		// another try.
		int id = Util.toInt(content);
		if (id > 0) {
			if (group == null) {
				showMessage("Group added");				
			} else {
				showMessage("Rename saved");				
			}
			doFinish();
		}
		else if (id == -1) {			
			showMessage("Group name already exists");
		}
	}
	
	private void doFinish() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Pass null for group to add a new one, or an existing group to rename it.
	 */
	public static void startAddGroupActivity(Activity activity, ItemGroup group,
			int requestCode) {
		Intent intent = new Intent(activity, ActivityGroupAdd.class);
		intent.putExtra("group", group);
		activity.startActivityForResult(intent, requestCode);
	}

}
