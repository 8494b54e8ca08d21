/*
 * Shows one family record passed in an Intent: its scientific and common names, a genus count, an
 * optional image from the app's assets, and a button that browses the family's members.
 * startActivity packs the Item under the "item" key, and onCreate reads it back before touching
 * any view. If the item is missing, the screen closes at once. updateIcon needs both item and
 * mIcon set, which is why it runs after the view lookups.
 */
package com.velberio.plant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberio.core.Util;
import com.velberio.plant.model.Item;

public class ActivityFamily extends ActivityPlant {

	private TextView mSciName, mCommonName, mDetail;

	private ImageView mIcon;

	private Item item;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Window features must be requested before setContentView, or Android throws when the
		// content is set.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.family);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.app_icon);

		Intent intent = getIntent();
		if (intent != null) {
			item = intent.getParcelableExtra("item");
		}
		// This catches both a null Intent and an Intent without a readable "item" extra; the
		// return keeps the setup below from using a null item.
		if (item == null) {
			showMessage("Invalid item");
			finish();
			return;
		}

		mSciName = (TextView) findViewById(R.id.family_sci_name_label);
		mCommonName = (TextView) findViewById(R.id.family_common_name_label);
		mIcon = (ImageView) findViewById(R.id.family_icon);
		mDetail = (TextView) findViewById(R.id.family_detail_label);

		setTitle(getString(R.string.family));

		mSciName.setText(item.getSciName() + " ");
		mCommonName.setText(item.getCommonName());
		// The common-name row is hidden whenever Util.isNull reports the name missing, so no blank
		// row shows.
		if (Util.isNull(item.getCommonName())) {
			mCommonName.setVisibility(View.GONE);
		}
		// For example, a count of 12 shows as the genus label followed by ": (12)".
		mDetail.setText(getString(R.string.genus) + ": (" + item.getCnt() + ")");

		updateIcon();

		View mViewAll = findViewById(R.id.family_view_all_button);
		mViewAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityFamily.this.browseFamily(item.getSciName(), item);
			}
		});

	}

	private void updateIcon() {
		// The asset path comes from the scientific name; for example "Rosaceae" gives
		// "img/Rosaceae_360_360.png". A null drawable hides the view instead of showing an empty
		// frame.
		String fileName = "img/" + item.getSciName() + "_360_360.png";
		Drawable img = ActivityListItemAdapter.getImageFromAsset(this, fileName);
		if (img == null) {
			mIcon.setVisibility(View.GONE);
		} else {
			mIcon.setImageDrawable(img);
			mIcon.setVisibility(View.VISIBLE);
		}
	}

	public static void startActivity(Activity activity, Item item,
			int requestCode) {
		Intent intent = new Intent(activity, ActivityFamily.class);
		intent.putExtra("item", item);
		activity.startActivityForResult(intent, requestCode);
	}

}
