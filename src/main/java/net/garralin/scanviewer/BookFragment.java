/*
 * Shows a shelf list of either folders (bookType 0) or archive files (other bookType values), and
 * opens a chosen book in the viewer. onCreateView connects a RecyclerView to a ScanListAdapter.
 * loadBooks then reads books from BookDb (or, for folders before any sync, from the file system)
 * and groups them into Shelf rows, and sortBooks orders and packs those rows for the adapter. A
 * selection goes through onBookSelected; archives are unpacked by an UnzipProgressDialog whose
 * callback reaches onFolderChosen. The static currentBook, currentEntry and resumeType keep the
 * selection while the viewer runs, so onResume can refresh that book's progress; a SyncReceiver
 * registered in onResume reloads the list on broadcasts.
 */
package net.garralin.scanviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;

import net.garralin.scanviewer.Utils.ContinueDialog;
import net.garralin.scanviewer.Utils.DebugLog;
import net.garralin.scanviewer.Utils.FileUtils;
import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.Utils.SimilarityGrouper;
import net.garralin.scanviewer.Utils.UnzipListener;
import net.garralin.scanviewer.Utils.UnzipProgressDialog;
import net.garralin.scanviewer.adapter.BookClickListener;
import net.garralin.scanviewer.adapter.ScanListAdapter;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.BookDb;
import net.garralin.scanviewer.store.Shelf;

public class BookFragment extends Fragment {

	/**
	 * Static so the selection outlives the viewer activity; onResume and
	 * BookFragmentListener.onCancelled read it back.
	 */
	public static Book currentBook = null;
	public static Shelf currentEntry = null;
	/**
	 * The bookType of the fragment that made the selection; onResume refreshes only when it equals
	 * its own bookType, then resets it to -1.
	 */
	public static int resumeType = -1;
	View rootView = null;
	/**
	 * 0 shows folders and other values show archives; it is restored from the saved state under
	 * "type".
	 */
	int bookType = -1;		// 어떤 형태의 뷰를 보여줄까?
	// 자료 리스트
	private ArrayList<Shelf> entries = new ArrayList<>();
	/**
	 * Copy of the "book_sort" preference that compareEntries reads; sortBooks sets it before
	 * sorting.
	 */
	private int sortOrder = -1;
	// 다이얼로그
	private UnzipProgressDialog unzipDialog = null;
	// 리사이클 리스트 뷰
	public ScanListAdapter adapter = null;
	private RecyclerView recyclerView = null;
	private FileUtils pathHelper = new FileUtils();
	private String logTag = "BookFragment";
	/**
	 * Lets onResume start the activity's sync once per fragment instance, and only in archive
	 * view.
	 */
	private boolean firstLaunch = true;

	/**
	 * Needs currentBook to be set. A folder book starts the viewer at once with the folder's
	 * sorted file list; other types show the unzip dialog, and the viewer starts later from
	 * onFolderChosen.
	 */
	final void openBook(String path) {
		if (currentBook.type == ViewerActivity.TYPE_FOLDER) {
			ArrayList<String> images = pathHelper.listSortedFiles(currentBook.path, currentBook.sort);
			startViewer(images, path, null);
		} else {
			// Kept in the field so onFolderChosen can read its page data and status text.
			unzipDialog = new UnzipProgressDialog(getContext(), currentBook, dialogCallback);
			unzipDialog.show();
		}
	}

	private void startViewer(ArrayList<String> images, String path, ArrayList<byte[]> entryBytes) {
		// -1 when path is not in the list, for example when it is null.
		int position = images.indexOf(path);
		Intent intent = new Intent(getActivity(), ViewerActivity.class);
		intent.putExtra("byNextView", false);
		intent.putExtra("continue", true);
		intent.putExtra("images", images);
		intent.putExtra("position", position);
		intent.putExtra("book", currentBook);
		// Null for folder books; for archives these are the dialog's page data.
		intent.putExtra("entriesRawName", entryBytes);
		startActivity(intent);
	}

