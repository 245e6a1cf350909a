/*
 * Robolectric tests that drive SettingActivity through its views and check what reaches the
 * preferences from ImageUtils.getPreferences and the result the activity sets. Each test launches
 * a fresh activity and changes one group of settings: the three switches, the zip name encoding,
 * the cache size bar, the cache delete button or the license link. Checks on stored values and
 * result codes come after onBackPressed. Where a value is stored, a second launch confirms the
 * activity reads it back.
 */
package net.garralin.scanviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuInflater;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import net.garralin.scanviewer.Utils.FileUtils;
import net.garralin.scanviewer.Utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * setup() takes the activity through create, start and resume, so its views are bound and
	 * their listeners set before any click.
	 */
	private SettingActivity launch() {
		return Robolectric.buildActivity(SettingActivity.class, new Intent("Settings")).setup().get();
	}

	/**
	 * Read through the application context, so values can still be checked after the activity has
	 * been left with back.
	 */
	private SharedPreferences prefs() {
		return ImageUtils.getPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void switchesAreStoredAndReportedOnBack() {
		SettingActivity activity = launch();
		activity.findViewById(R.id.stTransTop).performClick();
		activity.findViewById(R.id.stLatestUsed).performClick();
		activity.findViewById(R.id.stImageCount).performClick();
		// The preference and result-Intent assertions below are made only after this call.
		activity.onBackPressed();

		// Defaults are off, on, on; one click flips each.
		assertTrue(prefs().getBoolean("trans_top", false));
		assertFalse(prefs().getBoolean("continue_view", true));
		assertFalse(prefs().getBoolean("book_count_show", true));
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		assertTrue(result.getBooleanExtra("updated_trans_top", false));
		assertTrue(result.getBooleanExtra("updated_latest_used", false));
		assertTrue(result.getBooleanExtra("updated_book_count", false));
		// A default of true means an absent extra would fail here, so the activity must put
		// updated_encoding as an explicit false when the encoding is unchanged.
		assertFalse(result.getBooleanExtra("updated_encoding", true));

		// A new instance must set its switches from the stored preferences.
		SettingActivity reopened = launch();
		assertTrue(((android.widget.Switch) reopened.findViewById(R.id.stTransTop)).isChecked());
		assertFalse(((android.widget.Switch) reopened.findViewById(R.id.stLatestUsed)).isChecked());
	}

	@Test
	public void pickingEucKrIsStoredAndReported() {
		SettingActivity activity = launch();
		Button button = activity.findViewById(R.id.btEncoding);
		button.performClick();
		// The popup calls this callback with the menu showEncodingMenu builds.
		MenuBuilder menu = new MenuBuilder(activity);
		// Inflating the real menu resource gives an item carrying the charset_euc_kr id, which the
		// listener receives as if the user had picked it.
		new MenuInflater(activity).inflate(R.menu.menu_zip_encoding, menu);
		activity.menuItemListener.onMenuItemSelected(menu, menu.findItem(R.id.charset_euc_kr));
		// The button label changes on selection, before back is pressed.
		assertEquals("EUC-KR", button.getText().toString());
		activity.onBackPressed();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("updated_encoding", false));
		Context context = RuntimeEnvironment.getApplication();
		// The stored value goes through App.getEncodingId to a menu id and then through
		// ImageUtils.getCharset to a Charset, so this checks the whole lookup from preferences.
		assertEquals(Charset.forName("EUC-KR"), ImageUtils.getCharset(App.getEncodingId(context, prefs())));
		SettingActivity reopened = launch();
		assertEquals("EUC-KR", ((Button) reopened.findViewById(R.id.btEncoding)).getText().toString());
	}

	@Test
	public void cacheSizeFromBarIsStoredOnBack() {
		SettingActivity activity = launch();
		SeekBar bar = activity.findViewById(R.id.sbCache);
		bar.setProgress(3);
		assertEquals("200 MB", ((TextView) activity.findViewById(R.id.tvCacheSize)).getText().toString());
		// The usage text pairs the measured cache contents with the new limit; nothing was written
		// here, so it reads "0 Byte".
		assertEquals("0 Byte / 200 MB", ((TextView) activity.findViewById(R.id.tvCurCacheSize)).getText().toString());
		// An empty cache leaves nothing to delete.
		assertFalse(activity.findViewById(R.id.btCacheDel).isEnabled());
		activity.onBackPressed();

		assertEquals(200, prefs().getInt("cache_size", 0));
		// No switch or encoding change: nothing to report.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// On a new launch the stored 200 maps back to bar position 3.
		assertEquals(3, ((SeekBar) launch().findViewById(R.id.sbCache)).getProgress());
	}

	@Test
	public void clearCacheEmptiesUnzipFolder() throws Exception {
		// With null, getUnzipDir gives the cache folder that the activity measures and clears. A
		// non-empty file there makes the delete button start enabled.
		File dir = new FileUtils().getUnzipDir(RuntimeEnvironment.getApplication(), null);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "page.png"))) {
			out.write(new byte[2048]);
		}
		SettingActivity activity = launch();
		Button button = activity.findViewById(R.id.btCacheDel);
		assertTrue(button.isEnabled());
		button.performClick();

		// Only the folder's contents go; the directory itself must remain.
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);
		assertFalse(button.isEnabled());
		// After clearing, the text reads "0 MB" rather than the "0 Byte" shown for a cache that
		// was empty at launch.
		assertEquals("0 MB / 100 MB", ((TextView) activity.findViewById(R.id.tvCurCacheSize)).getText().toString());
	}

	@Test
	public void licenseLinkStartsViewIntent() {
		SettingActivity activity = launch();
		activity.findViewById(R.id.tvLicense).performClick();

		// Returns the Intent given to startActivity without starting anything.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.url_open_source_license), intent.getDataString());
	}
}
