/*
 * Prepares a book's images on a background thread and reports to an UnzipProgressDialog.
 * doInBackground parses the book path into an archive path, an entry key and a folder. For type 2
 * it first extracts an inner archive named by the key. It then compares the supported images
 * already on disk with the book's count to decide whether to extract that folder's entries in
 * order of modification time, publishing progress per entry. Otherwise it refreshes the folder's
 * timestamp and reuses the stored names. The result path ends up in resultPath; failures set
 * errorMessage instead.
 */
package net.garralin.scanviewer.Utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.a.a.a.ZipFile;
import net.a.a.b.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

import net.garralin.scanviewer.R;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.BookDb;
import net.garralin.scanviewer.store.QueryParams;

class UnzipTask extends AsyncTask<Void, String, String> {

	private long total = 0;
	private long progress = 0;
	private ZipFile archive = null;
	private String pendingEntry = null;
	private FileUtils fileUtils = new FileUtils();
	/**
	 * Raw name bytes of the listed entries, in archive order; they are either saved to BookDb or
	 * loaded from it.
	 */
	ArrayList<byte[]> entryData = new ArrayList<>();
	String errorMessage = null;
	final UnzipProgressDialog dialog;
	String resultPath = null;
	/**
	 * Routes polling progress from extractEntry through updateProgress into publishProgress.
	 */
	private ProgressListener progressListener = this::updateProgress;

