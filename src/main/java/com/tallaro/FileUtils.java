/*
 * Copies an assets directory tree onto external storage on a new thread and reports the outcome on
 * the main thread. The singleton keeps one application context, one main-thread Handler and one
 * callback field. copyAssetsToSD starts the work and returns the instance so that
 * setFileOperateCallback can be chained; this works because the callback is read only when the
 * result is posted. A callback set later replaces an earlier one, and copies running at the same
 * time all report to whichever callback is current.
 */
package com.tallaro;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 下的目录复制到 SD 卡（外部存储）。复制在工作线程进行，结果在主线程回调。
 * 用法：getInstance(ctx).copyAssetsToSD("game", "/wjgame/...").setFileOperateCallback(cb)
 */
public class FileUtils {
    private static FileUtils instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread when a result arrives, not when the copy starts; if it is still null
     * then, the result is dropped.
     */
    private FileOperateCallback callback;

    /** 复制结果回调（主线程） */
    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String error);
    }

    private FileUtils(Context context) {
        // Keeps the application context so the long-lived singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; context arguments passed on later calls are
     * ignored.
     */
    public static synchronized FileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtils(context);
        }
        return instance;
    }

    /**
     * 在工作线程中把 assetDir 递归复制到 SD 卡根目录下的 destDir（已是 SD 卡下的绝对路径时按原样）。
     * 结果投递到主线程，那时才读取回调，所以链式调用中随后设置的回调一定能收到结果。
     */
    public FileUtils copyAssetsToSD(final String assetDir, final String destDir) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    // A destDir that already starts with the storage root is used as it is;
                    // "/wjgame" instead becomes "<root>/wjgame".
                    String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
                    copy(assetDir, destDir.startsWith(sd) ? new File(destDir) : new File(sd, destDir));
                } catch (Exception e) {
                    // Any exception, including one thrown partway through the tree, is reported as
                    // its toString text; files already written stay in place.
                    error = e.toString();
                }
                final String result = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result == null) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(result);
                        }
                    }
                });
            }
        }).start();
        return this;
    }

    public void setFileOperateCallback(FileOperateCallback callback) {
        this.callback = callback;
    }

    // 目录则逐项递归，文件则直接复制
    private void copy(String assetPath, File dest) throws IOException {
        AssetManager am = context.getAssets();
        // AssetManager.list gives an empty array for a plain file, so a non-empty listing marks a
        // directory; an empty asset directory is therefore treated as a file.
        String[] names = am.list(assetPath);
        if (names != null && names.length > 0) {
            // mkdirs also creates missing parents; an existing non-directory at dest makes it
            // return false and the copy aborts.
            if (!dest.isDirectory() && !dest.mkdirs()) {
                throw new IOException("cannot create " + dest);
            }
            for (String name : names) {
                copy(assetPath + "/" + name, new File(dest, name));
            }
            return;
        }
        // Streams in 8 KB chunks and overwrites any existing file; the nested finally blocks close
        // the output and then the input, even if a write or the output's creation fails.
        InputStream in = am.open(assetPath);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
