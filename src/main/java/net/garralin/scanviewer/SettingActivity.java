/*
 * Settings screen that loads stored preferences in onCreate, binds them to three switches, an
 * archive-encoding button, a cache-size seek bar and a cache-usage line, and wires a cache-delete
 * button and a license link. Switch changes are written to shared preferences at once and also
 * raise per-setting flags. On back, the cache size is saved and the flags go back to the caller as
 * intent extras, with RESULT_OK only if at least one flag is set. The encoding menu listener and
 * seek bar listener are each given this activity.
 */
package net.garralin.scanviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;

import net.garralin.scanviewer.Utils.DebugLog;
import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.Utils.FileUtils;

public class SettingActivity extends AppCompatActivity {
	/**
	 * Only the initial value; onCreate replaces it with the stored encoding id.
	 */
	int encodingId = R.id.charset_utf8;
	/**
	 * Returned as the updated_encoding extra and counted when onBackPressed chooses the result
	 * code.
	 */
	boolean encodingUpdated = false;
	/**
	 * Each is set by its switch handler once that switch is toggled, even if toggled back to its
	 * first state.
	 */
	private boolean transTopUpdated = false, continueViewUpdated = false, bookCountUpdated = false;
	/**
	 * Cache limit in MB; the seek bar works in 50 MB steps.
	 */
	int cacheSize = 100;
	/**
	 * Formatted current cache usage, shown before " / <limit> MB".
	 */
	String cacheUsageText = "";
	TextView cacheSizeView = null, curCacheSizeView = null;
	private final ImageUtils imageUtils = new ImageUtils();

	android.support.v7.view.menu.MenuBuilder.Callback menuItemListener = new EncodingMenuListener(this);
	private final FileUtils cacheManager = new FileUtils();

