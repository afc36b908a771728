/*
 * Downloads an update package through the system DownloadManager and, once that download finishes,
 * opens the package installer for it. onStartCommand reads the URL from the intent, replaces any
 * earlier completion receiver, registers a new one and then calls startDownload, which stores the
 * enqueued id in downloadId. The receiver matches each completion broadcast against that id and
 * resolves the local file through getDownloadedFile. It then uses isSignedAsThisApp to check that
 * the archive has this app's package name and signatures, and only then launches the installer
 * before stopping the service.
 */
package com.project.dlcat.main;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

public class DownloadService extends Service {

    private String downloadUrl;
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue; the completion receiver ignores broadcasts for any other download.
     */
    private long downloadId;
    private BroadcastReceiver completeReceiver;

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The URL is read before startDownload runs, and startDownload returns without enqueuing
        // when it is empty.
        downloadUrl = intent.getStringExtra("download_url");
        // Unregistering the previous receiver before replacing it keeps a second start from
        // leaving two receivers registered.
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
        completeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                long completeDownLoadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completion is broadcast for every download in the system, so only the id this
                // service enqueued is handled; the service stops after handling it whether or not
                // the installer was started.
                if (completeDownLoadId == downloadId) {
                    //下载完成
                    File apkFile = getDownloadedFile(completeDownLoadId);
                    // 下载失败时没有文件可安装
                    if (apkFile != null && isSignedAsThisApp(apkFile)) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        startActivity(install);
                    }
                    stopSelf();
                }
            }
        };
        // 注册下载完成广播
        this.registerReceiver(completeReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        startDownload();
        // START_REDELIVER_INTENT makes the system resend the same intent if the process is killed,
        // so the URL is available again on restart.
        return START_REDELIVER_INTENT;
    }

    /**
     * Returns null for id -1, which is the default when the broadcast lacks an id. It also returns
     * null when no row matches the id with a successful status, or when the local URI column is
     * empty.
     */
    public File getDownloadedFile(long id) {
        if (id == -1) {
            return null;
        }
        File apkFile = null;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor c = downloadManager.query(query);
        if (c != null) {
            if (c.moveToFirst()) {
                String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (!TextUtils.isEmpty(filePath)) {
                    apkFile = new File(Uri.parse(filePath).getPath());
                }
            }
            c.close();
        }
        return apkFile;
    }

    /**
     * Returns true only when the archive can be parsed, carries at least one signature, declares
     * this app's package name, and its signature array equals the installed app's element by
     * element in order.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(completeReceiver);
        super.onDestroy();
    }

    private void startDownload() {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        // The manager is assigned here, so getDownloadedFile relies on startDownload having run
        // with a non-empty URL.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // 设置更新下载目录和文件名
        request.setDestinationInExternalFilesDir(this,
                Environment.DIRECTORY_DOWNLOADS, "loanapp.apk");
        // startDownload
        downloadId = downloadManager.enqueue(request);
    }
}
