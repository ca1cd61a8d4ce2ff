/*
 * Downloads the upgrade package over HTTP into a folder on external storage and reports each stage
 * to the Handler supplied by DownLoadService. The file name is the last path segment of the URL,
 * and an existing file of that name is replaced. Messages go out in order: DOWNLOAD_START, then
 * DOWNLOADING with a percent, then DOWNLOAD_FINISH with the full file path. DOWNLOAD_CONTECT_FAIL
 * is sent instead on a non-200 response or any exception. After a complete download the task drops
 * the tables of InforDBHelper and DBHelper.
 */
package com.galdarix.uhome.airmanager.upgrade;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.galdarix.uhome.airmanager.database.DBHelper;
import com.galdarix.uhome.airmanager.inforcenter.InforDBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用升级下载线程
 * 
 */
public class AppUpgradeTask extends DownloadTask {
    public static final String APP_UPGRADE_URL = "app_upgrade_url";
    public static final String APP_UPGRADE_VERSION = "app_upgrade_verison";

    private String downloadAppName = "AirManager";

    private File mSavePath;

    private Handler mHandler;

    public AppUpgradeTask(String url) {
        super(url);
    }

    /**
     * Example: "a/b/air.apk" gives the file name "air.apk". A URL without a slash keeps the whole
     * string, since lastIndexOf returns -1.
     */
    public AppUpgradeTask(String url, Handler mHandler, String version) {
        super(url);
        this.mHandler = mHandler;
        int index = url.lastIndexOf("/");
        this.downloadAppName = url.substring(index + 1);
    }


    @Override
    public void run() {
        startDownloadTask();
    }

    private void startDownloadTask() {

        int count = 0;
        int length = 0;
        int progress = 0;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;

        // Creates the save folder, with its parents, when needed, before any network work starts.
        String sdpath = Environment.getExternalStorageDirectory() + "/";
        mSavePath = new File(sdpath + "/haier/HaierDownload");
        if (!mSavePath.exists()) {
            mSavePath.mkdirs();
        }

        try {
            URL url = new URL(this.url);

            /*
             * 打开url, 发起http请求
             */
            conn = (HttpURLConnection) url.openConnection();
            // Allows 30 s to connect and 20 s for each read. A timeout throws and is reported as
            // DOWNLOAD_CONTECT_FAIL.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(20000);
            conn.connect();
            int code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                // Is -1 when the server sends no length, which turns off the progress messages
                // below.
                length = conn.getContentLength();
                is = conn.getInputStream();

                if (is != null) {
                    File file = new File(mSavePath, downloadAppName);

                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();

                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int readSize = 0;

                    Message msg = new Message();
                    msg.what = DownLoadService.DOWNLOAD_START;
                    msg.obj = downloadAppName;
                    mHandler.sendMessage(msg);
                    while ((readSize = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, readSize);
                        count += readSize;

                        // 进度每增加3%更新一次
                        if (length <= 0) {
                            continue;
                        }
                        // Throttles progress messages. progress starts at 0, so the first chunk
                        // with a known length always sends. After that, a message goes out only
                        // once m exceeds progress + 3, and progress rises by just 3 each time.
                        // Example: with length 1000, 100 bytes give m=10, which is sent, and
                        // progress becomes 3. At 200 bytes m=20, and 17 > 3, so it is sent and
                        // progress becomes 6.
                        int m = (int) (count * 100L / length);
                        if (progress != 0 && m - 3 <= progress) {
                            continue;
                        }
                        progress += 3;

                        Message msg2 = mHandler.obtainMessage();
                        msg2.what = DownLoadService.DOWNLOADING;
                        msg2.arg1 = (int) (count * 100L / length);
                        mHandler.sendMessage(msg2);
                    }

                    // Counts as success only when bytes arrived and either the length was unknown
                    // or every announced byte was read. A short read sends no finish message.
                    if (count > 0 && (length < 0 || count == length)) {
                        Message fileMsg = new Message();
                        fileMsg.obj = mSavePath.getAbsolutePath() + "/" + downloadAppName;
                        fileMsg.what = DownLoadService.DOWNLOAD_FINISH;
                        mHandler.sendMessage(fileMsg);
                        InforDBHelper.dropTables();
                        DBHelper.dropTables();
                    }
                    fos.flush();
                }
            } else {
                Message msg = new Message();
                msg.obj = downloadAppName;
                msg.what = DownLoadService.DOWNLOAD_CONTECT_FAIL;
                mHandler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.obj = downloadAppName;
            msg.what = DownLoadService.DOWNLOAD_CONTECT_FAIL;
            mHandler.sendMessage(msg);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
