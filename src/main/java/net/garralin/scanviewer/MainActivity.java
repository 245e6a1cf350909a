/*
 * Launcher that sets up screen metrics and the toolbar, then asks for storage access. Only a grant
 * builds the pager and wires the four toolbar views, whose clicks all reach onActionClick. Until
 * then pagerAdapter is null, and onResult and onActivityResult work on its two pages. The sort
 * dialog and the settings screen both return here: a sort choice is stored and re-sorts both
 * lists, and a settings result applies only the flags it sets.
 */
package net.garralin.scanviewer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;

import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.Utils.PermissionCallback;
import net.garralin.scanviewer.Utils.PermissionHelper;
import net.garralin.scanviewer.Utils.SortDialog;
import net.garralin.scanviewer.adapter.SectionPagerAdapter;
import net.garralin.scanviewer.store.DataSyncTask;

/**
 * Launcher screen: tab 0 lists image folders, tab 1 zip files. Nothing is listed or scanned until
 * the storage permission is granted.
 */
public class MainActivity extends AppCompatActivity {
	// Must differ from PermissionHelper's request codes (100, 101).
	private final static int REQUEST_SETTING = 1;

	/**
	 * When the running or last sync started; 0 until the first one. BookFragment compares it with
	 * prev_sync_time to hide the zip progress.
	 */
	long syncStartTime = 0;
	/**
	 * This holds the last task started and is kept after it ends, so startSync can read its
	 * finished flag.
	 */
	DataSyncTask syncTask = null;
	/**
	 * Supplies display metrics and the toolbar margin, both used in onCreate.
	 */
	private final ImageUtils imageUtils = new ImageUtils();
	private PermissionHelper permissionHelper = null;
	/**
	 * Null until initPages runs after the permission is granted.
	 */
	private SectionPagerAdapter pagerAdapter = null;
	private ViewPager viewPager = null;
	private Toolbar toolbar = null;
	/**
	 * Non-null only while the sort dialog is open, so a second tap on sort opens no second dialog.
	 */
	private SortDialog sortDialog = null;

	/**
	 * Starts a DataSyncTask unless one is still running.
	 */
	void startSync() {
		// With no task yet, or a finished one, a new sync starts. A running one is left alone, and
		// syncStartTime keeps its own start.
		if (syncTask != null && !syncTask.finished) {
			return;
		}
		// Stamped before the task starts, so the time is already set when the task begins
		// reporting.
		syncStartTime = System.currentTimeMillis();
		syncTask = new DataSyncTask(this);
		syncTask.execute();
	}

	/**
	 * Reached from ViewActionClickListener, which initPages sets on the sort, setting and two tab
	 * views.
	 */
	void onActionClick(View view) {
		switch (view.getId()) {
			case R.id.tvSort:
				if (sortDialog == null) {
					// The saved order preselects the dialog, and it is 0 until a sort has been
					// chosen.
					int sort = ImageUtils.getPreferences(this).getInt("book_sort", 0);
					sortDialog = new SortDialog(this, view, sort, new MainResultCallback(this));
					sortDialog.setOnDismissListener(new MainDismissListener(this));
					sortDialog.show();
				}
				break;
			case R.id.tvSetting:
				// SettingActivity shows the action as its title.
				Intent intent = new Intent(this, SettingActivity.class);
				intent.setAction(getString(R.string.action_setting));
				// The answer comes back in onActivityResult under REQUEST_SETTING.
				startActivityForResult(intent, REQUEST_SETTING);
				break;
			case R.id.tvTabFolder:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tvTabZip:
				viewPager.setCurrentItem(1);
				break;
		}
	}

	/**
	 * MainDismissListener calls this, which lets the next sort tap open a new dialog.
	 */
	void onDialogDismissed(DialogInterface dialog) {
		sortDialog = null;
	}