	UnzipTask(UnzipProgressDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Keeps only entries whose parent path equals parent exactly, so files in subfolders are left
	 * out and an empty parent selects root-level entries; the opened archive is also stored in the
	 * field that doInBackground extracts from.
	 */
	private ArrayList<FileHeader> listEntries(String path, String parent) {
		ArrayList<FileHeader> list = new ArrayList<>();
		if(path == null || parent == null) {
			return list;
		}
		try {
			archive = new ZipFile(path, dialog.charsetName);
			List entries = archive.getFileHeaders();
			FileHeader entry;
			for(int i = 0; i < entries.size(); i++) {
				entry = (FileHeader) entries.get(i);
				if(fileUtils.getParentPath(entry.getFileName()).equals(parent)) {
					list.add(entry);
					entryData.add(entry.fileNameBytes);
				}
			}
		} catch(Exception e) {
			// On failure the task is cancelled, the dialog is closed and the entries gathered so
			// far are returned.
			e.printStackTrace();
			errorMessage = dialog.context.getString(R.string.unzip_error);
			cancel(true);
			dialog.dismiss();
		}
		return list;
	}

	/**
	 * Extracts the single entry key from path into that archive's unzip folder and returns the
	 * extracted file's path, or null when extraction does not succeed.
	 */
	private String extractEntry(String path, String key) {
		try {
			File destDir = fileUtils.getUnzipDir(dialog.context, path);
			if(!destDir.exists() && !destDir.mkdirs()) {
				throw new IOException("압축 해제 디렉토리 생성 실패" +
						" path = " + destDir.getAbsolutePath());
			}
			ZipFile archive = new ZipFile(path, dialog.charsetName);
			pendingEntry = key;
			FileHeader entry = archive.getFileHeader(key);
			// Rejects an entry name whose target resolves outside destDir, such as "../x".
			if(!isWithinDir(destDir, entry.getFileName())) {
				throw new IOException("압축 해제 경로 오류" +
						" entry = " + entry.getFileName());
			}
			String extractPath = destDir.getAbsolutePath() +
					"/" + entry.getFileName();
			File file = new File(extractPath);
			// An existing file with the entry's uncompressed size is treated as already extracted
			// and reused.
			if(file.exists() && entry.getUncompressedSize() == file.length()) {
				return extractPath;
			}
			// Extraction runs on its own thread so the loop below can poll the monitor.
			archive.setRunInThread(true);
			archive.extractFile(entry, destDir.getAbsolutePath());
			ProgressMonitor status = archive.getProgressMonitor();
			int waitCount = 0;
			// poll the extraction state, reporting progress about once a second
			while(status.getState() == ProgressMonitor.STATE_BUSY) {
				try {
					Thread.sleep(100);
					waitCount++;
					// The loop sleeps 100 ms per pass and reports after 11 passes, roughly every
					// 1.1 s, with percentDone out of 100.
					if(waitCount > 10) {
						if(progressListener != null) {
							progressListener.onProgress(status.getPercentDone(), 100L);
						}
						waitCount = 0;
					}
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Only RESULT_SUCCESS counts; anything else falls through to null.
			if(status.getResult() == ProgressMonitor.RESULT_SUCCESS) {
				return extractPath;
			}
		} catch(Exception e) {
			e.printStackTrace();
			errorMessage = dialog.context.getString(R.string.unzip_error);
			cancel(true);
			dialog.dismiss();
		}
		return null;
	}

	@Override
	protected String doInBackground(Void... voids) {
		try {
			QueryParams query = Book.parseQuery(dialog.book.path,
					dialog.charsetName);
			String path = query.path;
			// An empty parent means the images sit at the archive root.
			String parent = fileUtils.getParentPath(query.value);
			File destDir;
			// For type 2 the inner archive is extracted first, and its images go into a folder
			// named after it beside it: .../unzip/outer/inner.zip becomes .../unzip/outer/inner.
			if(dialog.book.type == 2) {
				path = extractEntry(path, query.key);
				if(path == null) {
					throw new IOException("내부 압축 파일 해제 실패" +
							" path = " + query.key);
				}
				destDir = new File(fileUtils.getParentPath(path) + "/" +
						fileUtils.getBaseName(path));
			} else {
				destDir = fileUtils.getUnzipDir(dialog.context, path);
				if(!destDir.exists() && !destDir.mkdirs()) {
					throw new IOException("압축 해제 디렉토리 생성 실패" +
							" path = " + destDir.getAbsolutePath());
				}
			}
			File srcDir;
			if(parent.length() > 0) {
				srcDir = new File(destDir.getAbsoluteFile(), parent);
			} else {
				srcDir = destDir;
			}
			// countFiles gives 0 for a folder that does not exist yet, so a first open extracts
			// whenever book.count is positive.
			int fileCount = fileUtils.countFiles(srcDir);
			BookDb db = new BookDb(dialog.context);
			// Extracts only when srcDir holds fewer supported images than dialog.book.count;
			// otherwise the existing files are reused.
			if(dialog.book.count > fileCount) {
				//Unzip to path destDir
				progress = 0;
				// listEntries also opens the archive field; if opening fails it stays null and
				// extraction is skipped.
				ArrayList<FileHeader> list = listEntries(path, parent);
				total = list.size();
				if(archive != null && total > 0) {
					// Names are saved before sorting, so their order follows the archive listing,
					// not the extraction order.
					db.saveNames(dialog.book.path, entryData);
					// oldest entries first
					Collections.sort(list, (first, second) -> {
						// Times are compared as ints; entries with equal times keep their listed
						// order, because Collections.sort is stable.
						int firstDate = first.getLastModFileTime();
						int secondDate = second.getLastModFileTime();
						if(firstDate > secondDate) {
							return 1;
						}
						if(firstDate < secondDate) {
							return -1;
						}
						return 0;
					});
					for(FileHeader entry : list) {
						// A cancelled task stops before the next entry, yet srcDir's path is still
						// returned.
						if(!isCancelled()) {
							// An entry that escapes destDir is logged and skipped instead of
							// failing the whole book.
							if(!isWithinDir(destDir, entry.getFileName())) {
								DebugLog.logDebug("UnZipDialog", "압축 해제 경로 오류 = " + entry.getFileName());
								continue;
							}
							archive.extractFile(entry, destDir.getAbsolutePath());
							DebugLog.logDebug("UnZipDialog", "압축 해제 파일 날짜 = " + entry.getLastModFileTime());
							progress++;
							publishProgress(entry.getFileName());
						} else {
							break;
						}
					}
				}
			}else {
				//update file modify date to reset folder list date
				boolean result;
				// Creating and then deleting a scratch file changes srcDir's modification time; if
				// a leftover copy exists, deleting it alone does that.
				File destFile = new File(srcDir, "__temp__.dat");
				if (destFile.exists()) {
					result = destFile.delete();
				} else {
					FileWriter writer = new FileWriter(destFile);
					writer.append("temp");
					writer.flush();
					writer.close();
					result = destFile.delete();
				}
				if(!result) {
					DebugLog.logDebug("UnZipDialog", "압축 해제 폴더 날짜 수정 실패");
				}
				// Reuses the names saved on an earlier extraction instead of reading the archive.
				entryData = db.getNames(dialog.book.path);
			}
			return srcDir.getAbsolutePath();
		} catch(Exception e) {
			e.printStackTrace();
			errorMessage = dialog.context.getString(R.string.unzip_error);
			// The dialog is dismissed later by onPostExecute, which receives this null path.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String path) {
		// AsyncTask skips onPostExecute for a cancelled task, which is why the failure paths in
		// listEntries and extractEntry dismiss the dialog themselves.
		resultPath = path;
		dialog.dismiss();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		String name = values[0];
		// Percent of progress over total: 3 of 12 entries gives 25; during extractEntry total is
		// 100, so progress is already the percent.
		int progressValue = (int)(((float) progress / total) * 100);
		dialog.updateProgress(name, progressValue);
	}

	/**
	 * Canonical paths resolve ".." and links, so "a/../../b" under the unzip folder ends up
	 * outside it and fails; appending the separator keeps ".../book2" from matching ".../book".
	 */
	private boolean isWithinDir(File dir, String name) throws IOException {
		String base = dir.getCanonicalPath();
		String target = new File(dir, name).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	/**
	 * Called from the polling loop on the background thread; publishProgress hands pendingEntry to
	 * onProgressUpdate on the UI thread.
	 */
	void updateProgress(long completed, long total) {
		this.total = total;
		this.progress = completed;
		publishProgress(pendingEntry);
	}
}
