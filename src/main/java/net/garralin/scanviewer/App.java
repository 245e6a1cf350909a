package net.garralin.scanviewer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Reads the settings that SettingActivity writes, and holds the one ad view that dialogs share.
 */
public class App extends Application {
	public boolean adEnabled = true;
	public AdView adView = null;

	// Off until set, as the settings screen first shows it.
	public static boolean isTransTop(SharedPreferences pref) {
		return pref.getBoolean("trans_top", false);
	}

	// On until set.
	public static boolean isContinueView(SharedPreferences pref) {
		return pref.getBoolean("continue_view", true);
	}

	// On until set.
	public static boolean isBookCountShow(SharedPreferences pref) {
		return pref.getBoolean("book_count_show", true);
	}

	// Unzip cache limit in MB.
	public static int getCacheSize(SharedPreferences pref) {
		return pref.getInt("cache_size", 100);
	}

	/**
	 * The charset is stored as the entry name of its menu id (e.g. "charset_euc_kr"), since a
	 * stored id number could change with the next build. Until one is chosen, or for a name this
	 * build lacks, it is R.id.charset_utf8.
	 */
	public static int getEncodingId(Context context, SharedPreferences pref) {
		String name = pref.getString("zip_encoding", "charset_utf8");
		int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
		return id != 0 ? id : R.id.charset_utf8;
	}

	/**
	 * Moves the shared ad view into layout, creating and loading it on first use.
	 */
	public void attachAd(ViewGroup layout) {
		if (adView == null) {
			adView = new AdView(this);
			adView.loadAd(new AdRequest.Builder().build());
		}
		ViewGroup parent = (ViewGroup) adView.getParent();
		if (parent != null) {
			parent.removeView(adView);
		}
		layout.addView(adView);
		adView.resume();
	}

	public void releaseAd() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}
}
