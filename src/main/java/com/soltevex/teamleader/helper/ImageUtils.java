/*
 * Downloads images over HTTP on a pool of two threads and posts the decoded bitmaps to the main
 * thread, the only thread where views may be changed. loadImage stamps the view with its URL
 * before it queues the download, and the main-thread callback checks that stamp, so only the
 * newest request for a view is shown. While an image loads, the view's tag belongs to this class.
 */
package com.soltevex.teamleader.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads remote images into image views off the main thread.
 */
public class ImageUtils {

    /**
     * Daemon threads, so a pending download never keeps the process alive.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Runnables posted from loader threads run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads the image and shows it once decoded. The view's tag remembers the last URL asked
     * for, so a recycled row never shows an image that arrives late for its previous item. On a
     * failure the view keeps what it showed.
     */
    public static void loadImage(final String url, final ImageView imageView) {
        imageView.setTag(url);
        loader.execute(() -> {
            final Bitmap bitmap = download(url);
            if (bitmap != null) {
                mainHandler.post(() -> {
                    // This runs on the main thread; when loadImage is also called there, no new
                    // tag can be set between this check and setImageBitmap.
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 gives null, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data that isn't an image, and loadImage treats
                // that as a failed download.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            Log.w("TL", "unable to load image " + url, e);
            return null;
        } finally {
            // disconnect runs on every path, including the early return for a status other than
            // 200.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
