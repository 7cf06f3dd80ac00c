/*
 * Downloads an image URL on a new background thread, decodes it with BitmapFactory, and posts the
 * bitmap to the main looper to set on the view. The view's tag guards against showing an image the
 * view no longer wants.
 */
package com.lormebex.promoter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from the network into image views.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Downloads the image in the background and shows it, unless the view's tag has changed from
     * this url by then.
     */
    public static void display(final String url, final ImageView imageView) {
        // Each call starts its own thread; there is no pool and no cache, so the same URL is
        // downloaded again every time.
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // A failed download, or data BitmapFactory can't decode (decodeStream then gives
                // null), leaves the view as it was.
                if (bitmap == null) {
                    return;
                }
                // Views may only be changed on the main thread, so the bitmap is handed to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // This is false when the tag is null or now holds another URL. The view
                        // must carry this URL as its tag or nothing is shown, and a view reused
                        // for a newer URL never gets the older image.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed even when decoding throws.
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
