package net.garralin.scanviewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import net.garralin.scanviewer.Utils.FileUtils;
import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.Utils.SortDialog;
import net.garralin.scanviewer.Utils.UnzipProgressDialog;
import net.garralin.scanviewer.adapter.ImageAdapter;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.BookDb;

/**
 * Lists the pages of the "book" extra, three to a row; a tapped page opens ViewerActivity. A zip
 * book is unzipped first and its pages are the images of the folder that comes back.
 */
public class SelectActivity extends AppCompatActivity {
	private Book book = null;
	// Page paths; null for a zip book until its unzip has finished.
	private ArrayList<String> images = null;
	private String folderPath = null;
	private UnzipProgressDialog unzipDialog = null;
	private ImageAdapter adapter = null;
	private RecyclerView recyclerView = null;
	private Toolbar toolBar = null;
	private final FileUtils pathHelper = new FileUtils();
	private final ImageUtils imageUtils = new ImageUtils();
	private SortDialog sortDialog = null;

	void onActionClick(View view) {
		if (sortDialog == null) {
			sortDialog = new SortDialog(this, view, book.sort, new SelectResultCallback(this));
			sortDialog.setOnDismissListener(new SelectDismissListener(this));
			sortDialog.show();
		}
	}

	void onDialogDismissed(DialogInterface dialog) {
		sortDialog = null;
	}

	void onItemClick(View view) {
		// ImageAdapter tags each image view with its index in images.
		int position = (Integer) view.getTag();
		Intent intent = new Intent(this, ViewerActivity.class);
		intent.putExtra("byNextView", false);
		intent.putExtra("continue", false);
		intent.putExtra("images", images);
		intent.putExtra("position", position);
		intent.putExtra("book", book);
		if (unzipDialog != null) {
			intent.putExtra("entriesRawName", unzipDialog.getPageData());
		}
		startActivity(intent);
	}

	// Stores the new sort order and lists the pages in it.
	void onResult(int sort) {
		book.sort = sort;
		new BookDb(this).updateSort(book);
		refresh();
	}

	/**
	 * Lists the pages again in the book's order. The header height follows the toolbar, so this
	 * runs once the toolbar is laid out. Until a zip book is unzipped the list stays empty.
	 */
	void refresh() {
		adapter.setTopPadding(toolBar.getBottom());
		if (folderPath != null) {
			images = pathHelper.listSortedFiles(folderPath, book.sort);
		}
		adapter.updateItems(this, images);
	}

	// Called as the unzip dialog closes.
	void onUnzipFinished(UnzipProgressDialog dialog, String path) {
		if (path != null) {
			folderPath = path;
			refresh();
		} else {
			// A null path means the unzip failed; the dialog's status text is shown instead.
			Toast.makeText(this, dialog.getStatusText(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		book = (Book) getIntent().getSerializableExtra("book");

		toolBar = findViewById(R.id.toolBar);
		setSupportActionBar(toolBar);
		setTitle(pathHelper.getFileName(Book.stripQuery(book.path)));
		toolBar.setNavigationIcon(R.drawable.ic_back);
		toolBar.setNavigationOnClickListener(view -> onBackPressed());
		imageUtils.adjustToolbarMargin(this);
		findViewById(R.id.tvSort).setOnClickListener(new SelectActionClickListener(this));

		recyclerView = findViewById(R.id.rvImages);
		if (App.isTransTop(ImageUtils.getPreferences(this))) {
			// The list runs under a see-through toolbar; the adapter's header keeps the first row
			// below it.
			toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMenuBackground));
			((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).removeRule(RelativeLayout.BELOW);
		}
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ImageAdapter(this, images, new SelectItemClickListener(this));
		recyclerView.setAdapter(adapter);

		if (book.type == ViewerActivity.TYPE_FOLDER) {
			folderPath = book.path;
		} else {
			unzipDialog = new UnzipProgressDialog(this, book, new SelectUnzipListener(this));
			unzipDialog.show();
		}
	}

	@Override
	protected void onPause() {
		// Stops the thumbnail loading; onResume starts it again through refresh.
		adapter.release(recyclerView);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		toolBar.post(new SelectRunnable(this));
	}
}
