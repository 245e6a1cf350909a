/*
 * Builds Book records from the Android media store and splits viewer paths of the form path?query.
 * listFolders asks the media store for each distinct image bucket and moves the buckets found
 * under the public DCIM directory to the front. It then calls loadFolder once per bucket to make a
 * Book whose cover is the bucket's first image by name and whose count is its image total.
 * parseQuery and stripQuery work on strings only, and Book is also the plain record that BookDb
 * reads and writes.
 */
package net.garralin.scanviewer.store;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.garralin.scanviewer.Utils.DebugLog;
import net.garralin.scanviewer.Utils.FileUtils;
import net.garralin.scanviewer.Utils.ImageUtils;

public class Book implements Serializable {
	// 데이터베이스 자료 항목 //
	public String path; // 경로
	public String latest; // 최종 열람 항목
	public String cover; // 표지이미지 경로
	public int count; // 항목 수
	public int type; // 저장 단위
	public int sort; // 정렬 방식
	public int side; // 측면 정보
	public long modifiedTime; // 수정시각

	// 보조 항목 //
	public ScaleSettings scale; // 확대축소 설정

	/**
	 * Drops everything from the first '?' on, so "/sd/a.zip?p" gives "/sd/a.zip"; a path with no
	 * '?', or with '?' only at index 0, comes back unchanged.
	 */
	public static String stripQuery(String path) {
		int idx = path.indexOf("?");
		if (idx > 0)
			path = path.substring(0, idx);
		return path;
	}

	// One entry per media store image bucket, DCIM buckets first
	public static ArrayList<Book> listFolders(Context context) {
		long start = System.currentTimeMillis();

		// The "distinct" prefix inside the column list makes the query return each bucket id once,
		// even though every image row carries one.
		String[] requestedColumns1 = {"distinct " + MediaStore.Images.Media.BUCKET_ID };
		ArrayList<Long> buckets = new ArrayList<Long>();
		Cursor cursor1 = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, requestedColumns1,
				null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " asc");
		if (cursor1 != null) {
			if (cursor1.moveToFirst()) {
				do {
					buckets.add(cursor1.getLong(0));
				} while (cursor1.moveToNext());
			}
			cursor1.close();
		}

		ArrayList<Long> dcimbuckets = loadDcimBucketIds(context);
		int inspos = 0;
		// Each DCIM bucket that is also in the full list moves to the next front slot, keeping the
		// DCIM query's order; for example buckets [A, B, C] with DCIM [C] become [C, A, B].
		for (Long each : dcimbuckets) {
			if (!buckets.contains(each)) continue;
			// each is a Long, so remove(Object) is chosen here, not remove(int index).
			if (buckets.remove(each)) {
				buckets.add(inspos, each);
				inspos++;
			}
		}
		ArrayList<Book> entries = new ArrayList<Book>();
	
		// One more media store query runs per bucket, so time grows with the number of buckets.
		for (Long bucket : buckets) {
			entries.add(loadFolder(context, String.valueOf(bucket)));
		}

		DebugLog.logDebug("Book", "버킷 id : 로딩 시간 = " + (System.currentTimeMillis() - start) + " ms");
		return entries;
	}

	/**
	 * Looks up the charset by name; an unknown name makes Charset.forName throw before any
	 * parsing.
	 */
	public static QueryParams parseQuery(String pathQuery, String encName) {
		return parseQuery(pathQuery, Charset.forName(encName));
	}

	/**
	 * Returns null when the query gives no cursor or the bucket has no images.
	 */
	private static Book loadFolder(Context context, String bucket) {
		String[] requestedColumns2 = { MediaStore.Images.Media.DATA };
		int count;
		Book entry = null;

		// Sorted by display name, so the first row, which becomes the cover, is the first image by
		// name.
		Cursor cursor2 = context
			.getContentResolver()
			.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				requestedColumns2,
				MediaStore.Images.Media.BUCKET_ID + " = " + bucket,
				null,
				MediaStore.Images.Media.DISPLAY_NAME + " asc");
		if (cursor2 != null) {
			count = cursor2.getCount();
			if (count > 0) {
				if (cursor2.moveToFirst()) {
					entry = new Book();
					String imageFile = cursor2.getString(0);
					FileUtils fileUtils = new FileUtils();
					// The book's path is the folder that holds the cover image, derived by
					// FileUtils.getParentPath.
					entry.path = fileUtils.getParentPath(imageFile);
					entry.cover = imageFile;
					entry.latest = null;
					entry.type = 0;
					entry.count = count;
					entry.sort = 0;
				}
			}
			cursor2.close();
		}
		return entry;
	}

	// Return the media store's ids of the DCIM folders
	private static ArrayList<Long> loadDcimBucketIds(Context context) {
		String[] requestedColumns1 = {"distinct " + MediaStore.Images.Media.BUCKET_ID };
		File dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// LIKE with a trailing % matches any image whose file path starts with the DCIM directory,
		// subfolders included.
		String dcimWhereClause = MediaStore.Images.Media.DATA + " like '" + dcimPath.getPath() + "%'";
		ArrayList<Long> dcimBuckets = new ArrayList<Long>();

		Cursor cursor1 = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, requestedColumns1,
				dcimWhereClause, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " asc");
		if (cursor1 != null) {
			if (cursor1.moveToFirst()) {
				do {
					dcimBuckets.add(cursor1.getLong(0));
				} while (cursor1.moveToNext());
			}
			cursor1.close();
		}
		return dcimBuckets;
	}

	/**
	 * Splits "path?query" at the first '?', turns the text after it into bytes with
	 * ImageUtils.hexToBytes and decodes them with cs. If the decoded request has a ':' that is
	 * neither first nor last, the text before it becomes key and the rest becomes value, so
	 * "page:3" gives key "page" and value "3". Otherwise, as with ":3" or "page:", the whole
	 * request becomes value. With no '?' past index 0 every field stays null; with nothing after
	 * the '?' only path is set.
	 */
	public static QueryParams parseQuery(String pathQuery, Charset cs) {
		QueryParams ret = new QueryParams();
		int idx = pathQuery.indexOf("?");
		if (idx > 0) {
			ret.path = pathQuery.substring(0, idx);
			if (idx + 1 < pathQuery.length()) {
				String qstr = pathQuery.substring(idx + 1, pathQuery.length());
				byte[] qbyte = ImageUtils.hexToBytes(qstr);
				String req = new String(qbyte, cs);
				if (req.length() > 0) {
					idx = req.indexOf(":");
					if (idx > 0 && idx + 1 < req.length()) {
						ret.key = req.substring(0, idx);
						ret.value = req.substring(idx + 1, req.length());
					}
					else {
						ret.value = req;
					}
				}
			}
		}
		return ret;
	}

	public Book() {
		path = null;
		latest = null;
		cover = null;
		count = 0;
		type = 0;
		sort = 0;
		side = 0;
		modifiedTime = 0;
		scale = null;
	}

	/**
	 * Copies the stored columns only; scale keeps its current value.
	 */
	public void copyFrom(Book nbook) {
		path = nbook.path;
		latest = nbook.latest;
		cover = nbook.cover;
		count = nbook.count;
		type = nbook.type;
		sort = nbook.sort;
		side = nbook.side;
		modifiedTime = nbook.modifiedTime;
	}
}
