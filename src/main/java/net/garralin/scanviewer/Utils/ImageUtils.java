/*
 * Static helpers for decoding and caching bitmaps, reading EXIF rotation, mapping charset menu
 * ids, hex and length-prefixed byte packing, and screen metrics. Bitmap requests flow from
 * loadItemBitmap into loadBitmap, which tries the in-memory map, then ThumbCache, then a
 * MediaStore thumbnail, then a scaled decode of the file through getDecodeOptions and
 * calculateInSampleSize. The map and its byte counter are static and shared by every caller;
 * clearCache swaps both for empty ones. initDisplayMetrics fills the static screen fields, so
 * adjustToolbarMargin and any reader of those fields should run after it.
 */
package net.garralin.scanviewer.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.garralin.scanviewer.App;
import net.garralin.scanviewer.R;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.ThumbCache;

public class ImageUtils {
    /**
     * These screen and setting values keep their defaults until initDisplayMetrics runs.
     */
    public static boolean isDebuggable = false;
    public static int statusBarHeight = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float density = 0;
    /**
     * Menu id of the chosen text charset, passed to getCharset; it starts as UTF-8.
     */
    public static int charsetId = R.id.charset_utf8;

    /**
     * Soft limit of 80 MiB (83,886,080 bytes): it is checked before each add, so the total can
     * pass it by the size of one bitmap.
     */
    final static private int MAX_CACHE_SIZE = 1024 * 1024 * 80;	//캐시크기
    private static Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Sum of getAllocationByteCount over the cached bitmaps; only clearCache resets it.
     */
    private static int cacheSize = 0;

    static private final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Warms the cache for path. Returns false once the byte limit is reached, so a caller can stop
     * preloading; otherwise it returns true, even when nothing was added, since loadBitmap caches
     * only sizes up to 512.
     */
    public static boolean preloadImage(Context context, ThumbCache thumbCache, String path, int size) {
        if (cacheSize < MAX_CACHE_SIZE) {
            if (!bitmapCache.containsKey(path)) {
                ImageUtils.loadBitmap(context, thumbCache, path, size);
            }
            return true;
        } else {
            return false;
        }
    }

    public static void clearCache() {
        // The old map goes to a CacheClearTask and a fresh one replaces it, so later lookups never
        // return bitmaps that the task is about to recycle.
        new CacheClearTask(bitmapCache).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        bitmapCache = new HashMap<>();
        cacheSize = 0;
    }

    /**
     * Opens the private preferences file whose name comes from the shared_pref string resource.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref), Context.MODE_PRIVATE);
    }

    /**
     * Maps a charset menu id to a Charset; any id not listed falls back to UTF-8.
     */
    public static @NonNull java.nio.charset.Charset getCharset(int id) {
        switch (id) {
            case R.id.charset_utf8: return Charset.forName("UTF-8");
            case R.id.charset_euc_kr: return Charset.forName("EUC-KR");
            case R.id.charset_euc_jp: return Charset.forName("EUC-JP");
            case R.id.charset_jis: return Charset.forName("Shift_JIS");
            case R.id.charset_iso1: return Charset.forName("ISO-8859-1");
            case R.id.charset_iso2: return Charset.forName("ISO-8859-2");
            case R.id.charset_iso3: return Charset.forName("ISO-8859-3");
            case R.id.charset_iso4: return Charset.forName("ISO-8859-4");
            case R.id.charset_iso5: return Charset.forName("ISO-8859-5");
            case R.id.charset_iso6: return Charset.forName("ISO-8859-6");
            case R.id.charset_iso7: return Charset.forName("ISO-8859-7");
            case R.id.charset_iso8: return Charset.forName("ISO-8859-8");
            case R.id.charset_iso9: return Charset.forName("ISO-8859-9");
            case R.id.charset_big5: return Charset.forName("Big5");
            case R.id.charset_hkscs: return Charset.forName("Big5-HKSCS");
            case R.id.charset_gb18030: return Charset.forName("GB18030");
            case R.id.charset_gbk: return Charset.forName("GBK");
            case R.id.charset_gb2312: return Charset.forName("GB2312");
        }
        return Charset.forName("UTF-8");
    }

