/*
 * Background task that frees a bitmap map handed over by ImageUtils.clearCache: it waits 3
 * seconds, recycles each live bitmap, then empties the map.
 */
package net.garralin.scanviewer.Utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.Map;

//캐시 정리용 비동기 태스크
class CacheClearTask extends AsyncTask<Void, Void, Void> {
    Map<String, Bitmap> cache = null;

    CacheClearTask(Map<String, Bitmap> cache) {
        this.cache = cache;
    }

    @Override
    protected Void doInBackground(Void... params) {
        //3초 대기 후 비트맵 해제
        DebugLog.logDebug("캐시", "캐시 삭제 대기 3초");
        try {
            // An interrupt only ends the wait early; the bitmaps are still recycled.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        for (String key: cache.keySet()) {
            Bitmap b = cache.get(key);
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        cache.clear();
        cache = null;
        DebugLog.logDebug("캐시", "캐시 삭제 완료");

        return null;
    }
}
