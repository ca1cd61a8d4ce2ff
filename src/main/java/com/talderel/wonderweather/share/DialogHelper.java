/*
 * Builds a three-button share dialog over the given activity and shows it; a null activity shows
 * nothing. The first button sends a screenshot to the WeChat timeline through the SDK, but only
 * after a version check. The second sends a weather card to a WeChat session. The third passes a
 * screenshot URI to the Weibo intent.
 */
package com.talderel.wonderweather.share;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.talderel.wonderweather.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class DialogHelper {
	/**
	 * This is the lowest getWXAppSupportAPI() value at which the first button sends anything; a
	 * smaller value only produces a toast.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	public static void getShareDialog(final Activity activity){
		if(activity != null){
			// The first button's listener captures this handle for its version check, while the
			// send helpers each create their own.
			final IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID");
			final Dialog dialog = new Dialog(activity,R.style.dialog);
			LayoutInflater inflater = activity.getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.main_share_dialog, null);
			dialog.setContentView(dialogView);
			dialog.setCanceledOnTouchOutside(true);
			View friend = dialogView.findViewById(R.id.btn_share_friend);
			friend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int wxSdkVersion = api.getWXAppSupportAPI();
					// Below the threshold the dialog stays open and the toast prints the reported
					// value in hex, so the user can try another button or tap outside to cancel.
					if(wxSdkVersion < TIMELINE_SUPPORTED_VERSION){
						Toast.makeText(activity, "wxSdkVersion = " + Integer.toHexString(wxSdkVersion)+"\ntimeline not supported", Toast.LENGTH_LONG).show();
					}else {
						Log.d("Share", "Friend:"+WeixinHelper.shareToWechatSDKTimeLine(activity));
						dialog.dismiss();
					}
				}
			});
			View weixin = dialogView.findViewById(R.id.btn_share_weixin);
			weixin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The boolean result is ignored, and the dialog closes whether or not the send
					// succeeded.
					WeixinHelper.shareToWechatSDKFriend(activity);
					dialog.dismiss();
				}
			});
			View weibo = dialogView.findViewById(R.id.btn_share_weibo);
			weibo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The screen is captured as a URI before the intent is built, and the dialog
					// closes even when no Weibo app handled it.
					WeiboHelper.shareToWeibo(activity, ScreenShotHelper.getScreenShotAsUri(activity));
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

}