	// The sort dialog's choice. Both lists are rebuilt from their books, as sortBooks packs rows.
	void onResult(int sort) {
		SharedPreferences.Editor editor = ImageUtils.getPreferences(this).edit();
		editor.putInt("book_sort", sort);
		editor.apply();
		pagerAdapter.firstPage.loadBooks();
		pagerAdapter.firstPage.sortBooks();
		pagerAdapter.secondPage.loadBooks();
		pagerAdapter.secondPage.sortBooks();
	}

	/**
	 * Half alpha (0x80) when trans_top is on, otherwise fully opaque. mutate keeps the alpha
	 * change off other users of the same drawable.
	 */
	private void applyTransTop() {
		boolean transTop = App.isTransTop(ImageUtils.getPreferences(this));
		toolbar.getBackground().mutate().setAlpha(transTop ? 0x80 : 0xFF);
	}

	/**
	 * The selected tab is drawn at full alpha and the other at half.
	 */
	private void selectTab(int position) {
		findViewById(R.id.tvTabFolder).setAlpha(position == 0 ? 1f : 0.5f);
		findViewById(R.id.tvTabZip).setAlpha(position == 1 ? 1f : 0.5f);
	}

	// The continue button shows only with the setting on and a latest book of that list.
	private void updateContinue(BookFragment fragment, String latestKey) {
		SharedPreferences pref = ImageUtils.getPreferences(this);
		String latest = pref.getString(latestKey, null);
		// A stored empty path counts as no latest book.
		fragment.adapter.setLatestVisible(App.isContinueView(pref) && latest != null && latest.length() > 0);
	}

	/**
	 * Runs only from onGranted, so the lists are never built without storage access.
	 */
	private void initPages() {
		pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Marks the first tab for the page the pager starts on.
		selectTab(0);
		View.OnClickListener listener = new ViewActionClickListener(this);
		findViewById(R.id.tvSort).setOnClickListener(listener);
		findViewById(R.id.tvSetting).setOnClickListener(listener);
		findViewById(R.id.tvTabFolder).setOnClickListener(listener);
		findViewById(R.id.tvTabZip).setOnClickListener(listener);
	}

	private final PermissionCallback permissionCallback = new PermissionCallback() {
		@Override
		public void onGranted() {
			initPages();
		}

		@Override
		public void onDenied(ArrayList<String> permissionList) {
			// A denial closes the screen, since neither list can be shown without storage.
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PermissionHelper sees every result first. The settings result is acted on below only
		// with RESULT_OK.
		permissionHelper.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK) {
			SharedPreferences pref = ImageUtils.getPreferences(this);
			// Each extra applies only the setting that changed. The charset id is read again from
			// its stored entry name.
			if (data.getBooleanExtra("updated_encoding", false)) {
				ImageUtils.charsetId = App.getEncodingId(this, pref);
			}
			if (data.getBooleanExtra("updated_trans_top", false)) {
				applyTransTop();
			}
			if (data.getBooleanExtra("updated_latest_used", false)) {
				// Each page checks its own key: page 0 the latest folder, page 1 the latest zip.
				updateContinue(pagerAdapter.firstPage, "latest_folder_path");
				updateContinue(pagerAdapter.secondPage, "latest_zip_path");
			}
			if (data.getBooleanExtra("updated_book_count", false)) {
				// Rebinding the shelves lets their count label follow the new book_count_show
				// value.
				pagerAdapter.firstPage.adapter.notifyDataSetChanged();
				pagerAdapter.secondPage.adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen values first: the toolbar margin and the lists read them.
		imageUtils.initDisplayMetrics(this);
		setContentView(R.layout.activity_main);

		// The toolbar is looked up before the margin and transparency calls, which act on it.
		toolbar = findViewById(R.id.toolBar);
		setSupportActionBar(toolbar);
		imageUtils.adjustToolbarMargin(this);
		applyTransTop();

		permissionHelper = new PermissionHelper(this)
				.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
				.setDialogText(getString(R.string.permission_title), getString(R.string.permission_message))
				.setCallback(permissionCallback);
		// The lists appear only when permissionCallback reports a grant.
		permissionHelper.checkPermissions();
	}
}
