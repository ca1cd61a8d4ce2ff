/*
 * Sends an image and the share_title text straight to the com.sina.weibo edit screen through an
 * explicit ACTION_SEND intent. It returns true only when startActivity did not throw.
 */
package com.talderel.wonderweather.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talderel.wonderweather.R;

public class WeiboHelper {
	public static boolean shareToWeibo(Activity activity, Uri fileUri) {
		boolean ret = false;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT,
				activity.getString(R.string.share_title));
		intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// When that package is not installed this throws NameNotFoundException, which lands in
			// the second catch and leaves the result false.
			Context weiboContext = activity.createPackageContext(
					"com.sina.weibo", Context.CONTEXT_IGNORE_SECURITY);
			intent.setClassName(weiboContext, "com.sina.weibo.EditActivity");
			activity.startActivity(intent);
			ret = true;
		} catch (ActivityNotFoundException e) {
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
