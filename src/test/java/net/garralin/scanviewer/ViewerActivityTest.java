/*
 * Robolectric tests of ViewerActivity reading books of three generated PNG pages in a temporary
 * folder. setUp stores two such books in BookDb and puts both on BookFragment.currentEntry, so the
 * viewer has a following book to offer after the last page. launch builds the extras the viewer
 * reads, sets display metrics, starts the activity and idles the main looper. Tests then tap at
 * screen fractions, drag the pager or call popup listeners directly. They check the page counter,
 * the width of the shown bitmap, dialogs, and what BookDb and ThumbCache hold after pause.
 */
package net.garralin.scanviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import net.garralin.scanviewer.Utils.ContinueDialog;
import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.Utils.PreviewDialog;
import net.garralin.scanviewer.Utils.TouchImageView;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.BookDb;
import net.garralin.scanviewer.store.Shelf;
import net.garralin.scanviewer.store.ThumbCache;

/**
 * NATIVE mode makes Bitmap encode and decode real pixels, which the width checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BookDb db;
	private Book book, next;
	/**
	 * Kept so tearDown can destroy whatever activity a test launched; it stays null if none was
	 * launched.
	 */
	private ActivityController<ViewerActivity> controller;

	// pages p1..p3 of a book are 400, 410 and 420 px wide, so the shown page can be told by its width
	private Book makeBook(String name, int type) throws Exception {
		File dir = tmp.newFolder(name);
		for (int i = 1; i <= 3; i++) {
			// Worked example: i=1 gives 400 px, i=2 gives 410 px and i=3 gives 420 px, all 600 px
			// tall.
			Bitmap bitmap = Bitmap.createBitmap(390 + i * 10, 600, Bitmap.Config.ARGB_8888);
			try (FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		Book b = new Book();
		// A type-1 book's path is the folder path plus ".zip", while launch still points its
		// images at the folder itself.
		b.path = type == 0 ? dir.getAbsolutePath() : dir.getAbsolutePath() + ".zip";
		b.cover = dir.getAbsolutePath() + "/p1.png";
		b.count = 3;
		b.type = type;
		// Stored so the viewer and the assertions can read the book back by its path.
		db.insertBook(b, 0);
		return b;
	}

	@Before
	public void setUp() throws Exception {
		db = new BookDb(RuntimeEnvironment.getApplication());
		book = makeBook("book1", 0);
		next = makeBook("book2", 0);
		// Robolectric's native graphics must first decode on this thread, not on the viewer's loader thread
		BitmapFactory.decodeFile(book.cover);
		// The field is static, so each test replaces it. The first test expects next, the book
		// after book on this shelf, to be offered at the end.
		BookFragment.currentEntry = new Shelf();
		BookFragment.currentEntry.books.addAll(Arrays.asList(book, next));
	}

	@After
	public void tearDown() {
		// stops the image loader thread before the folders go
		if (controller != null) controller.pause().stop().destroy();
	}

	private ActivityController<ViewerActivity> launch(Book b, String folder, int position, ArrayList<byte[]> rawNames) {
		ArrayList<String> images = new ArrayList<>();
		// Pages are named from folder, not b.path, so a zip book can be given the folder that
		// holds its pages.
		for (int i = 1; i <= 3; i++) images.add(folder + "/p" + i + ".png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class);
		intent.putExtra("images", images);
		intent.putExtra("position", position);
		intent.putExtra("book", b);
		// Null for folder books; for a zip book, one raw entry-name byte array per image, in page
		// order.
		intent.putExtra("entriesRawName", rawNames);
		controller = Robolectric.buildActivity(ViewerActivity.class, intent);
		// as MainActivity does before any viewer opens
		new ImageUtils().initDisplayMetrics(controller.get());
		controller.setup();
		idle();
		return controller;
	}

	private void idle() {
		// Advances the main looper two seconds, running queued and delayed work, including pages
		// the loader thread posts back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private TouchImageView currentView(ViewerActivity a) {
		// The pager keeps neighbouring pages as children. The shown one is the child whose tag,
		// through toPageIndex, equals the static ViewerActivity.position, since pager item and
		// page index differ once the order is reversed.
		for (int i = 0; i < a.pager.getChildCount(); i++) {
			TouchImageView iv = a.pager.getChildAt(i).findViewById(R.id.ivPhoto);
			if (ViewerActivity.toPageIndex((int) iv.getTag(R.id.ivPhoto)) == ViewerActivity.position) return iv;
		}
		return null;
	}

	private void touch(View v, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Each event is stamped with the current uptime as both down and event time, at a fixed y
		// of 300.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 300, 0));
	}

	private void tap(ViewerActivity a, float fraction) {
		TouchImageView iv = currentView(a);
		// In the default order, a fraction of 0.9 lands on the right and pages forward, and 0.1
		// lands on the left and pages back.
		touch(iv, MotionEvent.ACTION_DOWN, ImageUtils.screenWidth * fraction);
		touch(iv, MotionEvent.ACTION_UP, ImageUtils.screenWidth * fraction);
		idle();
	}

	private String pageText(ViewerActivity a) {
		return ((TextView) a.findViewById(R.id.tvPage)).getText().toString();
	}

	private boolean showsIcon(ViewerActivity a, int viewId, int drawableId) {
		ImageView iv = a.findViewById(viewId);
		// Drawables are compared by constant state because each getDrawable call returns a
		// separate instance for the same resource.
		return iv.getDrawable().getConstantState().equals(ContextCompat.getDrawable(a, drawableId).getConstantState());
	}

	@Test
	public void opensAtPageAndPagesByTapsThenOffersNextBook() {
		ViewerActivity a = launch(book, book.path, 1, null).get();
		// Position 1 is the second page, hence "2/3" and the title p2.png.
		assertEquals("2/3", pageText(a));
		assertEquals("p2.png", a.getSupportActionBar().getTitle());
		TouchImageView iv = currentView(a);
		// the page at its real size, fitted whole in the view
		assertEquals(410, iv.getDrawable().getIntrinsicWidth());
		// The zoomed rect is in 0..1 of the image, so 0 to 1 across means the whole page is shown
		// unzoomed.
		assertEquals(1f, iv.getZoomedRect().right, 0f);
		assertEquals(0f, iv.getZoomedRect().left, 0f);

		tap(a, 0.9f);
		assertEquals("3/3", pageText(a));
		assertEquals(420, currentView(a).getDrawable().getIntrinsicWidth());
		tap(a, 0.1f);
		assertEquals("2/3", pageText(a));
		tap(a, 0.9f);
		// From 3/3, one more forward tap goes past the end and opens the preview of the next book.
		tap(a, 0.9f);

		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		preview.findViewById(R.id.tvContinue).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), started.getComponent().getClassName());
		// The new viewer must get next's own images and book, and this one must finish.
		assertTrue(started.getBooleanExtra("byNextView", false));
		assertEquals(next.path, ((Book) started.getSerializableExtra("book")).path);
		assertEquals(next.path + "/p1.png", ((ArrayList<?>) started.getSerializableExtra("images")).get(0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void pagesRestoredByTheSystemKeepTheirIndex() {
		launch(book, book.path, 1, null);
		// recreate destroys the activity and rebuilds it from saved state; the page shown must
		// still be p2, 410 px wide.
		controller.recreate();
		idle();
		assertEquals(410, currentView(controller.get()).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void rightSideReversesPagesAndDragPastLastPageOffersNextBook() {
		ViewerActivity a = launch(book, book.path, 1, null).get();
		a.findViewById(R.id.ivPageSide).performClick();
		MenuBuilder menu = new MenuBuilder(a);
		a.getMenuInflater().inflate(R.menu.menu_page_side, menu);
		a.pageSideListener.onMenuItemSelected(menu, menu.findItem(R.id.page_right));
		idle();

		// The chosen side is written to BookDb at once, as 2, before the viewer is left.
		assertEquals(2, db.getBook(book.path).side);
		assertTrue(showsIcon(a, R.id.ivPageSide, R.drawable.ic_page_right));
		assertEquals(a.getString(R.string.next), ((TextView) a.findViewById(R.id.tvLeftSide)).getText().toString());
		// the pages already made are rebuilt in reversed order: the right edge goes back to p1
		tap(a, 0.9f);
		// With pages reversed, the right side goes back, from 2/3 to 1/3.
		assertEquals("1/3", pageText(a));
		assertEquals(400, currentView(a).getDrawable().getIntrinsicWidth());
		tap(a, 0.1f);
		tap(a, 0.1f);
		// Two left taps go 1/3 to 2/3 to 3/3. The last page is pager item 0, which confirms the
		// reversal.
		assertEquals("3/3", pageText(a));
		assertEquals(420, currentView(a).getDrawable().getIntrinsicWidth());
		assertEquals(0, a.pager.getCurrentItem());

		// dragging rightwards past the pager's first item goes past the book's end
		touch(a.pager, MotionEvent.ACTION_DOWN, 50);
		// Moves in 50 px steps from 100 to 250 before lifting.
		for (int x = 100; x <= 250; x += 50) touch(a.pager, MotionEvent.ACTION_MOVE, x);
		touch(a.pager, MotionEvent.ACTION_UP, 250);
		idle();
		// navigating is set while the preview is up, and cancel clears it.
		assertTrue(a.navigating);
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		preview.findViewById(R.id.tvCancel).performClick();
		assertFalse(a.navigating);
		// a preview with no book closes at once
		new PreviewDialog(a, null, null).show();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void scaleMenuChangesModeAndLeavingStoresPageAndZoom() {
		ViewerActivity a = launch(book, book.path, 0, null).get();
		a.findViewById(R.id.ivScaleType).performClick();
		MenuBuilder menu = new MenuBuilder(a);
		a.getMenuInflater().inflate(R.menu.menu_scale, menu);
		a.scaleListener.onMenuItemSelected(menu, menu.findItem(R.id.scale_width));
		idle();
		// The scale type lives on the static ViewerActivity.book; 1 is expected for fit-width.
		assertEquals(1, ViewerActivity.book.scale.type);
		assertTrue(showsIcon(a, R.id.ivScaleType, R.drawable.ic_scale_width));
		TouchImageView iv = currentView(a);
		// The fit-width zoom is kept in a view tag under R.string.scale_width, and the current
		// zoom must match it within 1e-4.
		assertEquals((float) iv.getTag(R.string.scale_width), iv.getCurrentZoom(), 1e-4f);

		tap(a, 0.9f);
		// Pausing stores the state. After one tap from p1, the latest page must be p2 with the
		// zoom then in effect as fix.
		controller.pause();
		Book stored = db.getBook(book.path);
		assertEquals(book.path + "/p2.png", stored.latest);
		assertEquals(1, db.getScale(book.path).type);
		assertEquals(currentView(a).getCurrentZoom(), db.getScale(book.path).fix, 1e-4f);

		// Built from the stored book, the dialog must name the latest page by its file name alone.
		new ContinueDialog(a, stored, null).show();
		idle();
		assertEquals("p2.png", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvName)).getText().toString());
	}

	@Test
	public void zipBookStoresLatestPageUnderHexKeyWithThumbnail() throws Exception {
		Book zip = makeBook("zip1", 1);
		ArrayList<byte[]> raw = new ArrayList<>();
		// The raw names carry a "dir/" prefix that the files on disk lack, so the stored key can
		// only have come from the raw names.
		for (int i = 1; i <= 3; i++) raw.add(("dir/p" + i + ".png").getBytes(StandardCharsets.UTF_8));
		// Position 2 opens the third page, whose raw name becomes the key.
		launch(zip, zip.path.replace(".zip", ""), 2, raw);
		controller.pause();
		// For zip books, latest is the hex of the entry's raw name bytes rather than a file path.
		// The thumbnail is found under the zip path and that same hex.
		String key = ImageUtils.bytesToHex(raw.get(2));
		assertEquals(key, db.getBook(zip.path).latest);
		assertNotNull(new ThumbCache(controller.get()).getThumb(zip.path, key));
	}
}
