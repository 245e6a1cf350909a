/*
 * Shows a non-cancellable, centered, full-width dialog previewing where a Book was last read, with
 * its name, a thumbnail, and Cancel and Continue buttons. For a folder entry the image at the
 * latest path is decoded and rotated. For an archive entry the latest entry name is decoded from
 * hex with the configured charset, and its thumbnail comes from ThumbCache. If the item is null or
 * its file no longer exists, a toast is shown and the dialog closes itself shortly after through
 * DismissRunnable. A missing file also clears the matching saved latest-path preference.
 */
package net.garralin.scanviewer.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.Charset;

import net.garralin.scanviewer.R;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.ThumbCache;

public class ContinueDialog extends Dialog {
	private Context context = null;
	Book item = null;
	PathCallback listener = null;

	public ContinueDialog(Context context, Book item, final PathCallback listener) {
		super(context);
		this.context = context;
		this.item = item;
		this.listener = listener;
	}

	/**
	 * Dismissal is posted 100 ms later on a Handler tied to the current thread's Looper instead of
	 * being done directly inside onCreate.
	 */
	private void dismissLater() {
		Handler handler = new Handler();
		handler.postDelayed(new DismissRunnable(this), 100);
	}

	/**
	 * Package-visible wrapper around dismiss so that DismissRunnable can close the dialog.
	 */
	void close() {
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_continue_connect);
		this.setCancelable(false);

		// With no item the method returns here, so no image, name or button listeners are set.
		if (null == item) {
			Toast.makeText(this.context, R.string.error_finish, Toast.LENGTH_LONG).show();
			this.dismissLater();
			return;
		}
		Window window = getWindow();
		if (null != window) {
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
		// type 0 is a folder entry, otherwise the entry points into an archive
		if (item.type == 0) {
			final File dir = new File(item.latest);
			if (dir.exists()) {
				TextView textView = findViewById(R.id.tvName);
				textView.setText(dir.getName());

				ImageView imageView = findViewById(R.id.ivPhoto);
				// If ImageUtils returns no options, nothing is decoded and the image view keeps
				// its layout default.
				final BitmapFactory.Options options = ImageUtils.getDecodeOptions(item.latest, 512);
				if (options != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(item.latest, options);
					if (null == bitmap) {
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.invalid_image);
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
					else {
						// Only a successfully decoded bitmap is rotated; the placeholder is shown
						// fit-centered instead.
						bitmap = ImageUtils.rotateBitmap(item.latest, bitmap, true);
					}
					imageView.setImageBitmap(bitmap);
				}
			}
			else {
				// The folder is gone, so the stored latest_folder_path is cleared before the
				// dialog closes itself.
				SharedPreferences sp = ImageUtils.getPreferences(getContext());
				SharedPreferences.Editor sharedPreferences =  sp.edit();
				sharedPreferences.putString("latest_folder_path", null);
				sharedPreferences.apply();

				Toast.makeText(this.context, R.string.error_file_continue, Toast.LENGTH_LONG).show();

				this.dismissLater();
			}
		}
		else {
			// The stripped path is used to check that the file exists, while the full item.path
			// stays the ThumbCache key.
			final String zipPath = Book.stripQuery(item.path);
			final File zipFile = new File(zipPath);
			if (zipFile.exists()) {
				final Charset charset = ImageUtils.getCharset(ImageUtils.charsetId);
				// item.latest holds the entry name as hex bytes; when it is null or empty, name
				// and thumbnail stay unset but the buttons are still wired.
				if (item.latest!=null && item.latest.length() > 0) {
					final String latest = new String(ImageUtils.hexToBytes(item.latest), charset);
					final TextView textView = findViewById(R.id.tvName);
					textView.setText(latest);

					final ImageView imageView = findViewById(R.id.ivPhoto);
					final byte[] data = (new ThumbCache(context)).getThumb(item.path, item.latest);
					Bitmap bitmap = null;
					if (null != data) {
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
					else {
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.invalid_image);
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
					imageView.setImageBitmap(bitmap);
				}
			}
			else {
				SharedPreferences sp = ImageUtils.getPreferences(getContext());
				SharedPreferences.Editor sharedPreferences =  sp.edit();
				sharedPreferences.putString("latest_zip_path", null);
				sharedPreferences.apply();

				Toast.makeText(this.context, R.string.error_file_continue, Toast.LENGTH_LONG).show();

				this.dismissLater();
			}
		}

		// This runs on every path that does not return early, including the missing-file paths
		// that are waiting for delayed dismissal.
		TextView tvCancel = findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new CancelClickListener(this));

		TextView tvOK = findViewById(R.id.tvContinue);
		tvOK.setOnClickListener(new ContinueClickListener(this));
	}
}
