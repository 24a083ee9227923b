/*
 * Loads avatar bitmaps for list or grid rows, first from a disk cache and otherwise over HTTP on
 * this thread, which starts itself in the constructor. Callers hand headers to onMore or
 * onRefresh; cache hits are reported at once, and misses go onto a blocking queue that run drains.
 * Each successful download is rounded, written back to the cache, and reported through
 * notifyLogoReady. That method posts a delayed message to the handler bound by setup when a
 * visible row shows the same photo. onDestroy ends the loop and drops queued work.
 */
package com.dornemex.eas.eclite.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.GridView;
import android.widget.ListView;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.io.FileUtils;

/**
 * 头像下载与缓存
 */
public class HeaderController extends Thread {
    /**
     * Only one view is scanned by notifyLogoReady, and the list view wins when both have been set.
     */
    private ListView listview;
    private GridView gridView;
    private Handler handler;
    /**
     * Shared between the callers of onMore or onRefresh, which offer to it, and the worker loop in
     * run, which takes from it.
     */
    private BlockingQueue<Header> downloadQueue = new LinkedBlockingQueue<Header>();
    private static final String TAG = "HeaderController";
    private static Map<String, Integer> retryDownloadHeader = new HashMap<String, Integer>();
    /**
     * Cleared by onDestroy or by an interrupt during take; run checks it before each take and
     * exits when it is false.
     */
    private boolean running = true;

    /**
     * The thread starts here, before setup, so downloads finished before setup produce no
     * notification because no view is bound yet.
     */
    public HeaderController() {
        super();
        setName(TAG);
        start();
    }

    /**
     * photoId names the cache file and is matched against row items, failCount counts download
     * retries, and logoBitmap is transient so it is not serialized.
     */
    public static abstract class Header implements Serializable {
        private static final long serialVersionUID = 1L;
        public String photoId;
        public String photoUrl;
        public int failCount = 0;
        public transient Bitmap logoBitmap;
    }

    public static abstract class HeaderAdapter<T> extends
	    CommonListAdapter<T> {

	public HeaderAdapter(Context ctx, int layoutId) {
	    super(ctx, layoutId);
	}

    }

    public static class Cache {
        /**
         * Ends with the separator so a photoId can be appended directly to form the file path.
         */
        public static String cachePath = ECContextParameter.HEADER_PATH
                + File.separator;

        static {
            // Runs once, when Cache is first used, so the directory exists before any read or
            // write.
            ensureCachePath();
        }

        /**
         * Overwrites any existing file named by the photoId with the given bytes.
         */
        public static void cache(Header header, byte[] resultBytes)
                throws Exception {
            File logoFile = new File(cachePath + header.photoId);
            FileUtils.writeByteArrayToFile(logoFile, resultBytes);
        }

        public static void clearCache() throws IOException {
            FileUtils.cleanDirectory(new File(cachePath));
        }

