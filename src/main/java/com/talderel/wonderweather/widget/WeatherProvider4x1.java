/*
 * Keeps a 4x1 home-screen weather widget in sync with the city that UHCityManager currently holds.
 * The widget is rebuilt from that city's weather in three cases: on the custom update broadcast,
 * when a connectivity broadcast reports a connected network, and on the system's onUpdate.
 * createWidgetView fills the 4x1 layout, and update pushes the result to every instance of this
 * provider. Placing the first instance, and each reconnect, also starts TimeService through the
 * shared timeService field.
 */
package com.talderel.wonderweather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.RemoteViews;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.data.UHWeather;
import com.talderel.wonderweather.model.manager.UHCityManager;
import com.talderel.wonderweather.navigation.main.TimeService;
import com.talderel.wonderweather.util.WeatherImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 4*1桌面组件.
 * 
 */
public class WeatherProvider4x1 extends AppWidgetProvider {

	private static final String TAG = "MyWeatherProvider4x1";
	/**
	 * Holds the most recent intent used to start TimeService; it is assigned in onEnabled and on
	 * connected broadcasts and is not read anywhere else here.
	 */
	private Intent timeService;

	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		Log.i(TAG, "action=" + action);
		// Redraws from whatever city the manager holds at this moment; when that city is null,
		// createWidgetView returns null and update passes it on unchanged.
		if ("com.ts.action.UPDATE".equals(action)) {
			Log.i(TAG, "city="+UHCityManager.getInstance().getCurrentCity());
			update(context, createWidgetView(context, UHCityManager.getInstance().getCurrentCity()));
		}
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Mobile info feeds only the log line below, where it is checked for null.
			NetworkInfo netinfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo netinfo2 = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// getNetworkInfo returns null for a network type the device lacks. If wifi is absent,
			// this whole connectivity branch is skipped and no refresh happens.
			if (netinfo2 == null) {
				return;
			}
			Log.i("H3c", "网络状态改变:" + netinfo2.isConnected()+" 3g:"+(netinfo != null && netinfo.isConnected()));
			// 获得网络连接信息
			NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// 判断当前是否有网络连接
			if (info != null) {
				Log.e("H3c", "info.getTypeName()=" + info.getTypeName());
				Log.e("H3c", "getSubtypeName()=" + info.getSubtypeName());
				Log.e("H3c", "getState()=" + info.getState());
				Log.e("H3c", "getDetailedState()=" + info.getDetailedState().name());
				Log.e("H3c", "getDetailedState()=" + info.getExtraInfo());
				Log.e("H3c", "getType()=" + info.getType());
				// Only the CONNECTED state refreshes the widget and starts TimeService, so each
				// reconnect does both.
				if (NetworkInfo.State.CONNECTED == info.getState()) {
					update(context, createWidgetView(context, UHCityManager.getInstance().getCurrentCity()));
					Log.i("H3c", "开始更新");
					timeService = new Intent(context, TimeService.class);
					context.startService(timeService);
				} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					NetworkInfo.State state = NetworkInfo.State.DISCONNECTING;
					info.getState();
				}
			}
		}
	}


	/**
	 * Targets the provider's ComponentName rather than single widget ids, so every placed 4x1
	 * instance receives the same views.
	 */
	private void update(Context context, RemoteViews views) {
		ComponentName provider = new ComponentName(context, WeatherProvider4x1.class);
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		awm.updateAppWidget(provider, views);
	}

	/**
	 * Starts TimeService when the first instance is placed, then marks this component enabled with
	 * DONT_KILL_APP so the app process is not stopped by the change.
	 */
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.i(TAG, "onEnabled");
		timeService = new Intent(context, TimeService.class);
		context.startService(timeService);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(
				context.getPackageName(),
				"com.talderel.wonderweather.widget.WeatherProvider4x1"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/**
	 * Returns early, leaving widgets unchanged, when there is no current city or no weather. Each
	 * loop pass rebuilds the view and pushes it to all instances, so three ids give three
	 * identical pushes.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.i("onUpdate", "onUpdate");
		UHCurrentCity curCity = UHCityManager.getInstance().getCurrentCity();
		if(null == curCity) {
			Log.i("onUpdate", "currentCity=null");
			return;
		}
		UHWeather weather = curCity.getWeather();
		if(null == weather) {
			Log.i("onUpdate", "weather=null");
			return;
		}
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews rv = createWidgetView(context, curCity);
			update(context, rv);
		}
	}
	/**
	 * Returns null only for a null city; otherwise it reads weather fields directly, so the city's
	 * weather must be non-null, which onUpdate checks before calling.
	 */
	private RemoteViews createWidgetView(Context context,
			UHCurrentCity curCity) {
		RemoteViews rv = null;
		if(null == curCity) {
			Log.i(TAG, "currentCity=null");
			return rv;
		}
		UHWeather weather = curCity.getWeather();
		/*定义、设置widget*/
		rv = new RemoteViews(context.getPackageName(),
		R.layout.weather_widget_4x1);
		/*显示日期*/
		rv.setTextViewText(R.id.widget4x1_date, getFormatDate());
		/*显示温度*/
		String widget_temp =  context.getResources().getString(R.string.temperature_format);
		// The temperature_format resource is a format string that receives the current temperature
		// as its argument.
		rv.setTextViewText(R.id.widget4x1_temp, String.format(widget_temp, weather.getCurrentTemperature()));
		/*显示城市和天气*/
		rv.setTextViewText(R.id.widget4x1_city, curCity.getCity().getCityName()+" "+weather.getWeatherName());
		/*显示空气质量*/
		String pm25Str = weather.getPM25();
		// Both a real null and the literal text "null" become empty; splitting "" yields [""], so
		// index 0 still exists.
		if (pm25Str == null || (pm25Str != null && pm25Str.equals("null"))) {
			pm25Str = "";
		}
		// Keeps only the first space-separated token, e.g. "85 good" becomes "85".
		pm25Str = pm25Str.split(" ")[0];
		rv.setTextViewText(R.id.widget4x1_air, pm25Str);
		/*显示图标*/
		rv.setImageViewResource(R.id.widget4x1_image,Integer.parseInt(WeatherImageUtils.getWeatherCode(weather
				.getWeatherCode())));
		// WeatherImageUtils maps the weather code to a string holding a drawable id, which is
		// parsed to int; the 4x1 variant selects the background bitmap.
		rv.setImageViewBitmap(R.id.m4x1bg, BitmapFactory.decodeResource(context.getResources(),Integer.parseInt(WeatherImageUtils.get4x1WeatherCode(weather.getWeatherCode()))));
		return rv;
	}
	private String getFormatDate() {
		// Pattern letter u is the ISO day-of-week number (1 Monday to 7 Sunday), so a Wednesday 5
		// March gives "5/3 周3" in the default locale.
		SimpleDateFormat format = new SimpleDateFormat("d/M 周u");
		return format.format(new Date());
	}

}
