/*
 * Shares weather content to WeChat in two ways: explicit ACTION_SEND intents aimed at the WeChat
 * app's image and timeline screens, and SendMessageToWX requests built with the WeChat SDK. The
 * SDK timeline variant sends a full screenshot with a 100×100 thumbnail. The session variant sends
 * an app-extend message whose title and description come from UHCityManager's current city and
 * whose thumbnail is composed by toConformBitmap. Each SDK method creates its own IWXAPI and
 * returns sendReq's result. The intent methods report failure only through a toast, a stack trace
 * or a false return.
 */
package com.talderel.wonderweather.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.data.UHWeather;
import com.talderel.wonderweather.model.manager.UHCityManager;
import com.talderel.wonderweather.util.Utils;
import com.talderel.wonderweather.util.WeatherImageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WeixinHelper {
	private static final String TAG = "WeixinHelper";
	/**
	 * 分享到微信好友
	 * 
	 * @param activity
	 * @param fileUri
	 */
	public static void shareToFriend(Activity activity, Uri fileUri) {
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, "空气质量");
		intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		// If the target activity is missing, startActivity throws ActivityNotFoundException and a
		// long toast is shown; any other failure is only printed.
		try {
			ComponentName componentName = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareImgUI");
			intent.setComponent(componentName);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity.getApplicationContext(), "请安装微信客户端",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享到朋友圈
	 * 
	 * @param activity
	 * @param fileUri
	 */
	public static boolean shareToTimeLine(Activity activity, Uri fileUri) {
		boolean ret = false;
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		// The text goes in the "Kdescription" extra rather than EXTRA_TEXT, unlike shareToFriend.
		intent.putExtra("Kdescription", activity.getString(R.string.share_title));
		intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		try {
			ComponentName componentName = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareToTimeLineUI");
			intent.setComponent(componentName);
			activity.startActivity(intent);
			// This is reached only if startActivity did not throw; a missing target activity
			// leaves ret false without any log.
			ret = true;
		} catch (ActivityNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 分享至朋友圈
	 * 
	 * @param activity
	 */
	public static boolean shareToWechatSDKTimeLine(Activity activity) {
		final IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID");
		// The same full screenshot is both the image payload and the source of the thumbnail.
		Bitmap bmp = ScreenShotHelper.getScreenShotAsBitmap(activity);
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// The thumbnail is always 100×100 whatever the capture's aspect ratio, so a 1080×1920
		// screenshot is squashed into a square.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag is fixed here, unlike the timestamp used by shareToWechatSDKFriend.
		req.transaction = "img";
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		return wxApi.sendReq(req);
	}

	/**
	 * 分享给微信好友
	 * @param activity
	 */
	public static boolean shareToWechatSDKFriend(Activity activity) {
		// Both the current city and its weather must exist; otherwise nothing is sent and false is
		// returned after an info log.
		UHCurrentCity currentCity = UHCityManager.getInstance().getCurrentCity();
		if (currentCity == null ) {
			Log.i(TAG, "currentCity=null");
			return false;
		}
		UHWeather weather=currentCity.getWeather();
		if (weather == null ) {
			Log.i(TAG, "weather=null");
			return false;
		}
		IWXAPI wxApi = WXAPIFactory.createWXAPI(activity,
				"YOUR_WEIXIN_APP_ID");
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.extInfo = "this is ext info";

		// step 1
		WXMediaMessage msg = new WXMediaMessage();
		// Element 2 of the seven-day list fills the second description line, so the list is
		// expected to hold at least three entries.
		UHWeather tomorrowweather=currentCity.get7DaysWeahter().get(2);
		// The weather name is concatenated into the format pattern itself, followed by
		// temperature_format, so the single argument fills the temperature placeholder.
		msg.title = currentCity.getCity().getCityName()+" "+ String.format(weather.getWeatherName()+" "
				+ activity.getResources().getString(R.string.temperature_format),weather.getCurrentTemperature());
		// The description is the PM2.5 value, then a CRLF, then tomorrow's name and its low-high
		// range, with each temperature formatted separately through temperature_format.
		msg.description = weather.getPM25() +"\r\n[明天] " 
				+tomorrowweather.getWeatherName()+" "
				+ String.format( activity.getResources().getString(R.string.temperature_format),tomorrowweather.getLowestTemperature())
				+ "-"
				+ String.format( activity.getResources().getString(R.string.temperature_format),tomorrowweather.getHighestTemperature());
		// The returned string is parsed as a drawable resource id, and a null code falls back to
		// the sunny drawable. A non-numeric string throws NumberFormatException here.
		String strResourceID=WeatherImageUtils.getWeatherCode(weather.getWeatherCode());
		int resourceID;
		if (strResourceID==null){
			 resourceID=R.drawable.sunny;
		}else{
			 resourceID=Integer.parseInt(strResourceID);
		}
		Bitmap foregroundthumb = BitmapFactory.decodeResource(activity.getResources(),
				resourceID );
		// The day-scene background is used for every weather, with the weather icon drawn over it
		// by toConformBitmap.
		Bitmap backgroundthumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.wx_share_day );
		
		// 设置缩略图
		
		msg.setThumbImage(toConformBitmap(backgroundthumb,foregroundthumb));
		// The extend object carries only fixed ext info; what the recipient sees lives in the
		// title, description and thumbnail.
		msg.mediaObject = appdata;
		// step 2
		// 从第三方向微信终端发送一个消息体,有唯一的标识transaction
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond timestamp gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// step 3
		// 发送给微信好友
		req.scene = SendMessageToWX.Req.WXSceneSession;
		/**
		 * 调用api接口，发送数据到微信
		 */
		return wxApi.sendReq(req);
	}
	
	/**
	 * 分享时,构造出缩略图
	 * 
	 * @param background 天气场景图
	 * @param foreground 天气图标
	 * @return 缩略图
	 */
	 private static Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {  
		  
		  
		    // The icon is scaled to 80% of the background's size and offset by 10% of the
		    // background width on both axes. For example, a 200×150 background gives a 160×120
		    // icon drawn at (20, 20), covering x 20–180 and y 20–140. The result is a new
		    // ARGB_8888 bitmap the size of the background, and a null background returns null
		    // before any scaling.
		    double weatherIconScale =0.8;  
		    double backgroundIconPlace =0.1;
		  
		    if( background == null ) {  
		        return null;  
		    }  
		  
		    int bgWidth = (int)(background.getWidth() * weatherIconScale);  
		    int bgHeight = (int)(background.getHeight() * weatherIconScale);    
		    
		    // create the matrix to scale it  
		    int width = foreground.getWidth();
		    int height = foreground.getHeight();
		    // Separate x and y factors stretch the icon to exactly the target box, ignoring the
		    // icon's own aspect ratio.
		    float scaleWidth = ((float) bgWidth) / width;
		    float scaleHeight = ((float) bgHeight) / height;
		    Matrix matrix = new Matrix();  
		    matrix.postScale(scaleWidth, scaleHeight);  
		    Bitmap  weatherIcon = Bitmap.createBitmap(foreground, 0, 0, width, height, matrix, true);  
		  
		    // The same variables are reused here for the full, unscaled canvas size.
		    bgWidth = background.getWidth();
		    bgHeight =background.getHeight();
		    Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);  
		    Canvas cv = new Canvas(newbmp);  
		    cv.drawBitmap(background, 0, 0, null);  
		    cv.drawBitmap(weatherIcon, (int)(background.getWidth()*backgroundIconPlace), (int)(background.getWidth()*backgroundIconPlace), null);  
		    cv.save(Canvas.ALL_SAVE_FLAG);  
		    cv.restore();  
		  
		    return newbmp;  
		}  
	}