    /**
     * Parses two hex digits per byte, high digit first: "0FA0" gives {0x0F, (byte) 0xA0}. Null or
     * empty input gives null. The length should be even, since each step also reads the character
     * after i.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] result = null;

        if (hex != null) {
            int len = hex.length();
            if (len > 0) {
                int i, index;
                result = new byte[len / 2];
                for(i = 0, index = 0; i < len; i += 2) {
                    result[index++] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i+1), 16));
                }
            }
        }

        return result;
    }

    /**
     * Reads only the image bounds, then fits the longer side to maxSize while keeping the aspect
     * ratio. It returns options for a downsampled RGB_565 decode, which uses 2 bytes per pixel.
     * Returns null when no size can be read, as with a missing or non-image file.
     */
    public static BitmapFactory.Options getDecodeOptions(String path, int maxSize) {
        BitmapFactory.Options options;
        int w, h;

        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if ((w = options.outWidth) > 0 && (h = options.outHeight) > 0) {
            // For 4000x3000 with maxSize 1024: the ratio is 0.75, so the target is 1024x768;
            // calculateInSampleSize then gives 2, and the decode comes out at 2000x1500.
            if (w > h) {
                float ratio = (float) h / (float) w;
                if (w > maxSize) {
                    w = maxSize;
                    h = (int) ((float) maxSize * ratio);
                }
            } else {
                float ratio = (float) w / (float) h;
                if (h > maxSize) {
                    h = maxSize;
                    w = (int) ((float) maxSize * ratio);
                }
            }

            // Bounds-only mode must be turned off, or a later decodeFile with these options
            // returns no pixels.
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateInSampleSize(options, w, h);
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            options = null;
        }

        return options;
    }

    /**
     * Applies the EXIF rotation of the file at path. Only 90, 180 and 270 rotate; other
     * orientations, including mirrored ones, return the bitmap unchanged. When a rotated copy is
     * made and recycle is true, the input bitmap is recycled, so the caller must not use it
     * afterwards.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap, boolean recycle) {
        Matrix matrix = new Matrix();
        if (path != null && bitmap != null) {
            int orientation = getExifOrientation(path);
            float degree;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
                default: degree = 0; break;
            }
            // A recycled bitmap cannot be copied, so in that case the bitmap is returned as it is.
            if (degree != 0 && !bitmap.isRecycled()) {
                matrix.setRotate(degree);
                Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                if (recycle) {
                    bitmap.recycle();
                }
                return newbitmap;
            }
        }
        return bitmap;
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first. The mask first turns negative
     * bytes into 0..255, so (byte) 0xA0 gives "A0". Null or empty input gives null.
     */
    public static String bytesToHex(byte[] bytes) {
        String result = null;
        if (bytes != null && bytes.length > 0) {
            char[] chars = new char[bytes.length * 2];
            for(int i = 0; i < bytes.length; i++) {
                int v = bytes[i] & 0xFF;
                chars[i * 2] = HEX_CHARS[v >>> 4];
                chars[i * 2 + 1] = HEX_CHARS[v & 0x0F];
            }
            result = new String(chars);
        }

        return result;
    }

