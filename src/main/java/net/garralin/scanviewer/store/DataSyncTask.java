/*
 * Scans external storage for image folders and zip archives and records each one as a book in
 * BookDb, with a WebP thumbnail in ThumbCache. The constructor loads stored modification times so
 * that unchanged folders and zips are skipped. doInBackground first removes database entries whose
 * files are gone. It then walks the storage roots, collecting zip paths, and analyses each zip,
 * including zips nested one level deep. Progress and list-change notices travel as Intents through
 * publishProgress to onProgressUpdate, which broadcasts them. Finally the unzip cache is trimmed.
 */
package net.garralin.scanviewer.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.a.a.a.ZipFile;
import net.a.a.b.FileHeader;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

import net.garralin.scanviewer.App;
import net.garralin.scanviewer.R;
import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.Utils.FileUtils;
import net.garralin.scanviewer.Utils.DebugLog;

public class DataSyncTask extends AsyncTask<Void, Intent, Void> {
    private BookDb db = null;
    private ThumbCache thumbnails = null;
    /**
     * Filled by scanFolder during the folder walk and read afterwards by processZips, so every zip
     * is analysed only after all folders have been scanned.
     */
    private ArrayList<String> zipPaths = new ArrayList<>();
    /**
     * Maps a folder path, or a zip path with its query part stripped, to the modification time
     * stored in the database; scanFolder and processZip compare file times against it to skip
     * unchanged items.
     */
    private Map<String, Long> modifiedTimes = new HashMap<>();
    private Context context = null;
    /**
     * Start time of the previous run; a folder last modified before it has its files skipped.
     */
    private long prevSyncTime = 0;
    private FileUtils fileHelper = new FileUtils();
    private final String tag = "DataSync";

    public boolean finished = false;
    /**
     * Set only when a zip book is inserted and reported as sync_update in the SYNC_DONE intent.
     */
    private boolean hasUpdate = false;
    /**
     * Count of zip books added since the last zip REQ_UPDATE notice; processZips resets it each
     * time it sends one.
     */
    private int addedZipCount = 0;
    private int addedFolderCount = 0;
    /**
     * Time of the last SEARCH_DATA intent, used to limit scan progress messages to about one every
     * 500 ms.
     */
    private long lastProgressTime = 0;
    /**
     * Shared by the folder scan and the zip phase; each phase resets both counters, and sendIntent
     * turns them into a percentage.
     */
    private int processedCount = 0;
    private int totalCount = 0;
    /**
     * Captured at construction and saved as prev_sync_time at the end, so anything changed while
     * the sync runs still counts as newer on the next run.
     */
    private long syncStartTime;

