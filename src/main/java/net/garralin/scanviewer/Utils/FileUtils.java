/*
 * Path-string and file helpers for image folders. They split paths on '/', list and count files
 * whose extension is jpg, jpeg, bmp, png, gif or webp, and sort those files with
 * NaturalFileComparator. They also measure and delete directory trees recursively and build unzip
 * folders under the app's external cache directory. The methods share no state besides the log
 * tag, so one instance can serve any caller.
 */
package net.garralin.scanviewer.Utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unused")
public class FileUtils {

	private final String TAG = "FileCommfuncs";

	@NonNull
	public String getFileName(String path) {
		// Splits at the last '/', so "a/b/c.jpg" gives "c.jpg"; a path with no slash is returned
		// whole.
		int pos = path.lastIndexOf("/");
		if(pos < 0)
			return path;
		pos++;
		return path.substring(pos, path.length());
	}

	/**
	 * Returns the absolute paths of supported images directly inside path, ordered by a
	 * NaturalFileComparator built from sort; a missing or unreadable directory gives an empty list
	 * rather than null.
	 */
	public ArrayList<String> listSortedFiles(String path, int sort) {
		ArrayList<String> list = new ArrayList<>();
		File[] files = listImageFiles(path);
		if(files != null && files.length > 0) {
			Arrays.sort(files, new NaturalFileComparator(sort));
			for(File file : files) {
				list.add(file.getAbsolutePath());
			}
		}
		return list;
	}

	@NonNull
	public String getParentPath(String path) {
		// "a/b/c.jpg" gives "a/b"; a path with no slash, or one whose only slash is the first
		// character such as "/x", gives "".
		int pos = path.lastIndexOf("/");
		if(pos < 0)
			return "";
		return path.substring(0, pos);
	}

	public String getBaseName(String path) {
		int slashPos = path.lastIndexOf("/");
		int pos = path.lastIndexOf(".");
		// Only a path with neither a dot nor a slash, such as "book", yields an empty string here.
		if(pos < 0 && slashPos < 0)
			return "";
		// A dot after the last slash marks an extension: "dir/book.zip" gives "book", while
		// "v1.2/book" has its dot before the slash and gives "book" whole.
		if(pos > slashPos) {
			return path.substring(slashPos + 1, pos);
		} else {
			return path.substring(slashPos + 1, path.length());
		}
	}

	/**
	 * Deletes children before the directory itself, since a non-empty directory cannot be removed;
	 * each failure is only logged, and the caller gets no result.
	 */
	public void deleteDirectory(File file) {
		File[] list = file.listFiles();
		if (list != null) {
			for (File item : list) {
				if (item.isDirectory()) {
					deleteDirectory(item);
				} else {
					if (!item.delete()) {
						DebugLog.logDebug(TAG, "deleteDirectory() => File not deleted : file = " +
								item.getAbsolutePath());
					}
				}
			}
		}
		if (!file.delete()) {
			DebugLog.logDebug(TAG, "deleteDirectory() => File not deleted : file = " +
					file.getAbsolutePath());
		}
	}

	public String getExtension(String path) {
		int pos = path.lastIndexOf(".");
		if(pos < 0)
			return "";
		// Lower-cases the result so "A.JPG" matches "jpg"; the last dot anywhere in the string
		// counts, so "a.b/c" gives "b/c".
		return path.substring(pos + 1).toLowerCase();
	}

	/**
	 * Builds <external cache>/unzip/<base name of path>, or <external cache>/unzip for a null or
	 * empty path, and returns null when there is no external cache; nothing is created on disk.
	 */
	public File getUnzipDir(Context context, String path) {
		File result = null;
		File cacheDir = context.getExternalCacheDir();
		if(cacheDir != null) {
			if(path != null && path.length() > 0) {
				String baseName = getBaseName(path);
				result = new File(cacheDir.getAbsolutePath() +
						"/unzip/" + baseName);
			} else {
				result = new File(cacheDir.getAbsolutePath() + "/unzip");
			}
		}
		return result;
	}

	/**
	 * Sums file lengths recursively; a plain file or an unreadable directory adds 0, because
	 * listFiles returns null for it.
	 */
	public long getDirectorySize(File file) {
		File[] list = file.listFiles();
		if (list == null) {
			return 0L;
		} else {
			long length = 0L;
			for (File item : list) {
				if (item.isDirectory()) {
					length += getDirectorySize(item);
				} else {
					length += item.length();
				}
			}
			return length;
		}
	}

	/**
	 * Counts only supported images directly inside dir, not those in subfolders.
	 */
	public int countFiles(File dir) {
		if(dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles((parent, name) -> isSupportedImage(parent, name));
			if(files != null) {
				return files.length;
			}
		}
		return 0;
	}

	public String formatFileSize(long size) {
		String result;
		if(size <= 0) {
			result = "0 Byte";
		} else {
			String[] units = new String[] {"B", "KB", "MB", "GB", "TB"};
			// index is the whole part of log base 1024 of size: 1536 gives index 1 and 1536/1024 =
			// "1.5 KB".
			int index = (int)(Math.log10(size) / Math.log10(1024));
			DecimalFormat format = new DecimalFormat("#,##0.#");
			double calcSize = size / Math.pow(1024, index);
			result = format.format(calcSize) + " " + units[index];
		}
		return result;
	}

	public File[] listImageFiles(String path) {
		File file = new File(path);
		// listFiles returns null, not an empty array, when path is not a readable directory.
		return file.listFiles((parent, name) -> isSupportedImageName(parent, name));
	}

	boolean isSupportedImage(File pathname, String path) {
		String ext = getExtension(path);
		return ext.equals("jpg") || ext.equals("jpeg") ||
				ext.equals("bmp") || ext.equals("png") ||
				ext.equals("gif") || ext.equals("webp");
	}

	boolean isSupportedImageName(File pathname, String name) {
		String ext = getExtension(name);
		return ext.equals("jpg") || ext.equals("jpeg") ||
				ext.equals("bmp") || ext.equals("png") ||
				ext.equals("gif") || ext.equals("webp");
	}
}