	/**
	 * Disabling alone keeps the normal colours, so the background and text are also set to the
	 * disabled colours.
	 */
	private void disableButton(Button button){
		button.setEnabled(false);
		button.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorDisableBackground));
		button.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorDisable));
	}

	// Position of the encoding item in R.menu.menu_zip_encoding
	public int encodingIndex(int res){
		// Must follow the item order of R.menu.menu_zip_encoding; unknown ids fall back to 0 so
		// showEncodingMenu always checks an existing item.
		switch (res){
			case R.id.charset_utf8: return 0;
			case R.id.charset_euc_kr: return 1;
			case R.id.charset_euc_jp: return 2;
			case R.id.charset_jis: return 3;
			case R.id.charset_iso1: return 4;
			case R.id.charset_iso2: return 5;
			case R.id.charset_iso3: return 6;
			case R.id.charset_iso4: return 7;
			case R.id.charset_iso5: return 8;
			case R.id.charset_iso6: return 9;
			case R.id.charset_iso7: return 10;
			case R.id.charset_iso8: return 11;
			case R.id.charset_iso9: return 12;
			case R.id.charset_big5: return 13;
			case R.id.charset_hkscs: return 14;
			case R.id.charset_gb18030: return 15;
			case R.id.charset_gbk: return 16;
			case R.id.charset_gb2312: return 17;
			default: return 0;
		}
	}
	/**
	 * Unknown ids fall back to the UTF-8 label, matching the fallback in encodingIndex.
	 */
	public int encodingLabelRes(int encodingId) {
		switch (encodingId){
			case R.id.charset_utf8: return R.string.charset_utf8;
			case R.id.charset_euc_kr: return R.string.charset_euc_kr;
			case R.id.charset_euc_jp: return R.string.charset_euc_jp;
			case R.id.charset_jis: return R.string.charset_jis;
			case R.id.charset_iso1: return R.string.charset_iso1;
			case R.id.charset_iso2: return R.string.charset_iso2;
			case R.id.charset_iso3: return R.string.charset_iso3;
			case R.id.charset_iso4: return R.string.charset_iso4;
			case R.id.charset_iso5: return R.string.charset_iso5;
			case R.id.charset_iso6: return R.string.charset_iso6;
			case R.id.charset_iso7: return R.string.charset_iso7;
			case R.id.charset_iso8: return R.string.charset_iso8;
			case R.id.charset_iso9: return R.string.charset_iso9;
			case R.id.charset_big5: return R.string.charset_big5;
			case R.id.charset_hkscs: return R.string.charset_hkscs;
			case R.id.charset_gb18030: return R.string.charset_gb18030;
			case R.id.charset_gbk: return R.string.charset_gbk;
			case R.id.charset_gb2312: return R.string.charset_gb2312;
			default: return R.string.charset_utf8;
		}
	}

	void onBackClick(View view) { onBackPressed(); }

	void onTransTopChanged(CompoundButton buttonView, boolean isChecked) {
		// apply() saves asynchronously; the value is stored right away, not when leaving the
		// screen.
		SharedPreferences.Editor editor = ImageUtils.getPreferences(this).edit();
		editor.putBoolean("trans_top", isChecked);
		editor.apply();
		transTopUpdated = true;
	}
	void onContinueViewChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor editor = ImageUtils.getPreferences(this).edit();
		editor.putBoolean("continue_view", isChecked);
		editor.apply();
		continueViewUpdated = true;
	}
	void onBookCountChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor editor = ImageUtils.getPreferences(this).edit();
		editor.putBoolean("book_count_show", isChecked);
		editor.apply();
		bookCountUpdated = true;
	}

	/**
	 * A new popup is built on each click; the current encoding is checked and given the icon, and
	 * selections go to menuItemListener.
	 */
	void showEncodingMenu(View selectView){
		android.support.v7.view.menu.MenuBuilder menuBuilder = new android.support.v7.view.menu.MenuBuilder(this);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_zip_encoding, menuBuilder);
		android.support.v7.view.menu.MenuPopupHelper optionsMenu = new android.support.v7.view.menu.MenuPopupHelper(this, menuBuilder, selectView);
		optionsMenu.setForceShowIcon(true);
		menuBuilder.setCallback(menuItemListener);
		MenuItem menuItem = menuBuilder.getItem(encodingIndex(encodingId));
		menuItem.setChecked(true);
		menuItem.setIcon(R.drawable.setting_zip_encoding);
		optionsMenu.show();
	}
	void clearCache(File targetDir, View selectView){
		// The label is reset before deleting, so it reads 0 MB even if the delete fails partway.
		cacheUsageText = "0 MB";
		curCacheSizeView.setText(cacheUsageText+" / "+ cacheSize +" MB");
		cacheManager.deleteDirectory(targetDir);
		// The emptied cache folder is recreated; failure is only logged.
		if(!targetDir.mkdirs()){
			DebugLog.logDebug("SettingActivity", "캐시 폴더 삭제후 생성 실패");
		}
		// The button stays disabled until the screen is recreated, so the cache cannot be cleared
		// twice in a row.
		selectView.setEnabled(false);
		disableButton((Button)selectView);
	}
	void openLicense(View selectView){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_open_source_license)));
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		SharedPreferences share = ImageUtils.getPreferences(this);
		SharedPreferences.Editor editor = share.edit();
		// The cache size is saved on every back press, but it has no result flag, so changing only
		// the cache size still returns RESULT_CANCELED.
		editor.putInt("cache_size", cacheSize);
		editor.apply();
		// The launching intent is reused to carry the update flags back to the caller.
		final Intent intent = getIntent();
		intent.putExtra("updated_encoding", encodingUpdated);
		intent.putExtra("updated_trans_top", transTopUpdated);
		intent.putExtra("updated_latest_used", continueViewUpdated);
		intent.putExtra("updated_book_count", bookCountUpdated);
		if(!encodingUpdated && !transTopUpdated && !continueViewUpdated && !bookCountUpdated) {
			setResult(Activity.RESULT_CANCELED);
		}else{
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		Toolbar toolbar = findViewById(R.id.toolBar);
		if(toolbar != null) {
			setSupportActionBar(toolbar);
			// 액션바 설정
			setTitle(getIntent().getAction());
			toolbar.setNavigationIcon(R.drawable.ic_back);
			toolbar.setNavigationOnClickListener(this::onBackClick);
		}
		imageUtils.adjustToolbarMargin(this);

		SharedPreferences pref = ImageUtils.getPreferences(this);
		boolean transActionBar = App.isTransTop(pref);
		boolean continueView = App.isContinueView(pref);
		boolean bookCount = App.isBookCountShow(pref);
		encodingId = App.getEncodingId(this, pref);
		cacheSize = App.getCacheSize(pref);

		Switch view;
		view = findViewById(R.id.stTransTop);
		view.setChecked(transActionBar);
		view.setOnCheckedChangeListener(this::onTransTopChanged);
		view = findViewById(R.id.stLatestUsed);
		view.setChecked(continueView);
		view.setOnCheckedChangeListener(this::onContinueViewChanged);
		view = findViewById(R.id.stImageCount);
		view.setChecked(bookCount);
		view.setOnCheckedChangeListener(this::onBookCountChanged);

    Button btEncoding = findViewById(R.id.btEncoding);
		btEncoding.setText(encodingLabelRes(encodingId));
		btEncoding.setOnClickListener(this::showEncodingMenu);

		cacheSizeView = findViewById(R.id.tvCacheSize);

		SeekBar seekBar = findViewById(R.id.sbCache);
		seekBar.setMax(9);
		// Maps MB to a step index, e.g. 100 / 50 - 1 = 1, and 500 gives the maximum of 9.
		seekBar.setProgress(cacheSize /50-1);
		seekBar.setOnSeekBarChangeListener(new CacheSizeListener(this));
		cacheSizeView.setText(cacheSize +" MB");

		File targetDir = cacheManager.getUnzipDir(this, null);
		// This local byte count hides the MB field, which is why the label below uses
		// this.cacheSize.
		long cacheSize;
		if(targetDir.exists()){
			cacheSize = cacheManager.getDirectorySize(targetDir);
			cacheUsageText = cacheManager.formatFileSize(cacheSize);
		}else{
			// A missing cache folder counts as empty, so the delete button is disabled below.
			cacheSize = 0L;
			cacheUsageText = "0 Byte";
		}
		curCacheSizeView = findViewById(R.id.tvCurCacheSize);

		curCacheSizeView.setText(cacheUsageText +" / "+ this.cacheSize +" MB");
		Button button = findViewById(R.id.btCacheDel);
		// The delete button only works when some cached bytes exist; the handler captures
		// targetDir.
		if(cacheSize > 0L) {
			button.setOnClickListener(v -> clearCache(targetDir, v));
		}else{
			button.setEnabled(false);
			disableButton(button);
		}

		TextView textView = findViewById(R.id.tvLicense);
		// Tapping the license text opens its URL in an external viewer through ACTION_VIEW.
		textView.setOnClickListener(this::openLicense);
	}
}