        private static void ensureCachePath() {
            File file = new File(cachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        /**
         * Returns null for a null header, a blank photoId, the literal text "null", a missing
         * file, or an OutOfMemoryError while decoding.
         */
        public static Bitmap getFromCache(Header header) throws Exception {
            Bitmap bitmap = null;
            if (header != null && !StringUtils.isBlank(header.photoId)
		    && !"null".equalsIgnoreCase(header.photoId)) {
                String logo = cachePath + header.photoId;
                File logoFile = new File(logo);
                if (logoFile.exists()) {
                    try {
			bitmap = AndroidUtils.Image.decodeFile(logoFile);
		    } catch (OutOfMemoryError e) {
			e.printStackTrace();
		    }
                }
            }

            return bitmap;
        }
    }

    /**
     * Fetches photoUrl with the shared client and rounds the decoded image with radius 5. It keeps
     * the bitmap on the header, caches its re-encoded bytes, and returns true only when all of
     * these succeed. Any Throwable, including a bad URI or a decode failure, aborts the request
     * and yields false.
     */
    public static boolean doDownload(Header header) {
        boolean result = false;
        HttpClient client = HttpRemoter.getEMPServerRemoter().getHttpClient();
        HttpGet get = null;
        try {
            LogUtil.d(TAG,
                    "HeaderController download begin:" + header.photoUrl);
            URI logoURI = new URI(header.photoUrl);
            get = new HttpGet(logoURI);
            HttpResponse resp = client.execute(get);
            int statusCode = resp.getStatusLine().getStatusCode();
            // Non-200 responses are aborted, so the unread entity does not hold the connection.
            if (statusCode != 200) {
                get.abort();
                LogUtil.d(TAG, "HeaderController download failed!statuscode:"
                        + statusCode + ":" + header.photoUrl);
            } else {
                byte[] resultBytes = EntityUtils.toByteArray(resp.getEntity());
                Bitmap bitmap = AndroidUtils.Image.toRoundCorner(BitmapFactory
                        .decodeByteArray(resultBytes, 0, resultBytes.length), 5);
                // Set before caching, so if the cache write throws, the header keeps its bitmap
                // but the result is still false and run queues it again.
                header.logoBitmap = bitmap;
                Cache.cache(header, AndroidUtils.Image.bitmap2bytes(bitmap));
                LogUtil.d(TAG, "HeaderController download ok:" + header.photoUrl);
                result = true;
            }
        } catch (Throwable e) {
            if (get != null) {
                get.abort();
            }
            LogUtil.d(TAG, "HeaderController download failed:" + header.photoUrl
                    + "\nmessage:" + e.getMessage());
        }
        return result;
    }

    /**
     * Walks the visible positions, and on the first item whose photoId matches sends a single
     * message 0x10 delayed by 150 ms, then stops. A null photoId matches any non-null item. Items
     * are cast to Header, and errors from getItemAtPosition are ignored.
     */
    protected void notifyLogoReady(Header header) {
        if (listview != null) {
            int begin = listview.getFirstVisiblePosition();
            int end = listview.getLastVisiblePosition();
            for (int i = begin; i <= end; i++) {
                Object item = null;
                try {
                    item = listview.getItemAtPosition(i);
                } catch (Exception e) {

                }
                if (item != null
                        && (header.photoId == null || header.photoId.equals(((Header) item).photoId))) {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(0x10, 150);
                    }
                    break;
                }
            }
        } else if (gridView != null) {
            int begin = gridView.getFirstVisiblePosition();
            int end = gridView.getLastVisiblePosition();
            for (int i = begin; i <= end; i++) {
                Object item = null;
                try {
                    item = gridView.getItemAtPosition(i);
                } catch (Exception e) {

                }
                if (item != null
                        && (header.photoId == null || header.photoId.equals(((Header) item).photoId))) {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(0x10, 150);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The interrupt wakes a take blocked in run; clearing the queue drops headers still waiting.
     */
    public void onDestroy() {
            LogUtil.d(TAG, "HeaderController OnStop!");
            running = false;
        interrupt();
            downloadQueue.clear();
    }

    /**
     * Does nothing if the header already has a bitmap. On a cache hit it notifies at once and
     * returns. Otherwise it queues the header when photoId and photoUrl are non-blank and photoId
     * is not "null". This variant does not cap the queue size.
     */
    public void onMore(Header header) {
        try {
            if (header == null || header.logoBitmap != null) {
                return;
            }
            if (!StringUtils.isStickBlank(header.photoId)) {
                header.logoBitmap = Cache.getFromCache(header);
                if (header.logoBitmap != null) {
                    notifyLogoReady(header);
                    return;
                }
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "Throwable: " + e.getMessage());
        }

        // Also reached after a cache lookup throws, so a failed read still falls back to download.
        if (header.logoBitmap == null
                && !StringUtils.isStickBlank(header.photoId)
                && !"null".equalsIgnoreCase(header.photoId)
                && !StringUtils.isStickBlank(header.photoUrl)) {
            downloadQueue.offer(header);
        }

            }

    /**
     * Same cache-then-queue rule as the single-header version, applied to each element, plus the
     * size cap below.
     */
    public void onMore(List<? extends Header> headers) {
	if (headers != null) {
	    for (Header header : headers) {
                try {
                    if (header.logoBitmap != null) {
                        continue;
                    }
                    if (!StringUtils.isStickBlank(header.photoId)) {
                        header.logoBitmap = Cache.getFromCache(header);
                        if (header.logoBitmap != null) {
                            notifyLogoReady(header);
                            continue;
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.e(TAG, "Throwable: " + e.getMessage());
                }

                if (!StringUtils.isStickBlank(header.photoId)
                        && !"null".equalsIgnoreCase(header.photoId)
                        && !StringUtils.isStickBlank(header.photoUrl)) {
                    downloadQueue.offer(header);
                    // Keeps at most 100 entries by dropping the head, which is the oldest. For
                    // example, the 101st offer evicts the first queued header, so the most
                    // recently requested headers survive.
                    if (downloadQueue.size() > 100) {
                        try {
                            downloadQueue.remove();
                        } catch (Exception e) {

                        }
                    }
                    LogUtil.d(TAG, "downloadQueue size:" + downloadQueue.size());
                }
	    }
	}
    }

    /**
     * Clearing first means only headers from the new list remain queued.
     */
    public void onRefresh(List<? extends Header> headers) {
        LogUtil.d(TAG, "HeaderController onRefresh!");
        downloadQueue.clear();
        onMore(headers);
    }

    /**
     * Blocks on take, downloads, and notifies on success. A failed header goes back to the tail
     * while its failCount is below 3, so failCount moves 0→1→2→3 and the header gets four attempts
     * in all before it is dropped.
     */
    @Override
    public void run() {
        while (true) {
            try {
                if (running) {
                    Header header = downloadQueue.take();
                    if (doDownload(header)) {
                        notifyLogoReady(header);
                    } else {
                        // A requeued header waits behind everything offered meanwhile, so retries
                        // do not block newer requests.
                        if (header.failCount < 3) {
                            header.failCount++;
                            downloadQueue.offer(header);
                        }
                    }
                } else {
                    LogUtil.i(TAG, "HeaderController Thread stopped!");
                    break;
                }

                // Catches an interrupt that arrives during a download rather than during take.
                if (isInterrupted()) {
                    break;
                }
            } catch (InterruptedException e) {
                // next pass logs the stop and leaves the loop
                running = false;
            }
        }
    }

    /**
     * Binds the list view and the handler that receives message 0x10; call it before relying on
     * notifications.
     */
    public void setup(ListView listview, Handler handler) {
        this.listview = listview;
        this.handler = handler;
    }

    public void setup(GridView gridView, Handler handler) {
        this.gridView = gridView;
        this.handler = handler;
    }
}