    public DataSyncTask(Context context)
    {
        DebugLog.logDebug(tag, "데이타 동기화 작업 시작");
        this.context = context;
        this.db = new BookDb(context);
        this.thumbnails = new ThumbCache(context);
        this.prevSyncTime = ImageUtils.getPreferences(context).getLong("prev_sync_time", 0);
        this.syncStartTime = System.currentTimeMillis();

        // 책 종류 : 0 = 폴더, 1 = zip 파일, 2 = zip 안의 zip 파일
        List<Book> books = db.listBooks(0);
        if (books != null) {
            for (Book book : books) {
                // Folder books are keyed by their plain path, the same key scanFolder looks up.
                modifiedTimes.put(book.path, book.modifiedTime);
            }
        }

        // A non-null value means an earlier run stopped while analysing that zip, because
        // processZips clears it only after processZip returns.
        String lastAnalPath = ImageUtils.getPreferences(context).getString("current_analysis_zip", null);
        books = db.listBooks(1);
        if (books != null) {
            for (Book book : books) {
                // Zip book paths carry a key after a '?', so the key is stripped to match the
                // plain file path processZip looks up.
                String strippedPath = Book.stripQuery(book.path);
                // 분석 도중 중단된 zip 파일은 다시 분석하도록 제외
                if (lastAnalPath != null && lastAnalPath.equals(strippedPath)) continue;
                
                modifiedTimes.put(strippedPath, book.modifiedTime);
            }
        }
        
        books = db.listBooks(2);
        if (books != null) {
            for (Book book : books) {
                String strippedPath = Book.stripQuery(book.path);
                // A zip may hold both top-level and nested books; the nested entry is added only
                // when no time for that zip has been recorded yet.
                if (!modifiedTimes.containsKey(strippedPath) && (lastAnalPath == null || !lastAnalPath.equals(strippedPath))) {
                    modifiedTimes.put(strippedPath, book.modifiedTime);
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Intent... values) {
        // Runs on the main thread, as AsyncTask delivers publishProgress values there; only the
        // first Intent of each call is broadcast.
        if (values == null || values.length <= 0) return;
        context.sendBroadcast(values[0]);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Priority 3 is below Thread.NORM_PRIORITY, which is 5, so the scan yields to foreground
        // work.
        Thread.currentThread().setPriority(3); // 낮은 우선순위로 실행

        long startTime = System.currentTimeMillis();
        // Stale entries are removed before scanning, so books that no longer exist drop out even
        // when nothing new is found.
        removeStaleEntries();
        DebugLog.logDebug(tag, "DB 체크 : 시간 " + (System.currentTimeMillis() - startTime) + "ms");

        startTime = System.currentTimeMillis();
        hasUpdate = false;
        sendIntent("net.garralin.scanviewer.SEARCH_DATA", context.getString(R.string.searched_prepare), "0");

        // 외부 저장소 루트의 폴더 목록 수집 (Android 폴더 제외)
        ArrayList<File> scanPaths = new ArrayList<>();
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir == null) continue;
            String absolutePath = dir.getAbsolutePath();
            // Each app-specific directory sits under its volume root, so the root is the part
            // before "/Android/data"; for example "/storage/emulated/0/Android/data/x/files" gives
            // "/storage/emulated/0". An index of 0 or -1 means no usable root, and that entry is
            // skipped.
            int idx = absolutePath.indexOf("/Android/data");
            if (idx <= 0) continue;
            String path = absolutePath.substring(0, idx);
            File scanDir = new File(path);
            if (scanDir.exists()) {
                File[] files = scanDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // Only top-level folders are scanned, and the volume's Android folder is
                        // left out.
                        return pathname.isDirectory() && !pathname.getName().equals("Android");
                    }
                });
                if (files != null) {
                    Collections.addAll(scanPaths, files);
                }
            }
        }
        
        processedCount = 0;
        totalCount = scanPaths.size();
        for (File scanDir : scanPaths) {
            lastProgressTime = System.currentTimeMillis();
            scanFolder(scanDir);
            // Reports the folder just finished along with the running count of zips found so far.
            sendIntent("net.garralin.scanviewer.SEARCH_DATA", scanDir.getAbsolutePath(), String.valueOf(zipPaths.size()));
            processedCount++;
        }
        
        if (addedFolderCount > 0) {
            // 폴더 검색으로 목록에 변화가 있는 경우 통보
            sendIntent("net.garralin.scanviewer.REQ_UPDATE", "folder", null);
            DebugLog.logDebug(tag, "추가된 폴더 발견 -> 통보");
        }

        // Runs after the folder notice, so the folder list can refresh before the slower zip
        // analysis starts.
        processZips();

        SharedPreferences.Editor editor = ImageUtils.getPreferences(context).edit();
        editor.putLong("prev_sync_time", syncStartTime);
        editor.apply();

        // Set before SYNC_DONE is published, so callers polling this flag see completion no later
        // than the broadcast.
        finished = true;

        // 동기화 작업 완료 통보
        sendIntent("net.garralin.scanviewer.SYNC_DONE", null, null);

        DebugLog.logDebug(tag, "동기화 완료 : 시간 " + (System.currentTimeMillis() - startTime) + "ms");

        startTime = System.currentTimeMillis();
        // Cache trimming runs after SYNC_DONE and so does not delay the completion notice.
        trimCache();
        
        DebugLog.logDebug(tag, "압축 파일 캐시 체크 : 시간 " + (System.currentTimeMillis() - startTime) + "ms");
        return null;
    }

    private void trimCache() {
        File cacheDir = fileHelper.getUnzipDir(context, null);
        if (!cacheDir.exists()) return;

        // The preference value is multiplied by 1024 twice; a value of 100 gives a limit of
        // 104,857,600.
        long maxSize = 1024L * (App.getCacheSize(ImageUtils.getPreferences(context)) * 1024L);
        long cacheSize = fileHelper.getDirectorySize(cacheDir);

        while (cacheSize > maxSize) {
            // Deletes one folder per pass and measures again, stopping when deletion fails so the
            // loop cannot spin forever.
            if (!deleteOldestFolder(cacheDir)) {
                DebugLog.logDebug(tag, "checkCacheSize 캐시 폴더 삭제 실패");
                break;
            }
            cacheSize = fileHelper.getDirectorySize(cacheDir);
        }
    }

    private boolean deleteOldestFolder(File cacheDir) {
        File oldestDir = null;
        // Starting from the current time, any folder with an earlier modification time becomes a
        // candidate.
        long oldestTime = System.currentTimeMillis();
        int nDir = 0;
        String curFolder = ImageUtils.getPreferences(context).getString("cur_cache_folder", null);

        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            for (File file : files) {
                if (!file.exists()) continue;
                if (!file.isDirectory()) continue;
                // The folder recorded as cur_cache_folder is never chosen and is not counted.
                if (curFolder != null && curFolder.equals(file.getAbsolutePath())) continue;

                long accessTime = file.lastModified();
                if (accessTime < oldestTime) {
                    oldestTime = accessTime;
                    oldestDir = file;
                }
                nDir += 1;
            }
        }

        // At least two candidate folders are required, so the last remaining cache folder is never
        // removed.
        if (nDir >= 2) {
            if (oldestDir != null) {
                // The folder is renamed to a fixed name and then deleted; if the rename fails,
                // nothing is deleted and false is returned.
                String tempName = oldestDir.getParent() + "/__del_folder__";
                File tempDir = new File(tempName);
                if (oldestDir.renameTo(tempDir)) {
                    // 이름을 바꾼 폴더 삭제
                    fileHelper.deleteDirectory(tempDir);
                    return true;
                }
            } else {
                DebugLog.logDebug(tag, "checkCacheSize 캐시 폴더 삭제 취소 : 삭제 대상이 없음");
            }
        } else {
            DebugLog.logDebug(tag, "checkCacheSize 캐시 폴더 삭제 취소 : 폴더 개수 2개 미만");
        }
        return false;
    }

    private void scanFolder(File dir) {
        if (!dir.isDirectory()) return;

        String path = dir.getAbsolutePath();

        // Files are skipped when the folder is older than the previous sync or not newer than its
        // stored time. Subfolders are still visited below, since each one checks its own time.
        boolean skip = dir.lastModified() < prevSyncTime;
        if (!skip) {
            Long dbLastModified = modifiedTimes.get(dir.getAbsolutePath());
            skip = (dbLastModified != null && dir.lastModified() <= dbLastModified);
        }

        ArrayList<String> images = new ArrayList<>();
        File[] subFiles;

        // Throttles progress: a SEARCH_DATA intent is sent only when over 500 ms have passed since
        // the last one.
        if (System.currentTimeMillis() - lastProgressTime > 500) {
            sendIntent("net.garralin.scanviewer.SEARCH_DATA", dir.getAbsolutePath(), String.valueOf(zipPaths.size()));
            lastProgressTime = System.currentTimeMillis();
        }

        subFiles = dir.listFiles();
        // A folder that cannot be listed gives null.
        if (subFiles == null) return;
        for (File subFile : subFiles) {
            if (subFile.isDirectory()) {
                // Hidden folders, whose names start with '.', are not scanned.
                if (subFile.getName().startsWith(".")) continue;

                scanFolder(subFile);
            } else if (!skip) {
                String subName = subFile.getName();
                String ext = fileHelper.getExtension(subName);
                if (ext.equals("zip")) {
                    zipPaths.add(subFile.getAbsolutePath());
                } else if (ext.equals("jpg") || ext.equals("webp") ||  ext.equals("bmp") ||  ext.equals("png") || ext.equals("gif")) {
                    images.add(subFile.getAbsolutePath());
                }
            }
        }
        if (images.size() > 0) {
            // Plain string order decides the cover, so "10.jpg" comes before "2.jpg".
            Collections.sort(images, (lhs, rhs) -> lhs.compareTo(rhs));

            Book book = new Book();
            book.path = path;
            book.cover = images.get(0);
            book.count = images.size();
            // Type 0 marks a folder book.
            book.type = 0;

            File tempFile = new File(path);
            // The folder may vanish while it is being scanned; in that case nothing is inserted.
            if (!tempFile.exists()) return;
            long createTime = tempFile.lastModified();
            byte[] thumbData = DataSyncTask.encodeThumbnail(book.cover);
            if (thumbData != null) thumbnails.putThumb(book.path, book.cover, thumbData);

            db.insertBook(book, createTime);
            addedFolderCount++;
        }
    }

    private void processZips() {
        File cacheDir = context.getExternalCacheDir();
        // The same charset name is used for every zip to decode entry names.
        Charset charset = ImageUtils.getCharset(ImageUtils.charsetId);

        processedCount = 0;
        totalCount = zipPaths.size();
        long interval = System.currentTimeMillis();
        boolean firstUpdateDone = false;

        SharedPreferences.Editor editor = ImageUtils.getPreferences(context).edit();

        for (String zipPath : zipPaths) {
            String baseName = fileHelper.getFileName(zipPath);

            sendIntent("net.garralin.scanviewer.ANALSYS_DATA", baseName, "---");
            processedCount++;

            // Written before and cleared after each zip, so a run killed mid-zip leaves the path
            // behind; the next constructor then leaves that zip out of modifiedTimes, and the zip
            // is analysed again.
            editor.putString("current_analysis_zip", zipPath);
            editor.apply();

            processZip(zipPath, zipPath, charset.displayName(), cacheDir, null);

            editor.putString("current_analysis_zip", null);
            editor.apply();

            // zip 목록 변화 통보 (1. 변화가 발생한 처음으로 통보. 10권 초과로 발견되어야 함.
            // 2. 그 다음부터는 10권 초과 발견되고 처리 시간이 10초 이상 경과할 때 마다)
            long diff = System.currentTimeMillis() - interval;
            // The first notice goes out once more than 10 books have been added; later ones need
            // more than 10 new books and over 10 s since the last notice. For example, 12 books
            // after 3 s sends the first notice, while 12 more after 4 s must wait.
            if (addedZipCount > 10 && (!firstUpdateDone || diff > 10000)) {
                DebugLog.logDebug(tag, "zip book 추가 개수 = " + addedZipCount + ", 시간 = " + diff);
                sendIntent("net.garralin.scanviewer.REQ_UPDATE", "zip", null);
                addedZipCount = 0;
                interval = System.currentTimeMillis();
                firstUpdateDone = true;
            }
        }

        // Any books left over after the loop are always reported once.
        if (addedZipCount > 0){
            sendIntent("net.garralin.scanviewer.REQ_UPDATE", "zip", null);
        }
    }

    /**
     * Returns null when decode options or the decoded bitmap are unavailable; otherwise the bitmap
     * is rotated by ImageUtils, compressed as WebP at quality 70 and recycled.
     */
    public static byte[] encodeThumbnail(String path) {
        byte[] thumbData = null;
        BitmapFactory.Options options = ImageUtils.getDecodeOptions(path, 240);
        if (options != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                Bitmap thumbBitmap = ImageUtils.rotateBitmap(path, bitmap, true);
                ByteArrayOutputStream outStream = new ByteArrayOutputStream( );
                thumbBitmap.compress(Bitmap.CompressFormat.WEBP, 70, outStream);
                thumbData = outStream.toByteArray();
                if (!thumbBitmap.isRecycled()) thumbBitmap.recycle();
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return thumbData;
    }

    /**
     * Called with a null preCover for a top-level zip. Nested zips are then extracted and passed
     * back in with the entry's name bytes as preCover, and orgPath stays the outer zip path in
     * both cases.
     */
    private void processZip(String orgPath, String zipPath, String encoding, File cacheDir, byte[] preCover) {

        ArrayList<String> imgList = new ArrayList<>();

        // 추출될 폴더의 이름 획득 및 추출 폴더 생성
        String prefix = fileHelper.getBaseName(zipPath);

        File orgFile = new File(orgPath);

        // 변경 사항이 없으면 스킵 처리
        Long dbLastModified = modifiedTimes.get(orgFile.getAbsolutePath());
        // The check uses orgPath, so a nested call sees the same result as its outer zip, which
        // already passed it.
        if (dbLastModified != null && orgFile.lastModified() <= dbLastModified) return;

        long timeMark = System.currentTimeMillis();
        int percent = 0;
        sendProgress("net.garralin.scanviewer.ZIP_PROGRESS", percent);

        // A nested zip gets its own folder inside the outer zip's folder, because the outer outDir
        // is passed as cacheDir.
        File outDir = new File(cacheDir.getAbsolutePath() + "/" + prefix);
        if (outDir.exists()) {
            fileHelper.deleteDirectory(outDir);
        }
        if (!outDir.mkdir()) {
            DebugLog.logDebug(tag, "압축 해제 디렉토리 생성 실패 path = " + outDir.getAbsolutePath());
            return;
        }

        try {
            ZipFile zipFile = new ZipFile(zipPath, encoding);
            List compList = zipFile.getFileHeaders();

            for (int i = 0; i < compList.size(); i++) {
                FileHeader child = (FileHeader)compList.get(i);
                if (child.isDirectory())
                    continue;

                String name = child.getFileName();
                // Entries whose names resolve outside outDir, such as "../a.jpg", are left out.
                if (!isInsideDir(outDir, name)) {
                    DebugLog.logDebug(tag, "압축 해제 폴더 밖을 가리키는 항목 제외 name = " + name);
                    continue;
                }
                String ext = fileHelper.getExtension(name);

                if (ext.equals("zip")) {
                    // 안쪽 zip 파일은 최상위 zip 파일에서만 추출해서 조사
                    if (preCover == null) {
                        sendIntent("net.garralin.scanviewer.ANALSYS_DATA", fileHelper.getFileName(zipPath), name);

                        // Extraction runs in a background thread so the loop below can poll
                        // progress; the mode is switched off again before cover extraction in
                        // addZipImages.
                        zipFile.setRunInThread(true);
                        zipFile.extractFile(child, outDir.getAbsolutePath());

                        // 추출 작업이 끝날 때까지 대기하며 진행률 통보
                        int loopCount = 0;
                        ProgressMonitor progress = zipFile.getProgressMonitor();
                        while (progress.getState() == ProgressMonitor.STATE_BUSY) {
                            try {
                                Thread.sleep(100);
                                loopCount += 1;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // After more than five sleeps of 100 ms, the extraction percentage is
                            // reported, scaled to the 0–80 range; for example, 50% done is sent as
                            // 40.
                            if (loopCount > 5) {
                                loopCount = 0;
                                percent = (int) (progress.getPercentDone() * 0.8);
                                sendProgress("net.garralin.scanviewer.ZIP_PROGRESS", percent);
                            }
                        }
                        zipFile.setRunInThread(false);

                        String orgZipCoverPath = outDir.getAbsolutePath() + "/" + child.getFileName();
                        processZip(orgPath, orgZipCoverPath, encoding, outDir, child.fileNameBytes);
                    }
                } else if (ext.equals("jpg") || ext.equals("webp") ||  ext.equals("bmp") ||  ext.equals("png") || ext.equals("gif")) {
                    imgList.add(name);
                }
            }

            if (imgList.size() > 0) {

                // Sorting by parent folder, then name, makes images of one parent folder contiguous,
                // so each run becomes one book and its first name is the cover.
                Collections.sort(imgList, (lhs, rhs) -> {
                    int byParent = fileHelper.getParentPath(lhs).compareTo(fileHelper.getParentPath(rhs));
                    return byParent != 0 ? byParent : lhs.compareTo(rhs);
                });

                ArrayList<ArrayList<String>> imgListList = new ArrayList<>();
                // The first image always differs from the empty lastParent, so the first list
                // added to imgListList is empty; the skip for empty lists below handles it.
                String lastParent = "";
                ArrayList<String> subImgList = new ArrayList<>();
                for (String img : imgList) {
                    String parent = fileHelper.getParentPath(img);
                    if (parent.equals(lastParent)) {
                        subImgList.add(img);
                    } else {
                        // A group is stored only when the next parent starts, so the last group
                        // remains in subImgList and is added after the loop.
                        imgListList.add(subImgList);
                        subImgList = new ArrayList<>();
                        subImgList.add(img);
                        lastParent = parent;
                    }
                }

                int i = 0;
                for (ArrayList<String> list : imgListList) {
                    if (list.size() > 0) {
                        // 폴더별 첫번째 이미지를 추출하고 이미지 개수와 커버 정보를 DB에 저장

                        addZipImages(orgPath, preCover, list, zipFile, outDir);
                    }
                    long current = System.currentTimeMillis();

                    if (current - timeMark > 1000) {
                        // If a nested extraction already filled 0–80, the book phase fills 80–100;
                        // for example, 3 of 10 gives 86. Otherwise it uses the full 0–100 range.
                        if (percent > 0) {
                            sendProgress("net.garralin.scanviewer.ZIP_PROGRESS", (int) ((float) i / imgListList.size() * 100.0F * 0.2) + 80);
                        } else {
                            sendProgress("net.garralin.scanviewer.ZIP_PROGRESS", (int) ((float) i / imgListList.size() * 100.0F));
                        }
                        timeMark = System.currentTimeMillis();
                    }
                    i++;
                }

                if (subImgList.size() > 0) {
                    addZipImages(orgPath, preCover, subImgList, zipFile, outDir);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendProgress("net.garralin.scanviewer.ZIP_PROGRESS", 100);

        // 최상위 zip 처리 후에는 추출 폴더 전체를 삭제
        if (preCover == null) {
            fileHelper.deleteDirectory(outDir);
        }
    }

    private static boolean isInsideDir(File dir, String name) {
        if (name == null) return false;
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // The trailing separator prevents a sibling such as "/cache/ab" from matching the base
            // "/cache/a", and the directory itself does not count as inside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Extracts only the first image of the group as the cover; the group size becomes the page
     * count.
     */
    private void addZipImages(String orgZipPath, byte[] preCover, ArrayList<String> list, ZipFile zipFile, File outDir) throws IOException, CloneNotSupportedException {
        File orgZipFile = new File(orgZipPath);
        if (!orgZipFile.exists()) throw new IOException("압축 파일이 존재하지 않음 orgPath = " + orgZipPath);
        // The book's time comes from the outer zip file, matching the key processZip compares
        // against.
        long createTime = orgZipFile.lastModified();

        FileHeader coverChild = null;
        try {
            coverChild = zipFile.getFileHeader(list.get(0));
            if (coverChild == null) {
                DebugLog.logDebug(tag, "커버 이미지 추출 실패 zip = " + orgZipPath);
                return;
            }

            zipFile.extractFile(coverChild, outDir.getAbsolutePath());
        } catch (ZipException e) {
            e.printStackTrace();
            return;
        }

        File outFile = new File(outDir, list.get(0));
        if (outFile.exists()) {
            Book book = new Book();
            book.path = orgZipPath;
            book.count = list.size();
            byte[] pairCover;
            if (preCover == null) {
                // (부모) zip 파일에 대한 등록
                book.type = 1;
                // The key for a top-level book is the raw name bytes of the cover entry.
                pairCover = coverChild.fileNameBytes;
            } else {
                // (자식) zip 파일에 대한 등록
                book.type = 2;
                // 자식 zip 항목과 커버 항목의 바이트를 ':'로 이어서 고유 키로 사용
                byte[] lastIndexByte = ":".getBytes();
                pairCover = new byte[preCover.length+lastIndexByte.length+coverChild.fileNameBytes.length];
                System.arraycopy(preCover, 0, pairCover, 0, preCover.length);
                System.arraycopy(lastIndexByte, 0, pairCover, preCover.length, lastIndexByte.length);
                System.arraycopy(coverChild.fileNameBytes, 0, pairCover, preCover.length+lastIndexByte.length, coverChild.fileNameBytes.length);
            }

            // 경로 뒤에 16진수 키를 쿼리 문자열로 붙임
            book.path += "?" + ImageUtils.bytesToHex(pairCover);

            book.cover = ImageUtils.bytesToHex(coverChild.fileNameBytes);
            byte[] thumbData = encodeThumbnail(outFile.getAbsolutePath());
            if (thumbData != null) thumbnails.putThumb(book.path, book.cover, thumbData);

            db.insertBook(book, createTime);
            hasUpdate = true;
            // Each inserted zip book counts toward the batching threshold in processZips.
            addedZipCount++;
        }
    }

    private void sendProgress(String action, int progress) {
        Intent intent = new Intent(action);
        // Only ZIP_PROGRESS carries a percent extra; other actions are sent bare.
        if (action.equals("net.garralin.scanviewer.ZIP_PROGRESS")) {
            intent.putExtra("percent", progress);
        }
        publishProgress(intent);
    }

    private void sendIntent(String type, String data0, String data1) {
        Intent intent = new Intent(type);
        if (type.equals("net.garralin.scanviewer.SEARCH_DATA") || type.equals("net.garralin.scanviewer.ANALSYS_DATA")) {
            intent.putExtra("data0", data0);
            intent.putExtra("data1", data1);
            // For example, 3 of 12 done gives 25. When totalCount is 0, the float division yields
            // NaN, and Math.round returns 0.
            int percent = Math.round((float) processedCount / totalCount * 100);
            intent.putExtra("percent", percent);
        } else if (type.equals("net.garralin.scanviewer.SYNC_DONE")) {
            intent.putExtra("sync_update", hasUpdate);
        } else if (type.equals("net.garralin.scanviewer.REQ_UPDATE")) {
            intent.putExtra("type", data0);
        }
        publishProgress(intent);
    }

    private void removeStaleEntries() {
        boolean hasChanged = false;

        List<Book> books = db.listBooks(0);
        for (Book book : books) {
            File test = new File(book.path);
            if (!test.exists()) {
                db.deleteBook(book.path);
                hasChanged = true;
            } else if (book.modifiedTime < test.lastModified()) {
                // updateEntry returns non-null both when it updates and when it deletes, so either
                // case counts as a change.
                if (updateEntry(book) != null) {
                    hasChanged = true;
                }
            }
        }

        // Folder changes are reported apart from zip changes, with type "folder".
        if (hasChanged) {
            sendIntent("net.garralin.scanviewer.REQ_UPDATE", "folder", null);
            DebugLog.logDebug(tag, "삭제된 폴더 발견 -> 통보");
            hasChanged = false;
        }

        List<String> paths = db.listPaths(1);
        for (String path : paths)
        {
            // Stored zip paths carry the key query, so the file test uses the stripped path, while
            // deletion uses the full path.
            File test = new File(Book.stripQuery(path));
            if (!test.exists() && db.hasBook(path))
            {
                db.deleteBook(path);
                hasChanged = true;
            }
        }

        paths = db.listPaths(2);
        for (String path : paths)
        {
            File test = new File(Book.stripQuery(path));
            if (!test.exists() && db.hasBook(path))
            {
                db.deleteBook(path);
                hasChanged = true;
            }
        }

        if (hasChanged) {
            sendIntent("net.garralin.scanviewer.REQ_UPDATE", "zip", null);
            DebugLog.logDebug(tag, "삭제된 Zip 발견 -> 통보");
        }
    }

    private Book updateEntry(Book book)
    {
        // Returns an empty Book when the folder is deleted, the updated book when any field
        // changed, and null otherwise; removeStaleEntries relies on non-null meaning a change.
        if (book == null) return null;

        boolean modified = false;

        // The folder is listed again in the book's own sort order, so the first entry becomes the
        // new cover.
        ArrayList<String> paths = fileHelper.listSortedFiles(book.path, book.sort);

        if (paths.size() <= 0) {
            db.deleteBook(book.path);
            return new Book();
        }

        if (paths.size() != book.count) {
            book.count = paths.size();
            modified = true;
        }
        if (!paths.get(0).equals(book.cover)) {
            book.cover = paths.get(0);
            modified = true;
        }
        // A saved last-read page that is no longer in the folder is cleared, together with the
        // book's stored scale.
        if (book.latest != null && book.latest.length() > 0 && !paths.contains(book.latest)) {
            book.latest = null;
            db.deleteScale(book.path);
            modified = true;
        }

        if (modified) {
            File test = new File(book.path);
            // The new file time is stored so the next sync does not treat the folder as changed
            // again.
            if (test.exists()) book.modifiedTime = test.lastModified();
            db.updateBook(book);
            return book;
        }

        return null;
    }
}
