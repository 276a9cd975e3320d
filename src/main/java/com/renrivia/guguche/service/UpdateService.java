/*
 * Downloads an APK from a URL in the background and offers it for installation, reporting progress
 * through a status-bar notification. The three-argument constructor stores the URL, icon and
 * Context in static fields, which the instance Android creates with the no-argument constructor
 * later reads, so that constructor has to run before the service is started. onStart picks a
 * timestamped target file, posts a foreground notification and starts updateRunable on a new
 * thread. That thread streams the response into the file through downloadUpdateFile, updating the
 * notification as it goes. It then reports success or failure to updateHandler, which rewrites the
 * notification and stops the service.
 */
package com.renrivia.guguche.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.renrivia.guguche.R;
import com.renrivia.guguche.activity.MainActivity;
import com.renrivia.guguche.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    /**
     * Notification id for progress and result updates; it equals the id passed to startForeground,
     * so these updates replace the foreground notification.
     */
    public int titleId = 1;
    /**
     * These static fields are written by the three-argument constructor and read by whatever
     * instance the system starts; updateContext must be non-null before onStart, or
     * setContentTitle fails.
     */
    private static Context updateContext;
    private File updateDir = null;
    private File updateFile = null;
    private NotificationManager updateNotificationManager = null;
    private Notification.Builder updateNotification = null;
    // 通知栏跳转Intent
    private PendingIntent updatePendingIntent = null;
    private Intent updateIntent = null;
    /**
     * Same value as the literal 100 that updateRunable puts in message.what and that updateHandler
     * treats as success.
     */
    public int DOWNLOAD_COMPLETE = 100;
    private static int icon;
    private static String downUrl;

    public UpdateService() {
    }

    public UpdateService(int iconId, String downUrl, Context context) {
        icon = iconId;
        this.downUrl = downUrl;
        updateContext = context;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
    }

    /**
     * 开始下载
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // When external storage is not mounted, updateDir and updateFile stay null; the download
        // thread then throws on updateDir.mkdirs, and its catch block reports failure through
        // message 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            updateDir = new File(FileUtil.appFolder);
            if(!updateDir.mkdirs()){
                Log.i("Test", "This path is already exist: " + updateDir.getAbsolutePath());
            }
            updateFile = new File(updateDir, "guguche_" + System.currentTimeMillis() + ".apk");
        }

        updateNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotification = new Notification.Builder(this);
        updateIntent = new Intent(this, MainActivity.class);
        updateIntent.putExtra("from", "activity");
        updatePendingIntent = PendingIntent.getActivity(this, 0,
                updateIntent, 0);
        // 设置通知的标题和内容
        updateNotification.setContentTitle(updateContext.getString(R.string.app_name));
        updateNotification.setTicker("开始下载");
        updateNotification.setWhen(System.currentTimeMillis());
        updateNotification.setAutoCancel(true);
        updateNotification.setSmallIcon(R.drawable.icon_luncher);
        updateNotification.setContentIntent(updatePendingIntent);
        Notification notification = updateNotification.getNotification();
        startForeground(1, notification);
        // 发出通知
        updateNotificationManager.notify(1, notification);
        // 点击后自动取消通知
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 开始下载
        updateNotification.setContentTitle("软件下载中");
        // Title and text are changed on the builder after posting, so they only appear at the next
        // notify call from the download loop.
        updateNotification.setContentText("0%");
        new Thread(new updateRunable()).start();// 这个是下载的重点，是下载的过程

    }

    /**
     * 下载完成，通过handler将下载任务添加到消息队列当中去的
     */
    private Handler updateHandler = new Handler() {
        // The Handler is created without a Looper while the service is constructed, so this method
        // runs on the main thread rather than on the download thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 0 is sent from the runnable's catch block after any exception during the
                // download.
                case 0:
                    // 下载失败
                    updateNotification.setTicker("下载");// 设置在status bar上面的消息,可以在接到通知时暂时显示
                    updateNotification.setContentText("下载失败,请重试");
                    updateNotificationManager.notify(titleId,
                            updateNotification.getNotification());
                    stopService(updateIntent);
                    stopSelf();
                    break;

                case 100: {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    int sdkInt = Build.VERSION.SDK_INT;
                    // From Android N, file URIs cannot be handed to another app, so the APK is
                    // exposed through the FileProvider authority with a read grant; older versions
                    // use a plain file URI.
                    if (sdkInt >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(updateContext, "com.renrivia.guguche.fileProvider", updateFile);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        Uri uri = Uri.fromFile(updateFile);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    updatePendingIntent = PendingIntent.getActivity(
                            UpdateService.this, 0, intent, 0);
                    // 设置在status bar上面的消息,可以在接到通知时暂时显示
                    updateNotification.setTicker("下载成功");
                    updateNotification.setContentText("下载完成,点击安装");
                    updateNotification.setContentIntent(updatePendingIntent);
                    updateNotificationManager.notify(titleId,
                            updateNotification.getNotification());
                    UpdateService.this.stopService(updateIntent);
                    stopSelf();
                    break;
                }
                default:
                    UpdateService.this.stopService(updateIntent);
                    UpdateService.this.stopSelf();
            }
        }
    };

    /**
     * Builds a plain file URI regardless of SDK level, unlike the FileProvider branches in
     * updateHandler and updateRunable.
     */
    public void installApk(Context context, String path) {
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    // 创建一个类，继承Runnable接口，实现该接口中的run()方法
    class updateRunable implements Runnable {
        /**
         * One Message is obtained per runnable and reused for both outcomes; what is set to 100 at
         * the start of run and changed to 0 only on an exception.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            message.what = 100;
            try {
                if (!updateDir.mkdirs()) {
                    Log.i("Test", "This path is already exist: " + updateFile.getAbsolutePath());
                }
                if (!updateFile.exists()) {
                    try {
                        int permissionCheck = ContextCompat.checkSelfPermission(updateContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE); // 相应权限
                        boolean isPermissionGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;
                        // The file is created here only when WRITE_EXTERNAL_STORAGE is granted;
                        // otherwise the FileOutputStream in downloadUpdateFile creates it when it
                        // opens.
                        if (isPermissionGranted && !updateFile.createNewFile()) {
                            Log.i("Test", "This file is already exist: " + updateFile.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                long tempLength = downloadUpdateFile(downUrl, updateFile);
                Log.i("System", "downloadSize = " + tempLength);
                // A zero-length result sends no message, so neither completion nor failure is
                // shown and the service is not stopped.
                if (tempLength > 0) {
                    String command = "chmod +x " + updateFile.getPath();
                    try {
                        // chmod +x marks the saved file executable; an IOException here is only
                        // printed and does not block the install steps that follow.
                        Runtime.getRuntime().exec(command);
                        updateNotificationManager.cancel(titleId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The success message goes to updateHandler, which builds its own install
                    // intent and notification, while the lines below open the installer right
                    // away.
                    updateHandler.sendMessage(message);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri contentUri = FileProvider.getUriForFile(updateContext, "com.renrivia.guguche.fileProvider", updateFile);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        Uri uri = Uri.fromFile(updateFile);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    }
                    startActivity(intent);
                    // 下载完成后，点击安装
                    updatePendingIntent = PendingIntent.getActivity(
                            UpdateService.this, 0, intent, 0);
                    updateNotification.setContentText("下载完成,点击安装.");
                    updateNotification.setContentIntent(updatePendingIntent);
                    updateNotificationManager.notify(titleId,
                            updateNotification.getNotification());
                    stopService(updateIntent);// 停止服务
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // 下载失败
                message.what = 0;
                updateHandler.sendMessage(message);
            }

        }

        // 下载方法
        private long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
            // Returns the number of bytes written to saveFile; errors are rethrown, and finally
            // closes the connection and both streams before they leave the method.
            int downloadCount = 0;
            int currentSize = 0;
            long totalSize = 0;
            int updateTotalSize = 0;
            HttpURLConnection httpConnection = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                Log.i("System", "downloadUrl = " + downloadUrl);
                URL url = new URL(downloadUrl);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
                if (currentSize > 0) {
                    httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
                }
                // Connect timeout is 10 seconds and read timeout 20 seconds; a timeout surfaces as
                // an exception and becomes the failure message.
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(20000);
                // The server's declared size, used as the denominator for every progress
                // percentage below.
                updateTotalSize = httpConnection.getContentLength();
                // Only 404 is checked explicitly; for other codes of 400 and above, getInputStream
                // throws an IOException, which is also treated as failure.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new Exception("fail!");
                }
                is = httpConnection.getInputStream();
                fos = new FileOutputStream(saveFile);
                byte[] buffer = new byte[1024];
                int readsize = 0;
                while ((readsize = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, readsize);
                    totalSize += readsize;
                    // 为了防止频繁的通知导致应用吃紧，百分比有增加时才通知一次
                    if (downloadCount == 0
                            || (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount) {
                        // Reached on the first chunk, then only when the whole percentage exceeds
                        // downloadCount by more than 1. For 100000 bytes in 1024-byte chunks,
                        // chunk 1 posts 1% and downloadCount becomes 1. The next post waits for
                        // 3072 bytes (3%), and after that about one post per percent follows.
                        downloadCount += 1;
                        // 更新进度
                        String percent = totalSize * 100f / updateTotalSize + "";
                        updateNotification.setContentTitle("正在下载");
                        // The float percentage's text is cut at the decimal point, so 3.072 is
                        // shown as 3%.
                        updateNotification.setContentText(percent.substring(0, percent.indexOf(".")) + "%");
                        updateNotificationManager.notify(titleId,
                                updateNotification.getNotification());
                    }
                }
            } catch (Exception e) {
                throw e;

            } finally {

                if (httpConnection != null) {
                    // Runs on success and failure alike, so the connection and streams are
                    // released before any rethrown exception leaves the method.
                    httpConnection.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (fos != null) {

                    fos.close();
                }

            }

            return totalSize;
        }
    }

}