	/**
	 * Rebuilds entries from scratch. In folder view the database is used only after a sync has
	 * been recorded (prev_sync_time above 0); otherwise the folders are listed directly. Archive
	 * view joins the book lists of types 1 and 2. Books are sorted by file name before grouping,
	 * so the grouper sees them in name order.
	 */
	public void loadBooks() {
		Context context = getContext();
		long t = System.currentTimeMillis();
		ArrayList<Book> books;
		SharedPreferences pref = ImageUtils.getPreferences(context);
		long prevSyncTime = pref.getLong("prev_sync_time", 0);
		BookDb bookDb = new BookDb(context);
		if (bookType == 0) {			// 폴더 보기
			if (prevSyncTime > 0) {
				books = bookDb.listBooks(ViewerActivity.TYPE_FOLDER);
			} else {
				books = Book.listFolders(context);	// 동기화를 하지 않았다면 실제 파일 리스트 얻기
			}
		} else {					// 전체 파일 보기
			books = bookDb.listBooks(1);
			ArrayList<Book> additionalBooks = bookDb.listBooks(2);
			if (additionalBooks != null && additionalBooks.size() > 0) {
				books.addAll(additionalBooks);
			}
		}
		DebugLog.logDebug(logTag, "Book 로딩 시간 = " + (System.currentTimeMillis() - t));
		// Cleared first so that a null book list leaves the shelf empty.
		entries.clear();
		if (books != null) {
			Collections.sort(books, (one, two) -> {
				return compareByName(one, two);
			});
			t = System.currentTimeMillis();
			SimilarityGrouper similarityGrouper = new SimilarityGrouper();
			// Folder view groups by similarity and archive view by key; either result replaces
			// entries.
			if (bookType == 0) {
				entries = similarityGrouper.groupBySimilarity(books);
			} else {
				entries = similarityGrouper.groupByKey(books);
			}
		}
		DebugLog.logDebug(logTag, "첫 페이지에 대한 레이아웃 구성 시간 = " + (System.currentTimeMillis() - t));
	}

	public void setBookType(int type) {
		bookType = type;
	}

