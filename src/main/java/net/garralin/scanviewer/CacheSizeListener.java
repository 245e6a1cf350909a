/*
 * Seek bar listener for the cache size setting: each step is 50 MB, kept on SettingActivity and
 * shown in both size labels.
 */
package net.garralin.scanviewer;

import android.widget.SeekBar;

final class CacheSizeListener implements SeekBar.OnSeekBarChangeListener {
	final SettingActivity activity;

	CacheSizeListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Inverse of onCreate's progress = cacheSize / 50 - 1; stored only on back.
		activity.cacheSize = (progress + 1) * 50;
		// Progress 0 gives 50 MB, and progress 1 gives 100 MB, which is App.getCacheSize's
		// default.
		activity.cacheSizeView.setText(activity.cacheSize + " MB");
		activity.curCacheSizeView.setText(activity.cacheUsageText + " / " + activity.cacheSize + " MB");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
