/*
 * Downloads an update apk into app storage and hands it to the system installer. downLoadApk is
 * the blocking path: a modal dialog tracks progress while a worker thread runs fetch, whose
 * Progress callbacks are forwarded to the UI thread. fetch, installIntent and install are
 * package-level so that DownLoadApk can reuse them with a notification instead of a dialog. On
 * success the dialog closes and the installer opens, and any exception closes it and shows a
 * toast.
 */
package com.selrozo.quanliren.down;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.selrozo.quanliren.custom.MyFileProvider;
import com.selrozo.quanliren.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Forced update: downloads the apk under a modal progress dialog, then opens the installer.
 */
public class AppInnerDownLoder {

    /**
     * Called on the downloading thread, once per change of the whole percent.
     */
    interface Progress {
        void onProgress(int percent);
    }

    public static void downLoadApk(final Activity activity, final String url, final String appName) {
        final ProgressDialog pd = new ProgressDialog(activity);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.setMax(100);
        // Not cancelable, so the user cannot leave the dialog until the download ends.
        pd.setCancelable(false);
        pd.show();
        new Thread(() -> {
            try {
                final File apk = fetch(activity, url, appName,
                        percent -> activity.runOnUiThread(() -> pd.setProgress(percent)));
                activity.runOnUiThread(() -> {
                    pd.dismiss();
                    install(activity, apk);
                });
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> {
                    pd.dismiss();
                    Util.toast(activity, "下载失败");
                });
            }
        }).start();
    }

    /**
     * Downloads url to <external files or cache dir>/<appName>.apk, reporting whole percents.
     */
    static File fetch(Context context, String url, String appName, Progress progress) throws Exception {
        // getExternalFilesDir returns null when external storage is unavailable, hence the cache
        // directory fallback.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // A file with the same name from an earlier download is overwritten.
        File apk = new File(dir, appName + ".apk");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
            long total = conn.getContentLength();
            long done = 0;
            int last = -1;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                // With a known length, 512 KiB of 2 MiB gives 25; without a Content-Length (-1)
                // the value stays 0 and is reported once.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != last) {
                    last = percent;
                    progress.onProgress(percent);
                }
            }
        } finally {
            conn.disconnect();
        }
        return apk;
    }

    static Intent installIntent(Context context, File apk) {
        // The authority must match this package's FileProvider declaration; the content URI lets
        // the installer read a file private to the app.
        Uri uri = MyFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from the application context that DownLoadApk passes, and
        // GRANT_READ lets the installer open the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    static void install(Context context, File apk) {
        try {
            context.startActivity(installIntent(context, apk));
        } catch (Exception e) {
            e.printStackTrace();
            // Failure to start the installer is reported and swallowed, and the apk stays on disk.
            Util.toast(context, "无法打开安装程序");
        }
    }
}
