/*
 * Fills the dialog according to the Book's type. Type 0 decodes the cover file from disk at up to
 * 512 pixels with EXIF rotation and shows its folder. Other types parse item.path as a query to
 * get the name and read the cover thumbnail from ThumbCache. It also attaches the app's ad view
 * when ads are enabled, pausing it on dismiss, or releases it otherwise. None of the bitmaps here
 * go through the ImageUtils cache.
 */
package net.garralin.scanviewer.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.Charset;

import net.garralin.scanviewer.App;
import net.garralin.scanviewer.R;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.QueryParams;
import net.garralin.scanviewer.store.ThumbCache;

/**
 * Shows a Book's name and thumbnail before continuing. It is not cancelable, so only the two
 * buttons close it, and each calls one callback method; without a Book it closes at once.
 */
public class PreviewDialog extends Dialog {
    private Activity activity = null;
    private Book item = null;
    private ItemCallback callback = null;

    public PreviewDialog(Activity activity, Book item, ItemCallback callback) {
        super(activity);

        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }

    /**
     * Reports the cancel before dismissing; with a null callback it only dismisses.
     */
    void onCancelClick(View view) {
        if (this.callback != null) {
            this.callback.onCancelled();
        }
        this.dismiss();
    }

    /**
     * Hands back the same Book that was given to the constructor.
     */
    void onContinueClick(View view) {
        if (this.callback != null) {
            this.callback.onContinue(this.item);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_next_view);
        setCancelable(false);

        if (this.item == null) {
            // dismiss() has no effect until show() has finished, so it is posted.
            getWindow().getDecorView().post(this::dismiss);
            return;
        }

        // Centres the dialog and stretches it to the full screen width.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        // Ads follow the App flag. When it is on, the ad view goes into layoutAd and is paused
        // when the dialog closes; when it is off, the space is hidden and the ad is released.
        App app = (App) activity.getApplication();
        LinearLayout layoutAd = findViewById(R.id.layoutAd);
        if (app.adEnabled) {
            app.attachAd(layoutAd);
            this.setOnDismissListener(dialog -> {
                //광고 일시정지
                app.adView.pause();
            });
        } else {
            layoutAd.setVisibility(View.GONE);
            app.releaseAd();
        }


        // Type 0 reads the cover as a plain file path.
        if (this.item.type == 0) {
            File f = new File(this.item.cover);
            if (f.exists()) {
                TextView tv = findViewById(R.id.tvName);
                // The name shown is the path of the folder that holds the cover.
                tv.setText(f.getParent());

                ImageView iv = findViewById(R.id.ivPhoto);
                // Decodes at up to 512 pixels on the long side, then rotates by EXIF. recycle is
                // true because the unrotated copy is not used again. If no size can be read, the
                // image view keeps its layout default.
                BitmapFactory.Options options = ImageUtils.getDecodeOptions(this.item.cover, 512);
                if (options != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(this.item.cover, options);
                    iv.setImageBitmap(ImageUtils.rotateBitmap(this.item.cover, bitmap, true));
                }
            } else {
                // A missing cover only shows a toast; the dialog stays open with both buttons.
                Toast.makeText(activity, R.string.error_file_continue, Toast.LENGTH_LONG).show();
            }
        } else {
            // The query in item.path is parsed with the name of the saved charset.
            Charset charset = ImageUtils.getCharset(ImageUtils.charsetId);
            QueryParams qroot = Book.parseQuery(this.item.path, charset.displayName());
            String name = new FileUtils().getParentPath(qroot.value);
            // When getParentPath gives an empty string, the name falls back to the query key, or
            // to its path when the key is null or empty.
            if (name.length() <= 0) {
                name = qroot.key != null && qroot.key.length() > 0 ? qroot.key : qroot.path;
            }

            TextView tv = findViewById(R.id.tvName);
            tv.setText(name);

            // The thumbnail is looked up by the book path and the cover entry; when none is
            // stored, the image view is left as laid out.
            ThumbCache thumbcache = new ThumbCache(this.activity);
            byte[] thumb = thumbcache.getThumb(this.item.path, this.item.cover);
            if (thumb != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
                ImageView iv = findViewById(R.id.ivPhoto);
                iv.setImageBitmap(bitmap);
            }
        }

        // The listeners are set last, so the early return for a null item leaves both buttons
        // without handlers.
        TextView tv = findViewById(R.id.tvCancel);
        tv.setOnClickListener(this::onCancelClick);

        tv = findViewById(R.id.tvContinue);
        tv.setOnClickListener(this::onContinueClick);
    }
}
