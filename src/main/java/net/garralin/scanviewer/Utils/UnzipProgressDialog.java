/*
 * Progress dialog that shows a Book's thumbnail, query-free path and optional query key while an
 * UnzipTask runs. onCreate builds the views and then starts the task, which receives this dialog.
 * The task's entryData, resultPath and errorMessage are read through getPageData, getStatusText
 * and onDismissed. Any dismissal, by the cancel button or otherwise, reaches onDismissed, which
 * passes the result path to the UnzipListener.
 */
package net.garralin.scanviewer.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.garralin.scanviewer.R;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.QueryParams;
import net.garralin.scanviewer.store.ThumbCache;

public class UnzipProgressDialog extends Dialog {
    Context context;
    Book book;
    /**
     * Display name of the charset selected in ImageUtils, taken once in the constructor and used
     * to parse the book's query string.
     */
    String charsetName;
    private TextView messageView = null;
    private ProgressBar progressBar = null;
    private UnzipTask unzipTask = null;
    private UnzipListener listener = null;

    public UnzipProgressDialog(Context context, Book book, UnzipListener listener) {
        super(context);
        this.context = context;
        this.book = book;
        this.listener = listener;
        charsetName = ImageUtils.getCharset(ImageUtils.charsetId).displayName();
    }

    /**
     * The views are assigned in onCreate, so before that the call changes nothing. progress uses a
     * 0 to 100 scale, matching the bar's max.
     */
    final void updateProgress(String text, int progress) {
        if (messageView != null) messageView.setText(text);
        if (progressBar != null) progressBar.setProgress(progress);
    }

    /**
     * Returns the task's entryData, or a new empty list while the task does not exist yet, which
     * is the case until onCreate runs.
     */
    public ArrayList<byte[]> getPageData() {

        if (unzipTask != null)
            return unzipTask.entryData;
        else
            return new ArrayList<>();
    }

    /**
     * Returns an empty string until the task exists. After that it returns the task's
     * errorMessage, which onDismissed sets to the cancel text when the task left neither a result
     * nor an error.
     */
    public String getStatusText() {
        if (unzipTask != null)
            return unzipTask.errorMessage;
        else
            return "";
    }

    /**
     * Cancels the task with interruption allowed, closes the dialog and records the cancel text as
     * the status.
     */
    void onCancelClicked(View view) {
        if (unzipTask != null) {
            unzipTask.cancel(true);
        }
        dismiss();
        unzipTask.errorMessage = context.getString(R.string.unzip_cancel);
    }

    void onDismissed(DialogInterface dialog) {
        if (listener != null) {
            // No result and no error means the unzip did not finish
            if (unzipTask.resultPath == null && unzipTask.errorMessage == null)
                unzipTask.errorMessage = context.getString(R.string.unzip_cancel);
            // The listener runs on every dismissal; with a null resultPath, the reason can be read
            // from getStatusText.
            listener.onUnzipFinished(UnzipProgressDialog.this
                    , unzipTask.resultPath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, so the no-title request comes
        // first.
        setContentView(R.layout.dialog_progress);

        // Cancel button
        View v = findViewById(R.id.btCancel);
        v.setOnClickListener(view -> onCancelClicked(view));

        // Do not cancel on outside touch
        setCanceledOnTouchOutside(false);

        // Update file information
        ImageView imageView = this.findViewById(R.id.ivIcon);
        ThumbCache thumbCache = new ThumbCache(getContext());
        // The thumbnail is decoded on the calling thread at size 240, and invalid_image is used
        // when decoding fails.
        Bitmap bitmap = ImageUtils.loadItemBitmap(getContext(), thumbCache, book, true, 240);
        bitmap = (bitmap == null) ? BitmapFactory.decodeResource(context.getResources(), R.drawable.invalid_image) : bitmap;
        imageView.setImageBitmap(bitmap);

        TextView tv = this.findViewById(R.id.tvTitle);
        tv.setText(Book.stripQuery(book.path));

        // Set text on zipped image
        TextView tvInfo = this.findViewById(R.id.tvInfo);
        // Only books of type 2 have their path parsed; a non-empty key from the query is shown in
        // tvInfo, otherwise tvInfo keeps its layout text.
        if (book.type == 2) {
            QueryParams qp = Book.parseQuery(book.path, charsetName);
            if (qp.key != null && qp.key.length() > 0)
                tvInfo.setText(qp.key);
        }

        messageView = findViewById(R.id.tvMsg);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);
        // SRC_IN keeps the drawable's shape and replaces its colour with colorPrimary.
        progressBar.getProgressDrawable()
                .setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary),
                        PorterDuff.Mode.SRC_IN);

        // Set dialog size
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_VERTICAL);

            WindowManager.LayoutParams wlp = window.getAttributes();
            // Stretches the dialog to the full screen width, while the height stays as given by
            // the window attributes.
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
        }

        // The task starts only after every view is set up.
        unzipTask = new UnzipTask(this);
        unzipTask.execute();

        // The dismiss listener is attached after unzipTask is assigned, which onDismissed relies
        // on when it reads the task's fields.
        setOnDismissListener(dialog -> onDismissed(dialog));
    }
}