    /**
     * Sorts entries by the chosen order, then packs them. Rows with pageSize 11 stay as they are
     * and take their stored reading position from their first book. Other rows are paired: the
     * first book of the second row is added to the first row. Example: rows A(11), B, C, D become
     * A, B with C's first book, D. On an empty list only a redraw is requested.
     */
    public void sortBooks() {
		Context context = getContext();
		SharedPreferences pref = ImageUtils.getPreferences(context);
		int sort = pref.getInt("book_sort", 0);
		if (entries.size() <= 0) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			return;
		}
		long t = System.currentTimeMillis();
		sortOrder = sort;
		Collections.sort(entries, (listA,listB) -> {
			return compareEntries(listA, listB);
		});
		BookDb bookDb = new BookDb(context);
		ArrayList<Shelf> temp = new ArrayList<>();
		// pageSize 가 11 이 아닌 묶음은 두 개씩 합쳐 한 행으로 구성
		Shelf firstEntry = null;
		for (Shelf row : entries) {
			if (row.pageSize == 11) {
				if (row.books.size() > 0) {
					Book book = row.books.get(0);
					row.position = bookDb.getPosition(book.path);
				}
				temp.add(row);
			} else {
				if (firstEntry != null) {
					// Mutates the first row's own book list.
					firstEntry.books.add(row.books.get(0));
					if (firstEntry.books.size() >= 2) {
						temp.add(firstEntry);
						firstEntry = null;
					}
				} else {
					firstEntry = row;
				}
			}
		}
		if (firstEntry != null) {
			temp.add(firstEntry);
		}
		entries = temp;
		if (adapter != null) {
			adapter.setSeriesList(entries);
		}
		DebugLog.logDebug(logTag, "북 셀프 정렬 시간 = " + (System.currentTimeMillis() - t));
	}

	/**
	 * Stores the selection, then checks that the folder, or the archive path with its query
	 * stripped, still exists. If it does not, the matching "latest" preference is cleared and a
	 * toast is shown. A resume opens the book's latest page directly. Otherwise a book with a
	 * latest page gets the ContinueDialog, and one without goes to SelectActivity.
	 */
	void onBookSelected(Shelf entry, Book book, boolean resume) {
		currentBook = book;
		resumeType = bookType;
		File file;
		if (currentBook.type == ViewerActivity.TYPE_FOLDER) {
			file = new File(currentBook.path);
		} else {
			String path = Book.stripQuery(currentBook.path);
			file = new File(path);
		}
		if (!file.exists()) {
			SharedPreferences.Editor editor = ImageUtils.getPreferences(getContext()).edit();
			if (currentBook.type == ViewerActivity.TYPE_FOLDER) {
				editor.putString("latest_folder_path", null);
			} else {
				editor.putString("latest_zip_path", null);
			}
			editor.apply();
			Toast.makeText(getContext(), R.string.error_file_continue, Toast.LENGTH_LONG).show();
			return;
		}
		// Resume without an entry searches only the pageSize 11 rows for the book's path; the
		// inner break leaves the book loop and the check below leaves the row loop.
		if (resume && entry == null) {        // 이어보기일 때는 Entry 탐색 필요
			for (Shelf row : entries) {
				if (row.pageSize == 11) {
					for (Book searchBook : row.books) {
						if (currentBook.path.equals(searchBook.path)) {
							entry = row;
							break;
						}
					}
					if (entry != null) {
						break;
					}
				}
			}
		}
		// An entry without books is dropped, so onResume can always take the first book of
		// currentEntry.
		if (entry != null && entry.books.size() > 0) {
			currentEntry = entry;
		} else {
			currentEntry = null;
		}
		if (resume) {
			openBook(book.latest);
		} else {
			if (book.latest != null) {
				ContinueDialog dialog = new ContinueDialog(getActivity(), book, new BookFragmentListener(this));
				dialog.show();
			} else {
				Intent intent = new Intent(getActivity(), SelectActivity.class);
				intent.putExtra("book", book);
				startActivity(intent);
			}
		}
	}

	// 압축 해제 다이얼로겡 닫히면서 호출 ( 뷰어 액티비티 시작 )
	void onFolderChosen(UnzipProgressDialog dialog, String path) {
		// A null path means unpacking failed, and the dialog's status text is shown. Otherwise the
		// unpacked folder is listed, and the start page is that folder plus the file name of the
		// book's latest entry. The entry is stored as hex and decoded with the charset picked by
		// ImageUtils.charsetId.
		if (path != null) {
			ArrayList<String> images = pathHelper.listSortedFiles(path, currentBook.sort);
			Charset charset = ImageUtils.getCharset(ImageUtils.charsetId);
			String latest = new String(ImageUtils.hexToBytes(currentBook.latest), charset);
			path += "/" + pathHelper.getFileName(latest);
			startViewer(images, path, unzipDialog.getPageData());
		} else {
			Toast.makeText(getContext(), unzipDialog.getStatusText(), Toast.LENGTH_LONG).show();
		}
	}

	// 경로의 파일이름 기준으로 정렬
	int compareByName(Book bookA, Book bookB) {
		String nameA = pathHelper.getFileName(bookA.path);
		String nameB = pathHelper.getFileName(bookB.path);
		return nameA.compareTo(nameB);
	}

	/**
	 * Builds one string key per shelf and compares the keys. Descending orders swap the two
	 * shelves instead of negating the result. Date orders use the lastModified value of each
	 * shelf's first book as a decimal string. Any other sortOrder leaves both keys empty, so all
	 * shelves compare equal.
	 */
	int compareEntries(Shelf shelfA, Shelf shelfB) {
		String nameA = "";
		String nameB = "";
		switch (sortOrder) {
			case 0:        // 묶음 명에 대한 오름차순
				nameA = shelfA.title;
				nameB = shelfB.title;
				break;
			case 1:        // 묶음 명에 대한 내림차순
				nameA = shelfB.title;
				nameB = shelfA.title;
				break;
			case 2:        // 첫페이지 파일 날짜순 기준 (정방향)
				File fileA = new File(shelfA.books.get(0).path);
				File fileB = new File(shelfB.books.get(0).path);
				nameA = "" + fileA.lastModified();
				nameB = "" + fileB.lastModified();
				break;
			case 3:        // 첫페이지 파일 날짜순 기준 (역방향)
				File fileC = new File(shelfA.books.get(0).path);
				File fileD = new File(shelfB.books.get(0).path);
				nameA = "" + fileD.lastModified();
				nameB = "" + fileC.lastModified();
				break;
		}
		// 정렬 키에 의한 비교
		return nameA.compareTo(nameB);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_book, container, false);
		// Restored before the adapter is built, because the adapter receives bookType when it is
		// constructed.
		if (savedInstanceState != null) {
			bookType = savedInstanceState.getInt("type");
		}
		recyclerView = rootView.findViewById(R.id.rvBookSelf);
		if (recyclerView != null) {
			recyclerView.setHasFixedSize(true);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			recyclerView.setLayoutManager(layoutManager);
			adapter = new ScanListAdapter(getContext(), bookType, itemListener);
			recyclerView.setAdapter(adapter);
			// 리스트 목록 갱신
			loadBooks();
			// Must follow loadBooks: it packs the freshly loaded rows and passes them to the
			// adapter.
			sortBooks();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (adapter != null && adapter.adView != null) adapter.adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (adapter != null) {
			if (recyclerView != null) {
				adapter.release(recyclerView);
			}
			if (adapter.adView != null) {
				adapter.adView.pause();
			}
		}
		// Unregisters only for the two types that register in onResume, so each register has one
		// matching unregister.
		if (bookType == 1 || bookType == 0) {
			getContext().unregisterReceiver(syncReceiver);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Book updatedBook;
		SharedPreferences pref = ImageUtils.getPreferences(getContext());
		// In archive view the sync progress bar is hidden once the last finished sync is newer
		// than the sync the activity started.
		if (bookType == 1) {
			if (adapter != null) {
				long prevSyncTime = pref.getLong("prev_sync_time", 0);
				MainActivity activity = (MainActivity) getActivity();
				if (activity.syncStartTime > 0) {
					if (prevSyncTime > activity.syncStartTime) {    // 동기화 프로그레스바 닫기
						adapter.setZipProgressVisible(false);
					}
				}
			}
		}
		// Runs after a return from the viewer this fragment opened. It reloads the book's latest
		// page and each book of its shelf from the database, and refreshes the shelf position. It
		// shows the continue button when a latest path is stored and continue view is on, then
		// clears the static selection.
		if (currentBook != null && resumeType == bookType) {
			BookDb bookDb = new BookDb(getContext());
			updatedBook = bookDb.getBook(currentBook.path);
			if (updatedBook != null) {
				currentBook.latest = updatedBook.latest;
			}
			if (currentEntry != null) {
				for (Book book : currentEntry.books) {
					Book update = bookDb.getBook(book.path);
					book.copyFrom(update);
				}
				Book book = currentEntry.books.get(0);
				currentEntry.position = bookDb.getPosition(book.path);
			}
			String latest = null;
			if (bookType == 0) {
				latest = pref.getString("latest_folder_path", null);
			} else if (bookType == 1) {
				latest = pref.getString("latest_zip_path", null);
			}
			// 최근에 접속한 파일이 있다면 이어보기 버튼 표시
			boolean isEnabled = App.isContinueView(ImageUtils.getPreferences(getContext()));
			if (latest != null && latest.length() > 0 && isEnabled && adapter != null) {
				adapter.setLatestVisible(true);
			}
			resumeType = -1;
			currentBook = null;
			currentEntry = null;
		}
		if (adapter != null) {
			// Passed to the adapter again so refreshed books are redrawn.
			adapter.setSeriesList(entries);
			if (adapter.adView != null) {
				adapter.resumeAd();
			}
		}
		// Archive view listens for every sync progress action; folder view listens only for update
		// requests.
		if (bookType == 1) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("net.garralin.scanviewer.SEARCH_DATA");
			filter.addAction("net.garralin.scanviewer.ANALSYS_DATA");
			filter.addAction("net.garralin.scanviewer.ZIP_PROGRESS");
			filter.addAction("net.garralin.scanviewer.SYNC_DONE");
			filter.addAction("net.garralin.scanviewer.REQ_UPDATE");
			getContext().registerReceiver(syncReceiver, filter);
		} else if (bookType == 0) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("net.garralin.scanviewer.REQ_UPDATE");
			getContext().registerReceiver(syncReceiver, filter);
		}
		// 앱 진입 후 파일 동기화 시작
		if (firstLaunch && bookType == 1) {
			// The first resume in archive view starts the file sync on MainActivity.
			firstLaunch = false;
			MainActivity activity = (MainActivity) getActivity();
			activity.startSync();
		}
		DebugLog.logDebug("BookFragment", "Brocast register 완료");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", bookType);
	}

	/**
	 * Adapter clicks are routed to onBookSelected.
	 */
	BookClickListener itemListener = (entry, book, resume) -> {
		onBookSelected(entry, book, resume);
	};

	BroadcastReceiver syncReceiver = new SyncReceiver(this);

	/**
	 * Called when the unzip dialog closes, with the unpacked folder path or null.
	 */
	UnzipListener dialogCallback = (dialog, folderPath) -> {
		onFolderChosen(dialog, folderPath);
	};
}
