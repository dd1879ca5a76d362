/*
 * Downloads a file over HTTP into the app's own external files directory on whichever thread runs
 * it, and reports each stage to a Handler as message codes. The file name is the MD5 hex of the
 * URL plus .apk, so one URL always maps to one file and a later download of it overwrites that
 * file. On an I/O failure the partial file is removed before the failure message goes out.
 */
package com.baidu.mgame.onesdk.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.baidu.mgame.onesdk.utils.UtilTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk到外部存储的Download/<md5(url)>.apk，通过handler通知：1开始，2进度(arg1)，8成功，16失败
 */
public class DownLoadRunnable implements Runnable {
    private final Context context;
    private final String url;
    private final Handler handler;

    public DownLoadRunnable(Context context, String url, Handler handler) {
        this.context = context;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Sent before any network work, so the receiver can show progress even if the connection
        // then fails.
        handler.sendEmptyMessage(1);
        File file = new File(context.getExternalFilesDir(null), Environment.DIRECTORY_DOWNLOADS +
                File.separator + UtilTool.getMD5Str(url) + ".apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLengthLong();
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            try {
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Without a Content-Length the total is -1 and no progress is sent; with one,
                    // 4096 of 8192 bytes gives 50.
                    if (total > 0) {
                        handler.obtainMessage(2, (int) (done * 100 / total), 0).sendToTarget();
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            handler.sendEmptyMessage(8);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            handler.sendEmptyMessage(16);
        }
    }
}