    /**
     * Returns a bitmap for an image file and never returns null: on every failure it decodes the
     * invalid_image drawable, which is not cached. Sizes up to 512 are treated as thumbnails and
     * go through the cache; larger sizes always decode the file afresh.
     */
    public static Bitmap loadBitmap(Context context, ThumbCache thumbCache, String path, int size) {
        Bitmap bitmap = null;

        if (size <= 512) {
            // The cache key here is the bare path; loadItemBitmap uses the same map with the book
            // path plus the entry path as key.
            bitmap = bitmapCache.get(path);
            if (bitmap != null) {
                return bitmap;
            } else {
                if (thumbCache != null) {
                    // Here both ThumbCache keys are the file path itself.
                    byte[] bytes = thumbCache.getThumb(path, path);
                    if (bytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                }

                if (bitmap == null) {
                    File f = new File(path);
                    // Only files over 1 MiB are looked up in MediaStore; smaller ones fall through
                    // to a direct decode.
                    if (f.exists() && f.length() > 1024 * 1024) {
                        // Finds the MediaStore row whose DATA column equals path, to get the _ID
                        // used for the mini thumbnail.
                        Cursor cursor = context.getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                                new String[]{path}, null);

                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                            }
                            cursor.close();
                        }
                    }
                }
            }
        }

        // Last resort, and the only route when size is over 512: a scaled decode sized by
        // getDecodeOptions.
        if (bitmap == null) {
            BitmapFactory.Options options = getDecodeOptions(path, size);
            if (options != null) {
                bitmap = BitmapFactory.decodeFile(path, options);
            }
        }

        // Only thumbnail sizes are cached, and only while the total is under the limit; the byte
        // count uses the real allocation size.
        if (bitmap != null && size <= 512 && cacheSize < MAX_CACHE_SIZE) {
            bitmapCache.put(path, bitmap);
            cacheSize += bitmap.getAllocationByteCount();
        }

        return bitmap == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.invalid_image) : bitmap;
    }

    /**
     * Returns the cover or the latest page of a book. Type 0 books load from a file through
     * loadBitmap. Other types read only from the cache and ThumbCache, keyed by item.path plus the
     * entry path, and return null when neither has the image. A null item, or a type 0 item with
     * no path, also gives null.
     */
    public static Bitmap loadItemBitmap(Context context, ThumbCache thumbCache, Book item, boolean cover, int size) {
        if (item == null) return null;

        String path = cover ? item.cover : item.latest;
        Bitmap bitmap = null;
        if (item.type == 0) {
            if (path != null) {
                bitmap = ImageUtils.loadBitmap(context, thumbCache, path, size);
            }
        } else {
            bitmap = bitmapCache.get(item.path + path);
            if (bitmap != null) {
                return bitmap;
            }

            if (thumbCache != null) {
                byte[] bytes = thumbCache.getThumb(item.path, path);
                if (bytes != null) {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // This route caches the bitmap whatever the requested size is.
                    if (bitmap != null && cacheSize < MAX_CACHE_SIZE) {
                        bitmapCache.put(item.path + path, bitmap);
                        cacheSize += bitmap.getAllocationByteCount();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * HashMap.containsValue scans every entry, so this takes time linear in the cache size.
     */
    public static boolean isCached(Bitmap bitmap) {
        return bitmapCache.containsValue(bitmap);
    }

    /**
     * Serialises a list by writing, for each array, a 4-byte big-endian length followed by its
     * bytes. For [{0xAA}, {}] the result is 2*4+1 = 9 bytes: 00 00 00 01 AA 00 00 00 00. An empty
     * list gives an empty array, and a null element throws.
     */
    public static byte[] packBytesList(ArrayList<byte[]> array) {
        byte[] result;

        int cnt = array.size() * 4;
        for(byte[] b : array) {
            cnt += b.length;
        }

        result = new byte[cnt];
        int index = 0;
        for(byte[] b : array) {
            if (index + 4 > result.length) {
                throw new IndexOutOfBoundsException("bytesListToBytes 복사 범위 초과");
            }
            byte[] tmp = intToBytes(b.length);
            System.arraycopy(tmp, 0, result, index, tmp.length);
            index += tmp.length;

            if (index + b.length > result.length) {
                throw new IndexOutOfBoundsException("bytesListToBytes 복사 범위 초과");
            }
            System.arraycopy(b, 0, result, index, b.length);
            index += b.length;
        }
        return result;
    }

    /**
     * Reverses packBytesList, reading length prefixes until the array is used up; an empty array
     * gives an empty list.
     */
    public static ArrayList<byte[]> unpackBytesList(byte[] array) {
        ArrayList<byte[]> result = new ArrayList<>();

        int index = 0;
        while(index < array.length) {
            //구분 크기
            if (index + 4 > array.length) {
                throw new IndexOutOfBoundsException("bytesToBytesList 복사 범위 초과");
            }
            // A negative length, or one longer than the bytes that remain, throws
            // IndexOutOfBoundsException.
            int size = readInt(array, index);
            index += 4;
            if (size < 0 || size > array.length - index) {
                throw new IndexOutOfBoundsException("bytesToBytesList 복사 범위 초과");
            }
            byte[] b = new byte[size];
            System.arraycopy(array, index, b, 0, size);
            index += size;

            result.add(b);
        }

        return result;
    }

    /**
     * Reads big-endian: the bytes 00 00 01 2C give 300.
     */
    private static int readInt(byte[] bytes, int start) {
        int ret = 0;

        ret |= ((bytes[start] & 0xFF) << 24) ;
        ret |= ((bytes[start + 1] & 0xFF) << 16) ;
        ret |= ((bytes[start + 2] & 0xFF) << 8) ;
        ret |= bytes[start + 3] & 0xFF;

        return ret;
    }

    /**
     * Writes big-endian, the inverse of readInt: 300 becomes 00 00 01 2C. The byte cast keeps only
     * the low 8 bits, so the sign bits left by >> 24 do not matter.
     */
    private static byte[] intToBytes(int value) {
        byte[] ret = new byte[4];

        ret[0] |= (byte) ((value & 0xFF000000) >> 24);
        ret[1] |= (byte) ((value & 0xFF0000) >> 16);
        ret[2] |= (byte) ((value & 0xFF00) >> 8);
        ret[3] |= (byte) (value & 0xFF);

        return ret;
    }

    /**
     * Finds the largest power of two that keeps both halved dimensions at or above the request.
     * For 4000x3000 with a request of 1024x768, the halves are 2000x1500: 1 passes and doubles to
     * 2, then 750 < 768 stops the loop, giving 2. Images already within the request give 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height/2;
            final int halfWidth = width/2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns the EXIF orientation tag. It gives ORIENTATION_UNDEFINED when the tag is absent and
     * ORIENTATION_NORMAL when the file cannot be read; rotateBitmap treats both as no rotation.
     */
    public static int getExifOrientation(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif != null) {
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } else {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Instance method that fills the static fields: the real display size including system bars,
     * the density, the debuggable flag, the status bar height and the saved charset id. Call it
     * before adjustToolbarMargin.
     */
    public void initDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        PackageManager pm = activity.getPackageManager();
        try {
            // True when the app's manifest marks it debuggable; a failed lookup counts as not
            // debuggable.
            ImageUtils.isDebuggable = (0 != (pm.getApplicationInfo(activity.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            ImageUtils.isDebuggable = false;
        }

        ImageUtils.density = metrics.density;
        ImageUtils.screenWidth = metrics.widthPixels;
        ImageUtils.screenHeight = metrics.heightPixels;

        // Reads the platform's status_bar_height dimension; an id of 0 means it was not found.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            ImageUtils.statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        } else {
            //상태바 높이 리소스가 없으면 밀도로 추정
            switch (metrics.densityDpi) {
                // Fallback heights in pixels by density bucket; any unlisted density uses 50.
                case DisplayMetrics.DENSITY_LOW: ImageUtils.statusBarHeight = 19; break;
                case DisplayMetrics.DENSITY_MEDIUM: ImageUtils.statusBarHeight = 25; break;
                case DisplayMetrics.DENSITY_HIGH: ImageUtils.statusBarHeight = 38; break;
                case DisplayMetrics.DENSITY_XHIGH: ImageUtils.statusBarHeight = 50; break;
                case DisplayMetrics.DENSITY_XXHIGH: ImageUtils.statusBarHeight = 72; break;
                case DisplayMetrics.DENSITY_XXXHIGH: ImageUtils.statusBarHeight = 96; break;
                default: ImageUtils.statusBarHeight = 50; break;
            }
        }

        // The charset id is loaded from the shared preferences through App.getEncodingId.
        ImageUtils.charsetId = App.getEncodingId(activity, ImageUtils.getPreferences(activity));
    }

    /**
     * Pushes the toolBar view down by statusBarHeight through its top margin. The layout must
     * contain R.id.toolBar with margin layout params, and statusBarHeight is 0 until
     * initDisplayMetrics has run.
     */
    public void adjustToolbarMargin(Activity activity) {
        View toolBar = activity.findViewById(R.id.toolBar);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolBar.getLayoutParams();
        params.setMargins(0, ImageUtils.statusBarHeight, 0, 0);
    }
}
