/*
 * Loads bitmaps from URLs into ImageViews. A memory-cache hit is shown at once; otherwise a
 * background thread downloads and decodes the image, caches it and posts it to the main thread.
 * The view's tag holds the URL the view should show, so a download that finishes after the view
 * was given another URL is cached but not shown. Requests go through HttpClient.serverUrl, so the
 * dlcat.server property redirects images too. A failed download is not cached and leaves the
 * view's current image as it is.
 */
package com.project.dlcat.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.project.dlcat.http.HttpClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载：后台下载解码，内存缓存，主线程显示
 */
public class ImageLoader {

    private static ImageLoader instance;

    /** 最多缓存30张 */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(30);
    /**
     * Two daemon threads, so at most two images download at once. Repeated requests for the same
     * URL are not merged, and each one downloads.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "dlcat-image");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** 显示图片，imageView的tag记录它要显示的url */
    public void displayImage(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // The tag is set even on a cache hit, so a download still running for an older URL will
        // not overwrite the new image.
        imageView.setTag(url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                // Cached on the worker thread. LruCache counts each entry as one, so the 31st
                // distinct URL evicts the least recently used bitmap.
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 期间imageView可能已换了url（列表复用）
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpClient.serverUrl(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 yields null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            InputStream in = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, which displayImage treats the
            // same as a failed download.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            conn.disconnect();
            return bitmap;
        } catch (Exception e) {
            // Every network or decode exception becomes a null result.
            return null;
        }
    }
}
