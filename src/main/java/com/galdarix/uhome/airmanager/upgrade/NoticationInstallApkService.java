/*
 * Started from the download-complete notification, it opens the installer on the APK path in the
 * intent, then stops itself.
 */
package com.galdarix.uhome.airmanager.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galdarix.uhome.airmanager.utils.Util;

/**
 * 点击下载完成的通知后安装 apk (KEY_APK_NAME 为 apk 的完整路径)
 *
 */
public class NoticationInstallApkService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String apkName = intent.getStringExtra(DownLoadService.KEY_APK_NAME);
			if (apkName != null) {
				Util.installApk(this, apkName);
			}
		}
		stopSelf(startId);
		// Not sticky, so a killed instance is not restarted with a null intent.
		return START_NOT_STICKY;
	}
}
