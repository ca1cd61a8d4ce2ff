/*
 * Asks the server whether a newer app version exists for the logged-in user and shows the outcome
 * as dialogs. checkVersionUpdate returns at once when no user id is set. Otherwise UpgradeOperator
 * runs the request and calls back, and each dialog is posted to the UI thread after any open
 * progress dialog is closed. The flag argument marks a check the user asked for: only then are the
 * "already latest" and failure dialogs shown, while an available update is offered either way.
 * Accepting the offer starts DownLoadService with the download URL and version.
 */
package com.galdarix.uhome.airmanager.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.galdarix.uhome.airmanager.activity.SettingActivity;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.UpgradeOperator;
import com.galdarix.uhome.airmanager.utils.Util;

public class AppUpdate {

	private static final String PACKAGE_NAME = "com.galdarix.uhome.airmanager";

	public static void checkVersionUpdate(final Activity context,
			final boolean flag) {
		LoginInfo loginInfo = LoginInfo.getLoginInfo();
		if (TextUtils.isEmpty(loginInfo.user.userId))
			return;

		UpgradeOperator upgradeOperator = new UpgradeOperator(
				loginInfo.user.userId);

		upgradeOperator
				.operate(new BasicOperate.OnOperateExcuteEndListener() {

					@Override
					public void onHttpErr(int errCode) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								NewDialogHelper.dismissLastShownProgressDialog();
								// The isFinishing check keeps a dialog from being shown on an
								// activity that is going away.
								if (flag && !context.isFinishing()) {
									NewDialogHelper
											.showCheckVersionFailDialog(context);
								}
							}
						});

					}

					@Override
					public void onExcuteFinished(BasicResult basicResult) {
						// Drops the result when SettingActivity marks the operation cancelled, and
						// touches no dialog.
						if (SettingActivity.isOperationCancel) {
							return;
						}

						if (basicResult == null) {
							return;
						}

						// The cast assumes the operator returns a CheckUpgradeResult. Any retCode
						// other than 0 counts as a failed check.
						final UpgradeOperator.CheckUpgradeResult r = (UpgradeOperator.CheckUpgradeResult) basicResult;
						if (r != null && r.retCode == 0) {
							String curVersionName = Util.getVerCode(context,
									PACKAGE_NAME);
							if (!context.isFinishing()) {
								String newVersion = r.getAppVersion();
								// Example: installed "1.9" against server "1.10" compares 9 to 10,
								// so the update dialog appears. Equal or older server versions go
								// to the latest-version branch.
								if (curVersionName != null
										&& newVersion != null
										&& compareVersion(curVersionName, newVersion) < 0) {
									context.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											NewDialogHelper.dismissLastShownProgressDialog();
											NewDialogHelper
													.showVersionUpateDialog(
															context,
															new UpgradeClickListener(
																	r.getAppUrl(),
																	r.getAppVersion(),
																	context));
										}
									});
								} else {
									if (flag) {
										context.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												NewDialogHelper
														.dismissLastShownProgressDialog();
												NewDialogHelper
														.showLatestVersionDialog(context);
											}
										});
									}
								}
							}
						} else {
							if (!context.isFinishing()) {
								if (flag) {
									context.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											NewDialogHelper
													.dismissLastShownProgressDialog();
											NewDialogHelper
													.showCheckVersionFailDialog(context);
										}
									});
								}
							}
						}
					}
				});
	}

	/**
	 * Compares dotted versions part by part, as numbers where they are numbers, so "1.10" is
	 * newer than "1.9".
	 */
	private static int compareVersion(String v1, String v2) {
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < a.length || i < b.length; i++) {
			// A missing part counts as "0", so "2.0" equals "2".
			String x = i < a.length ? a[i] : "0";
			String y = i < b.length ? b[i] : "0";
			int c;
			try {
				c = Integer.valueOf(x).compareTo(Integer.valueOf(y));
			} catch (NumberFormatException e) {
				// A part that is not a number, such as "1a", falls back to string order, so "1b"
				// is newer than "1a".
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Holds the URL and version from the check, so the update dialog's button can start the
	 * download later.
	 */
	static class UpgradeClickListener implements View.OnClickListener {

		private String appUrl;
		private String appVersion;
		private Context mContext;

		UpgradeClickListener(String appUrl, String appVersion, Context context) {
			super();
			this.appUrl = appUrl;
			this.appVersion = appVersion;
			this.mContext = context;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, DownLoadService.class);
			intent.putExtra(AppUpgradeTask.APP_UPGRADE_URL, appUrl);
			intent.putExtra(AppUpgradeTask.APP_UPGRADE_VERSION, appVersion);
			mContext.startService(intent);
		}

	}
}
