/*
 * Sends an image share intent, with the app's share title as text, straight to the Weibo client's
 * edit screen.
 */
package com.galdarix.uhome.airmanager.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galdarix.uhome.airmanager.R;

public class WeiboHelper {
	public static boolean shareToWeibo(Activity activity, Uri uri) {
		boolean ret = false;
		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_title));
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Throws NameNotFoundException when the Weibo package is absent, and a missing
			// activity throws ActivityNotFoundException. Either way the method returns false; it
			// returns true only once startActivity ran without an exception.
			Context context = activity.createPackageContext("com.sina.weibo",
					Context.CONTEXT_IGNORE_SECURITY);
			shareIntent.setClassName(context, "com.sina.weibo.EditActivity");
			activity.startActivity(shareIntent);
			ret = true;
		} catch (ActivityNotFoundException e) {
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
