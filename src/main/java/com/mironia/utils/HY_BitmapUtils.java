/*
 * Loads a network image into an ImageView. display shows the optional placeholder at once, then
 * downloads and decodes the image on a new background thread. The bitmap is then posted back to
 * the view's UI thread.
 */
package com.mironia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载
 */
public class HY_BitmapUtils {

    public void display(final ImageView imageView, final String url, int defaultResId) {
        // 0 means no placeholder, so the view keeps whatever image it already has.
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for data it cannot decode, and that null is still
                    // posted, which clears the view.
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // View.post runs the runnable on the UI thread, since views may only be
                    // changed there.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only logged, and the placeholder or earlier image stays.
                    HY_Log.e("图片加载失败:" + e.toString());
                }
            }
        }).start();
    }
}
