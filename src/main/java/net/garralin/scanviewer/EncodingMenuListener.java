/*
 * Handles a pick from the zip charset menu. The chosen id becomes SettingActivity's encodingId and
 * labels its button. It is saved to preferences at once, and encodingUpdated marks the change for
 * the settings result.
 */
package net.garralin.scanviewer;

import android.content.SharedPreferences;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.widget.Button;

import net.garralin.scanviewer.Utils.ImageUtils;

final class EncodingMenuListener implements MenuBuilder.Callback {
	final SettingActivity activity;

	EncodingMenuListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		activity.encodingId = item.getItemId();
		((Button) activity.findViewById(R.id.btEncoding)).setText(activity.encodingLabelRes(activity.encodingId));
		// Stored by entry name, as App.getEncodingId reads it back.
		SharedPreferences.Editor editor = ImageUtils.getPreferences(activity).edit();
		// The entry name, not the id number, goes in the preference, so the lookup in App still
		// works after ids are renumbered.
		editor.putString("zip_encoding", activity.getResources().getResourceEntryName(activity.encodingId));
		editor.apply();
		activity.encodingUpdated = true;
		// True marks the item as handled.
		return true;
	}

	@Override
	public void onMenuModeChange(MenuBuilder menu) {

	}
}
