/*
 * Makes sure the game's bundled resources are on storage before it opens MainActivity. On Android
 * 6.0 and later it first asks for write-storage permission and carries on in the permission
 * callback. preloadGame then copies the "game" assets into a folder named after gameUrl, unless
 * that folder already exists, and gotoMainActivity passes the storage path as the "preloadPath"
 * extra. A second route downloads a zip on a worker thread, extracts it next to the download,
 * deletes it and opens MainActivity from the UI thread.
 */
package com.tallaro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LaunchActivity extends Activity {
    private Button btn_game;
    private Button btn_load;
    /**
     * Used only to derive the local folder name through getFileDirByUrl; nothing is fetched from
     * it here.
     */
    final private String gameUrl = "http://192.168.0.14/index.html";
    final private String zipUrl = "http://192.168.0.14/game.zip";
    final private String preloadPath = "/wjgame/"; //预加载的目录，以/为结尾

    /**
     * Only the first entry is checked in onCreate, though the whole array is requested.
     */
    private static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Below API 23 the permission is granted at install time, so the preload starts at once.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断操作系统版本，6.0及以上才执行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有权限
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                //申请权限，拷贝在回调中进行
                requestPermissions(permissions, 111);
                // Returning here defers the copy to onRequestPermissionsResult, so it does not
                // start before the user answers.
                return;
            }
        }
        preloadGame();
    }

    /**
     * Only request code 111 matches, and the preload then runs whatever grantResults holds.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 111) {
            preloadGame();
        }
    }

    private void preloadGame() {
        final File dir = new File(preloadPath + getFileDirByUrl(gameUrl));
        // The folder is created once the copy has succeeded, so its existence alone decides whether
        // the copy runs on a later launch.
        if (!dir.exists()) {
            // The copy target is the same string as dir, so the existence check and the copy
            // always refer to one folder.
            FileUtils.getInstance(LaunchActivity.this).copyAssetsToSD("game", preloadPath + getFileDirByUrl(gameUrl))
                    .setFileOperateCallback(new FileUtils.FileOperateCallback() {
                        public void onSuccess() {
                            dir.mkdirs();
                            gotoMainActivity();
                        }

                        //拷贝中出错
                        public void onFailed(String error) {
                            // On failure the activity stays on this screen with a long toast, and
                            // the marker folder is not created, so the next launch tries the copy
                            // again.
                            Toast.makeText(LaunchActivity.this, "拷贝游戏资源失败：" + error, Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            gotoMainActivity();
        }
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
        // The "/sdcard" prefix turns the relative preloadPath into an absolute path such as
        // "/sdcard/wjgame/". The unzip route sends preloadPath without this prefix.
        intent.putExtra("preloadPath", "/sdcard" + preloadPath);
        startActivity(intent);
    }

    //下载资源
    private void downloadGameRes(final String zipUrl, String saveDir) {
        // saveDir is joined by plain concatenation, so it must end with a separator to put
        // game.zip inside it.
        final File file = new File(saveDir + "game.zip");
        final Runnable runnable = new Runnable() {
            public void run() {
                HttpURLConnection connection = null;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                boolean needUnzip = false;
                try {
                    URL url = new URL(zipUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // Any status other than 200 leaves needUnzip false, so the partial or missing
                    // file is never extracted.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = connection.getInputStream();
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[4096];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                        needUnzip = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A network or write failure is only logged, and extraction is skipped.
                    needUnzip = false;
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If closing a stream fails, the thread returns early and the file is not
                        // extracted even after a complete download.
                        return;
                    }
                }
                if (needUnzip) {
                    unzip(file);
                }
            }
        };
        // The download runs on its own thread, so unzip also runs off the UI thread. That is why
        // unzip must post its activity launch back with runOnUiThread.
        new Thread(runnable).start();
    }

    //解压
    private void unzip(File file) {
        // Entries are extracted into the zip's own directory, with entry names joined onto it as
        // relative paths.
        String fileDir = file.getParent() + "/";
        try {
            FileInputStream fis = new FileInputStream(file.getAbsolutePath());
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    int count;
                    final int BUFFER = 4096;
                    byte buffer[] = new byte[BUFFER];
                    String fileName = entry.getName();
                    File toFile = new File(fileDir + fileName);
                    // Zip directory entries end with "/" and carry no data, so they only create
                    // the folder.
                    if (fileName.endsWith("/")) {
                        //标记为目录创建，并跳过
                        toFile.mkdirs();
                        continue;
                    } else {
                        // Parent folders are created because a file entry may come before its
                        // directory entry, or have no directory entry at all.
                        File parentDir = new File(toFile.getParent());
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                    }
                    FileOutputStream fos = new FileOutputStream(toFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
                    try {
                        while ((count = zis.read(buffer, 0, BUFFER)) != -1) {
                            bos.write(buffer, 0, count);
                        }
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                } catch (Exception e) {
                    // One bad entry stops the whole extraction. The zip is kept and MainActivity
                    // is not started.
                    e.printStackTrace();
                    zis.close();
                    return;
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //解压完成后，删除.zip文件
        file.delete();
        // This runs only after every entry has been extracted and the zip has been deleted.
        LaunchActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                intent.putExtra("preloadPath", preloadPath);
                startActivity(intent);
            }
        });
    }

    //根据Url地址获取文件夹
    private static String getFileDirByUrl(String url) {
        String fileDir = url.substring(0, url.lastIndexOf('/') + 1);
        // Only the scheme separator is rewritten, giving "http/host/g/", so the scheme becomes a
        // plain folder name.
        fileDir = fileDir.replaceFirst("://", "/");
        // Any remaining ':' (such as a port) is replaced, e.g. "host:8080" becomes "host#0A8080",
        // so no ':' remains in the path.
        fileDir = fileDir.replace(":", "#0A");
        return fileDir;
    }
}
